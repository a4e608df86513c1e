/*
 * Startup screen that shows the logo and version and then moves the app to its first real screen.
 * onResume either performs a pending logout or calls proceedToApp. That method fetches
 * configuration if needed and checks authentication, then opens the home or search screen,
 * requests initialisation of an empty dataset, or shows the login dialog or an error dialog. Init
 * results arrive through the receiver registered in onCreateContent, and error dialogs and login
 * results call proceedToApp again, so the flow repeats until a target screen is opened.
 */
package app.launch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.agenda.model.AppConfig;
import app.base.BaseApplication;
import app.webview.CommandLauncher;
import app.config.AuthFlow;
import app.config.ConfigManager;
import app.dialog.AlertDialogs;
import app.guard.GuardedActivity;
import app.reminder.core.ReminderJobs;
import app.resources2.Ids;
import app.resources2.Layouts;
import app.resources2.Strings;
import app.support.BroadcastAction;
import app.support.DeviceInfo;
import app.support.Logger;
import app.support.Preferences;
import app.support.ServerUrls;
import app.tabbar.StackActivity;
import app.ui.login.LoginDialogFragment;
import app.ui.login.LoginWebFragment;
import app.util.ColorUtils;

// Launch activity (login and startup handling)
public abstract class LaunchActivity extends GuardedActivity implements LoginWebFragment.LoginListener, CommandLauncher.CommandHandler, CommandLauncher.TitleHandler {

    /**
     * Kept so that onDestroy unregisters the same receiver, and set to null afterwards.
     */
    private BroadcastAction.ActionReceiver initListener;
    /**
     * These views stay null until onCreateContent assigns them, and updateThemeColors returns
     * early until then.
     */
    private TextView statusText;
    private ProgressBar progressBar;

    // Init launch activity
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(Layouts.c);

        // Show logo and theme color
        BaseApplication app = BaseApplication.from(this);
        int logoResId = app.getLogoResource();
        ImageView logoView = findViewById(Ids.c);
        logoView.setImageResource(logoResId);
        int themeColor = app.resolveTheme();
        findViewById(Ids.b).setBackgroundColor(themeColor);

        statusText = findViewById(Ids.e);
        statusText.setText(BaseApplication.from(this).getVersionName());
        progressBar = findViewById(Ids.d);

        // Called only after both views are assigned, otherwise updateThemeColors would do nothing.
        updateThemeColors();

