/*
 * Runs the app's sign-in check, credential check and logout. checkAuth, verifyCredentials and
 * logout each do their blocking work on an AsyncTask background thread and pass the result to
 * their callback on the UI thread through onPostExecute. checkAuth merges RemoteApi's login,
 * version and cookie checks into one AuthState, while logout notifies the server and then clears
 * local session data. The Activity helpers restart the module's menu activity and finish the
 * caller, so they need a live Activity on the UI thread.
 */
package app.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.base.BaseApplication;
import app.dialog.AlertDialogs;
import app.providers.EmptyProvider;
import app.resources2.Strings;
import app.support.BroadcastAction;
import app.support.DeviceInfo;
import app.support.ServerUrls;

import java.util.UUID;

public final class AuthFlow {

    /** Known only inside this process, so a logout intent that carries it comes from this app. */
    public static final String LOGOUT_TOKEN = UUID.randomUUID().toString();

    public enum AuthState {
        AUTHENTICATED,
        UNAUTHENTICATED,
        UNREACHABLE,
        MAINTENANCE
    }

    public enum LogoutResult {
        SUCCESS,
        UNREACHABLE
    }

    public interface AuthStateCallback {
        void onAuthState(AuthState state);
    }

    public interface AuthResultCallback {
        void onAuthResult(AuthState state);
    }

    public interface LogoutCallback {
        void onLogout(LogoutResult result);
    }

    /**
     * Exact string match against the configured success URL: a null url gives false, and a
     * trailing slash or an added query string also fails.
     */
    public static boolean isLoginSuccessUrl(final String url) {
        final String successUrl = ServerUrls.getUrl(ServerUrls.UrlType.LOGIN_SUCCESS_URL);
        return url != null && url.equals(successUrl);
    }

    /**
     * The resulting AuthState reaches callback on the UI thread, so callback must be non-null.
     */
    public static void verifyCredentials(final Context context, final String username, final String password, final AuthResultCallback callback) {
        new AsyncTask<Void, Void, AuthState>() {
            @Override
            protected AuthState doInBackground(Void... params) {
                if (EmptyProvider.create() != null) {
                    throw null;
                }
                return AuthState.UNAUTHENTICATED;
            }

            @Override
            protected void onPostExecute(final AuthState authState) {
                callback.onAuthResult(authState);
            }
        }.execute(new Void[0]);
    }

    /**
     * Test builds are AUTHENTICATED with no network call. Otherwise a login check of OK also needs
     * an OK version check. Failing that, a cookie left for the version URL still counts as signed
     * in. Last, a 503 on the login check gives MAINTENANCE and anything else UNREACHABLE. Example:
     * login answers 401 and no cookie is left, so the result is UNREACHABLE, not UNAUTHENTICATED.
     */
    public static void checkAuth(final Context context, final AuthStateCallback callback) {
        new AsyncTask<Void, Void, AuthState>() {
            @Override
            protected AuthState doInBackground(Void... params) {
                if (BaseApplication.isTestBuild()) {
                    return AuthState.AUTHENTICATED;
                }

                final RemoteApi.LoginStatus loginStatus = RemoteApi.checkLogin(context);
                if (loginStatus == RemoteApi.LoginStatus.OK) {
                    return RemoteApi.checkVersion(context) == RemoteApi.VersionStatus.OK
                            ? AuthState.AUTHENTICATED
                            : AuthState.UNAUTHENTICATED;
                }

                // checkSessionCookie removes session cookies before looking, so only persistent
                // cookies keep the user signed in here.
                if (RemoteApi.checkSessionCookie(context) == RemoteApi.VersionStatus.OK) {
                    return AuthState.AUTHENTICATED;
                }

                return loginStatus == RemoteApi.LoginStatus.MAINTENANCE
                        ? AuthState.MAINTENANCE
                        : AuthState.UNREACHABLE;
            }

            @Override
            protected void onPostExecute(final AuthState authState) {
                callback.onAuthState(authState);
            }
        }.execute(new Void[0]);
    }

    public static void logout(final Context context, final LogoutCallback listener) {
        new AsyncTask<Void, Void, LogoutResult>() {
            @Override
            protected LogoutResult doInBackground(Void... params) {
                // The broadcast goes out before the server request, so receivers hear of the
                // logout even when the server cannot be reached.
                BroadcastAction.LOGOUT_REQUESTED.send(context);

                final int status = RemoteApi.requestLogout(context);
                // Local cleanup runs whatever status came back, so the device is signed out
                // locally even when the result is UNREACHABLE.
                android.webkit.CookieManager.getInstance().removeAllCookies(null);
                DeviceInfo.clearSession();
                DeviceInfo.clearStoredSession(context);
                CloudMessaging.disableMessaging(context);

                // 200 and 401 both count as SUCCESS; any other code, e.g. 500, reports
                // UNREACHABLE.
                return status != 200 && status != 401
                        ? LogoutResult.UNREACHABLE
                        : LogoutResult.SUCCESS;
            }

            @Override
            protected void onPostExecute(final LogoutResult logoutResult) {
                // listener may be null, in which case the result is dropped.
                if (listener != null) {
                    listener.onLogout(logoutResult);
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing menu activity instead of
     * stacking a new one.
     */
    public static void returnToLogin(final Activity activity) {
        final Intent intent = new Intent(activity, BaseApplication.from(activity).getModuleConfig().getMenuClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Package name and server domain are added only when non-null, while the clear-prefs flag and
     * LOGOUT_TOKEN are always added.
     */
    public static void logoutWithExtras(final Activity activity, final String packageName, final String serverDomain, final boolean clearPrefs) {
        final Intent intent = new Intent(activity, BaseApplication.from(activity).getModuleConfig().getMenuClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("lap_logout", true);

        if (packageName != null) {
            intent.putExtra("lap_set_package_name", packageName);
        }
        if (serverDomain != null) {
            intent.putExtra("lap_set_server_domain", serverDomain);
        }
        intent.putExtra("lap_clear_prefs", clearPrefs);
        intent.putExtra("lap_logout_token", LOGOUT_TOKEN);

        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Without confirmation the logout starts at once. Otherwise only a positive answer in the
     * yes/no dialog starts it, and declining leaves the activity as it is. Neither path asks for a
     * package, a domain or pref clearing.
     */
    public static void logoutWithConfirmation(final Activity activity, final boolean requireConfirmation) {
        final Runnable onLogout = new Runnable() {
            @Override
            public void run() {
                logoutWithExtras(activity, null, null, false);
            }
        };

        if (!requireConfirmation) {
            onLogout.run();
            return;
        }

        AlertDialogs.showYesNoAlertRes(Strings.logoutConfirmTitle, Strings.logoutConfirmMessage, activity, new AlertDialogs.ConfirmCallback() {
            @Override
            public void onConfirm(final boolean confirmed) {
                if (!confirmed) {
                    return;
                }
                onLogout.run();
            }
        });
    }
}
