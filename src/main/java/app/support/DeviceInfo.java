package app.support;

import android.content.Context;
import android.os.Build;

import app.base.BaseApplication;
import app.config.Timeout;
import app.util.files.LogFiles;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * State of this installation kept in the preferences: the app id, the session, the version last
 * started, and the calendar (aspect) mode seeded from the config. Also the device properties the
 * app branches on.
 */
public final class DeviceInfo {

    private static final String KEY_APP_ID = "lap_app_id";
    private static final String KEY_SESSION = "lap_session_id";
    private static final String KEY_VERSION = "lap_app_version";
    private static final String KEY_ASPECT = "lap_aspect_enabled";
    private static final String KEY_ASPECT_DEFAULT = "lap_aspect_default";

    /**
     * In-memory copies of the stored values; refresh() and clearSession() drop them.
     */
    private static String appId;
    private static String session;

    private DeviceInfo() {
    }

    /**
     * The config-dependent part of the stored state, built by build() and stored by update().
     */
    public static final class State {

        private final boolean calendarModeDefault;

        private State(boolean calendarModeDefault) {
            this.calendarModeDefault = calendarModeDefault;
        }

    }

    public static Timeout getTimeout() {
        return Timeout.NORMAL;
    }

    public static State build(Context context, boolean calendarModeDefault) {
        return new State(calendarModeDefault);
    }

    /**
     * When the config's calendar default differs from the one stored last, the calendar mode is
     * set to the new default; otherwise the user's own choice stays.
     */
    public static void update(Context context, State state) {
        String seeded = state.calendarModeDefault ? "1" : "0";
        if (!seeded.equals(Preferences.getString(context, KEY_ASPECT_DEFAULT, null))) {
            Preferences.putString(context, KEY_ASPECT_DEFAULT, seeded);
            setAspectEnabled(context, state.calendarModeDefault);
        }
    }

    /**
     * True while the dates are shown as a calendar.
     */
    public static boolean isAspectEnabled(Context context) {
        return Preferences.getBoolean(context, KEY_ASPECT, false);
    }

    public static void setAspectEnabled(Context context, boolean enabled) {
        Preferences.putBoolean(context, KEY_ASPECT, enabled);
    }

    /**
     * Tablets are screens at least 600 dp wide in their smaller dimension.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isDebugNotificationEnabled() {
        return BaseApplication.isInternalBuild();
    }

    /**
     * True on eng and userdebug system builds.
     */
    public static boolean isDebugDevice() {
        return !"user".equals(Build.TYPE);
    }

    /**
     * Reminders are scheduled through JobScheduler, which exists from API 21 on.
     */
    public static boolean areRemindersSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The app id chosen in the developer menu, or the package name when none was chosen.
     */
    public static String getAppId(Context context) {
        if (appId == null) {
            appId = Preferences.getString(context, KEY_APP_ID, context.getPackageName());
        }
        return appId;
    }

    public static void setPackageName(Context context, String packageName) {
        Preferences.putString(context, KEY_APP_ID, packageName);
        appId = packageName;
    }

    /**
     * Drops the in-memory copies, so the next reads take the stored values.
     */
    public static void refresh() {
        appId = null;
        session = null;
    }

    /**
     * The session id sent with the device data; a new one is made and stored when none is.
     */
    private static String getSession(Context context) {
        if (session == null) {
            session = Preferences.getString(context, KEY_SESSION, null);
            if (session == null) {
                session = UUID.randomUUID().toString();
                Preferences.putString(context, KEY_SESSION, session);
            }
        }
        return session;
    }

    public static void clearSession() {
        session = null;
    }

    public static void clearStoredSession(Context context) {
        Preferences.putString(context, KEY_SESSION, null);
    }

    /**
     * Deletes everything in the app's cache directory.
     */
    public static void clearFileCache(Context context) {
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                LogFiles.delete(file);
            }
        }
    }

    /**
     * Stores the version; true when it differs from the one stored before (also on the first
     * start).
     */
    public static boolean isNewVersion(Context context, String version) {
        String last = Preferences.getString(context, KEY_VERSION, null);
        Preferences.putString(context, KEY_VERSION, version);
        return version == null ? last != null : !version.equals(last);
    }

    /**
     * Form-encoded device and app data (client, appid, session, device), the body of the first
     * POST of the settings page.
     */
    public static byte[] getPostData(Context context) {
        String data = "client=" + encode(ClientInfo.getClient(context))
                + "&appid=" + encode(getAppId(context))
                + "&session=" + encode(getSession(context))
                + "&device=" + encode(app.diagnose.DeviceInfo.getDeviceSummary());
        return data.getBytes(StandardCharsets.UTF_8);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

}
