/*
 * Application base that runs the process's one-time startup. onCreate logs the launch, reads the
 * version, label and screen density into fields and static flags, sets up server URLs, and clears
 * the syslog after a version change. It then listens for config-change broadcasts, builds the
 * ConfigManager and schedules the reminder jobs. Subclasses supply the theme, the logo and a
 * ModuleConfig, while onCreate and onTerminate are final, so the startup order is fixed here.
 * Other code reaches the instance through from(Context) and reads the cached values after onCreate
 * has run.
 */
package app.base;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import app.config.CloudMessaging;
import app.config.ConfigManager;
import app.diagnose.Diagnostics;
import app.reminder.core.ReminderJobs;
import app.support.BroadcastAction;
import app.support.DeviceInfo;
import app.support.EventLog;
import app.support.Logger;
import app.support.ServerUrls;
import app.util.ColorUtils;
import app.util.PlistUtil;

public abstract class BaseApplication extends Application {

    /**
     * Casts the application context, so it works only when the manifest names a subclass of this
     * class as the application; otherwise a ClassCastException is thrown.
     */
    public static BaseApplication from(Context context) {
        return (BaseApplication)context.getApplicationContext();
    }


    /**
     * Returns a constant false, and being static it cannot be overridden per app.
     */
    public static boolean isTestBuild()     { return false; }
    

    public static boolean isInternalBuild() { return false; }


    protected abstract ModuleConfig createModuleConfig();

    private ModuleConfig moduleConfig;

    /**
     * Creates the subclass's ModuleConfig on the first call and returns that same instance on
     * every later call.
     */
    public final ModuleConfig getModuleConfig() {
        if (moduleConfig == null) {
            moduleConfig = createModuleConfig();
        }
        return moduleConfig;
    }


    /**
     * These flags are static and are set by initAppInfo during onCreate, so each reads false until
     * then.
     */
    private static boolean highDensity;
    private static boolean xhighDensity;
    private static boolean xxhighDensity;
    private static boolean xxxhighDensity;

    /**
     * Gets whether the screen has high resolution images available,
     * at least 240 dpi
     * @return true if high resolution images should be used, false otherwise
     */
    public static boolean isHighDensity()       { return highDensity; }

    public static boolean isXhighDensity()      { return xhighDensity; }

    public static boolean isXxhighDensity()     { return xxhighDensity; }


    /**
     * Null until onCreate creates it, so getComponent returns null if called earlier.
     */
    private ConfigManager component;

    public final ConfigManager getComponent() { return component; }


    /**
     * Passes the subclass's theme resource through ColorUtils.resolve and returns the result.
     */
    public final int resolveTheme() {
        return ColorUtils.resolve(this, getThemeResource());
    }

    protected abstract int getThemeResource();

    public abstract int getLogoResource();


    /**
     * Start as empty strings, so the getters return "" rather than null before initAppInfo has
     * run.
     */
    private String appLabel = "";
    private String appLabelSlug = "";
    private String versionName = "";
    private String versionCode = "";


    public final String getAppLabel() { return appLabel; }
    
    public final String getAppLabelSlug() { return appLabelSlug; }

    /**
     * Gets the applications user-visible version string
     * @return version string
     */
    public final String getVersionName() { return versionName; }

    /**
     * Gets the applications version code
     * @return version code
     */
    public final String getVersionCode() { return versionCode; }


    @Override
    public final void onCreate() {
        super.onCreate();

        // initAppInfo runs before the version check below because that check reads versionName.
        EventLog.recordEvent(this, EventLog.EventKind.APP_LAUNCH);

        // get some information about the app
        this.initAppInfo();

        ServerUrls.initialize(this);

        // When DeviceInfo reports this versionName as new, the stored syslog is deleted.
        if (DeviceInfo.isNewVersion(this, this.versionName))
            Diagnostics.deleteSyslog(this);

        // The receiver is kept in a field so onTerminate can unregister the same object; each
        // CONFIG_CHANGED broadcast reapplies the cloud messaging choice.
        this.configListener = BroadcastAction.CONFIG_CHANGED.registerReceiver(this, new BroadcastAction.ActionReceiver() {
            @Override
            public void onIntent(Intent intent) {
                applyStartupConfig();
            }
        });

        // application wide singletons
        this.component = ConfigManager.create(this);


        /*********************************************************************************************
         * initialize alarm scheduling
         ********************************************************************************************/
        ReminderJobs.scheduleJob(this, ReminderJobs.JobTrigger.APPLICATION_LAUNCH);
    }


    private BroadcastAction.ActionReceiver configListener;


    /**
     * Checks the registration when the store enables GCM and turns messaging off otherwise, so
     * each config change brings messaging in line with the setting.
     */
    private void applyStartupConfig() {
        // register/deregister for cloud messaging
        if (component.getStore().isUseGcm())
            CloudMessaging.verifyRegistration(this);
        else
            CloudMessaging.disableMessaging(this);
    }


    private void initAppInfo() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            // The integer version code is stored as a decimal string, e.g. 42 becomes "42".
            versionCode = "" + pInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the fixed placeholders X0 and 0 are used instead.
            versionName = "X0";
            versionCode = "0";
        }

        // The label comes from the application's label resource, and its slug from
        // PlistUtil.toSlug.
        appLabel = getString(getApplicationInfo().labelRes);
        appLabelSlug = PlistUtil.toSlug(appLabel);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Android's thresholds are 240, 320, 480 and 640 dpi, and each flag includes the ones
        // below it; e.g. a 420 dpi screen sets highDensity and xhighDensity but not xxhighDensity.
        int density = outMetrics.densityDpi;
        highDensity = density >= DisplayMetrics.DENSITY_HIGH;
        xhighDensity = density >= DisplayMetrics.DENSITY_XHIGH;
        xxhighDensity = density >= DisplayMetrics.DENSITY_XXHIGH;
        xxxhighDensity = density >= DisplayMetrics.DENSITY_XXXHIGH;
    }


    /**
     * Returns true once the settings screen has been started; when no activity handles the intent,
     * it logs the exception and returns false so the caller can fall back.
     */
    public static boolean openBatteryOptimizationSettings(Activity activity) {
        try {
            Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            activity.startActivity(intent);
            return true;
        }
        catch (ActivityNotFoundException ex) {
            Logger.logThrowable(ex);
        }
        return false;
    }


    @Override
    public final void onTerminate() {
        super.onTerminate();

        // Releases the receiver registered in onCreate and drops the reference before the
        // terminate event is logged.
        BroadcastAction.unregisterReceiver(this, configListener);
        configListener = null;

        EventLog.recordEvent(this, EventLog.EventKind.APP_TERMINATE);
    }
}