        initListener = BroadcastAction.DATASOURCE_INIT_COMPLETED.registerReceiver(this, new BroadcastAction.MessageReceiver() {
            @Override
            public void onMessage(ConfigManager.UpdateResult result, String title, String message, boolean showLater) {
                // Only ERROR_UNAVAILABLE stops the flow with an error dialog. Any other result
                // re-enters proceedToApp whatever title or message came with it, and showLater is
                // not used.
                if(result == ConfigManager.UpdateResult.ERROR_UNAVAILABLE) {
                    showErrorDialog(title, message);
                } else {
                    proceedToApp();
                }
            }
        });
    }

    // Update colors on theme change
    @Override
    protected void onThemeChange() {
        super.onThemeChange();
        updateThemeColors();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering means no later init message can call proceedToApp on a destroyed activity.
        BroadcastAction.unregisterReceiver(this, initListener);
        initListener = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (getIntent().getBooleanExtra("lap_logout", false)) {
            // Taken off the intent, so the next onResume does not log out again.
            getIntent().removeExtra("lap_logout");
            // Package, host and reset are taken only from this app's own logout intent.
            final boolean own = AuthFlow.LOGOUT_TOKEN.equals(getIntent().getStringExtra("lap_logout_token"));
            // The extras are read into final locals before the asynchronous logout, so the
            // callback uses the values present at this point.
            final String newPackage = own ? getIntent().getStringExtra("lap_set_package_name") : null;
            final String newUrl = own ? getIntent().getStringExtra("lap_set_server_domain") : null;
            final boolean wipe = own && getIntent().getBooleanExtra("lap_clear_prefs", false);

            final Activity activity = this;

            AuthFlow.logout(this, new AuthFlow.LogoutCallback() {
                @Override
                public void onLogout(AuthFlow.LogoutResult result) {
                    // The wipe runs first, so a new package name or host from the same intent is
                    // applied after the reset and is not cleared by it.
                    if(wipe) {
                        // Complete reset
                        Preferences.clearPreferences(activity);
                        ServerUrls.resetHost();
                    }
                    if(newPackage != null) {
                        DeviceInfo.setPackageName(activity, newPackage);
                    }
                    if(newUrl != null) {
                        ServerUrls.configureHost(activity, newUrl);
                    }
                    // This branch ends by refreshing device info and scheduling a CLEAR_DATASOURCE
                    // job, and it does not call proceedToApp.
                    DeviceInfo.refresh();
                    ReminderJobs.scheduleJob(activity, ReminderJobs.JobTrigger.CLEAR_DATASOURCE);
                }
            });
        } else {
            proceedToApp();
        }
    }

    // Continue flow (init data or go home)
    private void proceedToApp() {
        final ConfigManager configManager = BaseApplication.from(this).getComponent();
        // When configuration is not loaded yet, the else branch fetches it and on SUCCESS calls
        // this method again, which then takes this branch.
        if (configManager.getStore().isLoaded()) {
            final Activity activity = this;

            AuthFlow.checkAuth(this, new AuthFlow.AuthStateCallback() {
                @Override
                public void onAuthState(AuthFlow.AuthState state) {
                    switch (state) {
                        // An authenticated user with an empty dataset only triggers an
                        // INIT_DATASOURCE job. This activity stays open without finishing, so a
                        // later DATASOURCE_INIT_COMPLETED message can continue the flow.
                        case AUTHENTICATED:
                            //User logged in
                            if (configManager.getDataset().isEmpty()) {
                                //Data missing ...
                                ReminderJobs.scheduleJob(activity, ReminderJobs.JobTrigger.INIT_DATASOURCE);
                            } else {
                                if (isLaunchedFromSearch()) {
                                    Class searchClass = BaseApplication.from(activity).getModuleConfig().getOverlayClass();
                                    Intent intent = new Intent(activity, searchClass);
                                    // CLEAR_TOP closes any activities above an existing instance
                                    // of the target in the task.
                                    intent.putExtra("LAUNCHED_BY_GS_TAG", true);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                } else {
                                    //Normal start
                                    Intent homeIntent = StackActivity.getHomeIntent(activity);
                                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(homeIntent);
                                }

                                // finish is reached only after a target screen was started.
                                finish();
                            }
                            break;
                        // MAINTENANCE falls through and is handled like UNAUTHENTICATED, by
                        // showing the login dialog.
                        case MAINTENANCE:
                            //Maintenance or login needed
                        case UNAUTHENTICATED:
                            showLoginDialog();
                            break;
                        case UNREACHABLE:
                            //Network error
                            showConnectionError();
                            break;
                    }
                }
            });

        } else {
            configManager.fetchAsync(this, new ConfigManager.Callback() {
                @Override
                public void onResult(ConfigManager.FetchResult result) {
                    switch (result) {
                        case SUCCESS:
                            proceedToApp();
                            break;
                        case MAINTENANCE:
                            showMaintenanceError();
                            break;
                        // Any fetch result other than SUCCESS or MAINTENANCE is shown as a
                        // connection error.
                        default:
                            showConnectionError();
                    }
                }
            });
        }
    }

    // Show login dialog
    private void showLoginDialog() {
        // No login dialog is shown for an activity that is already finishing.
        if (isFinishing()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String dialogTag = "lap_login_dialog";
                // The tag lookup stops repeated calls from stacking several login dialogs.
                if (getSupportFragmentManager().findFragmentByTag(dialogTag) == null) {
                    new LoginDialogFragment().show(getSupportFragmentManager(), dialogTag);
                }
            }
        });
    }

    // Login result callback
    @Override
    public void onLoginResult(boolean loggedIn, boolean openNext) {
        // With openNext the login dialog is left in place. Otherwise it is dismissed before the
        // next step.
        if (!openNext) {
            Fragment dialogFragment = getSupportFragmentManager().findFragmentByTag("lap_login_dialog");
            if (dialogFragment instanceof LoginDialogFragment) {
                ((LoginDialogFragment) dialogFragment).getDialog().dismiss();
            }
        }

        // loggedIn takes precedence, so (true, true) continues into the app rather than opening
        // the next screen, and (false, false) shows the login dialog again.
        if (loggedIn) {
            proceedToApp();
        } else if (openNext) {
            openNextScreen();
        } else {
            showLoginDialog();
        }
    }

    // Notify on fetch errors (ask if other screen should open)
    private void showErrorDialog(String title, String message) {
        // Internal builds get a neutral Strings.s0 button that retries and a positive Strings.w
        // button that opens the next screen. Other builds get only the neutral button, since
        // showLater is false and so no negative button is added, and any answer retries through
        // proceedToApp.
        if(BaseApplication.isInternalBuild()) {
            AlertDialogs.showOptionAlert(this, title, message, Strings.s0, Strings.w, false, new AlertDialogs.OptionCallback() {
                @Override
                public void onOption(boolean neutral, boolean positive) {
                    if (positive) {
                        openNextScreen();
                    } else {
                        proceedToApp();
                    }
                }
            });
        } else {
            AlertDialogs.showAlertWithNegative(this, title, message, false, new AlertDialogs.ResultCallback() {
                @Override
                public void onResult(boolean result) {
                    proceedToApp();
                }
            });
        }
    }

    // Proceed to other screen (e.g. LAP)
    private void openNextScreen() {
        Intent intent = new Intent(this, BaseApplication.from(this).getModuleConfig().getDialogClass());
        // The launching class is passed as lap_parent to the opened activity.
        intent.putExtra("lap_parent", getClass());
        startActivity(intent);
    }

    // Show connection/fetch error
    private void showConnectionError() {
        showErrorDialog(getString(Strings.y0), getString(Strings.L));
    }

    // Show maintenance error
    private void showMaintenanceError() {
        // Both error kinds use the Strings.y0 title and differ only in their message.
        showErrorDialog(getString(Strings.y0), getString(Strings.V));
    }

    // Check if activity was opened from search
    private boolean isLaunchedFromSearch() {
        Bundle extras = getIntent().getExtras();
        // True only when the referrer name extra exists and contains the text "search".
        return extras != null && extras.containsKey(Intent.EXTRA_REFERRER_NAME) && extras.getString(Intent.EXTRA_REFERRER_NAME).contains("search");
    }

    // Update status text and progress bar color
    private void updateThemeColors() {
        if(statusText == null || progressBar == null) {
            return;
        }

        BaseApplication app = BaseApplication.from(this);
        AppConfig store = app.getComponent().getStore();

        int themeColor = app.resolveTheme();
        int foreground = store.getForegroundColor();
        int header = store.getHeaderColor();

        // One colour, blended from the config's header and foreground colours and the resolved
        // theme, is used for both the text and the spinner. SRC_ATOP paints the spinner's drawn
        // pixels in that colour.
        int blendedColor = ColorUtils.blend(header, foreground, themeColor);
        statusText.setTextColor(blendedColor);
        progressBar.getIndeterminateDrawable().setColorFilter(blendedColor, PorterDuff.Mode.SRC_ATOP);

    }

    @Override
    public void onLink(CommandLauncher.LaunchCommand command, String param, String title, Fragment fragment) {
        // Only EXTERNAL commands are acted on here, by opening the link externally, and every
        // other command is only logged.
        switch (command) {
            case EXTERNAL:
                openExternalLink(param);
                break;
            default:
                Logger.logWarning("unsupported command on launch: " + command.name());
        }
    }

    @Override
    public void onTitleChanged(String title) {
        // Title changes are shown on the login dialog when one is found by its tag, and are
        // otherwise ignored.
        Fragment dialogFragment = getSupportFragmentManager().findFragmentByTag("lap_login_dialog");
        if (dialogFragment instanceof LoginDialogFragment) {
            ((LoginDialogFragment) dialogFragment).getDialog().setTitle(title);
        }
    }
}
