/*
 * Shows the server's login page in the CommandLauncher WebView and reports results to the activity
 * when it is a LoginListener. A login counts as successful when a handled URL matches the
 * login-success URL. Internal builds also show a debug panel and register a CredentialHolder as
 * the JavaScript interface LAPJSITF. Its fill button runs scripts that pass the page's user and
 * password fields to that holder, and once both are known, autoLogin verifies them through
 * AuthFlow.
 */
package app.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import app.R;
import app.base.BaseApplication;
import app.webview.CommandLauncher;
import app.config.AuthFlow;
import app.dialog.AlertDialogs;
import app.support.ServerUrls;

public class LoginWebFragment extends CommandLauncher {

    /**
     * Created only in internal builds; autoLogin reads it, and only the holder's own callback
     * calls autoLogin.
     */
    private CredentialHolder credentials;

    /**
     * The manual flag is true only from the debug login button, which reports failure; page and
     * auto logins report success with manual false.
     */
    public interface LoginListener {

        /**
         * This method is called when the login dialog finishes.
         *
         * @param success indicates if the login was successful
         */
        void onLoginResult(boolean success, boolean manual);
    }

    /** Tries to log in with the captured user name and password. */
    private void autoLogin() {
        final String user = credentials.user;
        final String password = credentials.password;

        final Activity activity = getActivity();
        if (user == null || password == null) {
            AlertDialogs.showShortToast(activity, "Automatische Anmeldung nicht möglich.");
            return;
        }
        AuthFlow.verifyCredentials(activity, user, password, new AuthFlow.AuthResultCallback() {
            // Only AUTHENTICATED reports success; any other state shows a toast and notifies no
            // listener.
            @Override public void onAuthResult(AuthFlow.AuthState result) {
                boolean authenticated = result == AuthFlow.AuthState.AUTHENTICATED;
                if (authenticated) {
                    AlertDialogs.showShortToast(activity, "Automatische Anmeldung erfolgreich");

                    notifyLoginResult(true, false);
                } else {
                    AlertDialogs.showShortToast(activity, "Automatische Anmeldung fehlgeschlagen");
                }
            }
        });
    }

    /**
     * Passes the result to the host activity {@link LoginListener}.
     *
     * @param success indicates whether the login was successful
     */
    private void notifyLoginResult(boolean success, boolean manual) {
        // Results are dropped when the fragment is detached or the activity is not a
        // LoginListener.
        FragmentActivity activity = getActivity();
        if (activity instanceof LoginListener) {
            LoginListener listener = (LoginListener) activity;
            listener.onLoginResult(success, manual);
        }
    }

    /** Loads the login page. */
    private void loadLoginPage() {
        // Runs on view creation, on retry and from the debug reload button.
        String url = ServerUrls.getUrl(ServerUrls.UrlType.LOGIN_URL);
        getWebView().loadUrl(url);
    }

    /** Runs javascript in the login page that passes the user and password fields to our "interface". */
    private void requestCredentials() {
        WebView view = getWebView();
        // Each script passes a field key, usr or pwd, that matches the switch in CredentialHolder;
        // two separate loads give two callbacks.
        view.loadUrl("javascript:( function(){ window.LAPJSITF.callback(\"usr\", document.getElementById(\"awk_usr\").value); })()");
        view.loadUrl("javascript:( function(){ window.LAPJSITF.callback(\"pwd\", document.getElementById(\"awk_pwd\").value); })()");
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadLoginPage();
    }

    /** The retry button after a load error loads the login page again; it has no link url to reload. */
    @Override protected void onRetry() {
        loadLoginPage();
    }

    @Override protected void onPageLoaded(String url) {
        super.onPageLoaded(url);
    }

    @Override protected boolean handleUrl(String url) {
        // A success URL is consumed and reported as a non-manual success; every other URL is left
        // to CommandLauncher.
        if (AuthFlow.isLoginSuccessUrl(url)) {
            notifyLoginResult(true, false);
            return true;
        }
        return super.handleUrl(url);
    }

    @Override protected boolean isLoadingEnabled() {
        return true;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass content view is created first and is added to webContainer at the end of
        // this method.
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.loginWebView, container, false);

        boolean internalBuild = BaseApplication.isInternalBuild();
        if (internalBuild) {
            view.findViewById(R.id.debugPanel).setVisibility(View.VISIBLE);

            Button buttonLogin = (Button) view.findViewById(R.id.debugLoginButton);
            buttonLogin.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    notifyLoginResult(false, true);
                }
            });

            Button buttonReload = (Button) view.findViewById(R.id.debugReloadButton);
            buttonReload.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    loadLoginPage();
                }
            });

            Button buttonFillFields = (Button) view.findViewById(R.id.debugFillButton);
            buttonFillFields.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    requestCredentials();
                }
            });
        }

        WebView webView = getWebView();

        // make the WebView focusable and request focus on touch
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);
        webView.setHapticFeedbackEnabled(true);
        webView.setClickable(true);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        // Requests focus on press and release and calls performClick on release; returning false
        // lets the WebView still handle every event.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!v.hasFocus()) v.requestFocus();
                    break;
                case MotionEvent.ACTION_UP:
                    if (!v.hasFocus()) v.requestFocus();
                    v.performClick();
                    break;
                default: break;
                }
                return false;
            }
        });

        // Registered only in internal builds, matching the debug panel whose fill button makes the
        // page call it.
        if (internalBuild) {
            credentials = new CredentialHolder();
            webView.addJavascriptInterface(credentials, "LAPJSITF");
        }

        ViewGroup webViewContainer = (ViewGroup) view.findViewById(R.id.webContainer);
        webViewContainer.addView(contentView);
        return view;
    }

    /**
     * Values persist between callbacks, so once both are set, each further callback runs autoLogin
     * again; an unknown field key changes nothing but still reaches that check.
     */
    private class CredentialHolder {
        private String user;
        private String password;

        @JavascriptInterface public void callback(String field, String value) {
            switch (field) {
            case "usr":
                user = value;
                break;
            case "pwd":
                password = value;
                break;
            default:
            }
            if (user != null && password != null) autoLogin();
        }
    }

}
