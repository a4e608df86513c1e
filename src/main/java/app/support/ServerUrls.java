/*
 * Builds https URLs to the app's server from a host name and a fixed path for each URL type. The
 * host starts as a built-in default. initialize replaces it with a stored override, configureHost
 * stores and applies a new host, and resetHost restores the default in memory only.
 */
package app.support;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ServerUrls {

    /**
     * Static and shared by all callers, so initialize must run before URLs are built if a stored
     * host is to take effect.
     */
    private static String host;

    static {

        host = "app.service-host.example";

    }

    public enum UrlType {

        UPDATE_URL("struktur.xml.zip"),
        CONFIG_URL("config.xml"),
        VERSION_URL("version.xml"),
        SETTINGS_URL("einstellungen/"),
        SERVICE_URL("service/"),
        RELAUNCH_URL("relaunch/"),
        LOGIN_URL("login/"),
        LOGIN_SUCCESS_URL("success/"),
        LOGOUT_URL("logout/"),
        MAINTENANCE_URL("diagnose/"),
        SHOW_BATTERY_SETTINGS("akkuopt/"),
        UPDATE_FCM_REGISTRATION_URL("updatefcm/");

        private final String path;

        UrlType(String path) {

            this.path = path;

        }

    }

    public static void initialize(Context context) {

        String storedHost = Preferences.getString(context, "lap_server_host", null);
        if (storedHost != null) host = storedHost;

    }

    public static String getUrl(UrlType urlType) {

        return "https://" + getHost() + "/" + urlType.path;

    }

    public static String getHost() {

        return host;

    }

    public static boolean isSameHost(String url, ServerUrls.UrlType urlType) {

        String urlRef = getUrl(urlType);

        if (url == null || urlRef == null) return false;

        // Host and path are compared without the scheme and a trailing slash, so other pages on
        // the same host stay apart from the one asked for.
        String pattern = "https?://(.+?)/?";

        String host = null, hostRef = null;

        Pattern p = Pattern.compile(pattern);

        Matcher m = p.matcher(url);
        if (m.matches() && m.groupCount() > 0) host = m.group(1);

        Matcher mr = p.matcher(urlRef);
        if (mr.matches() && mr.groupCount() > 0) hostRef = mr.group(1);

        return (host != null && hostRef != null && host.equals(hostRef));

    }

    public static void configureHost(Context context, String host) {

        Preferences.putString(context, "lap_server_host", host);
        ServerUrls.host = host;

    }

    /**
     * Only the in-memory host changes and the stored value remains, so the next initialize brings
     * it back.
     */
    public static void resetHost() {

        host = "app.service-host.example";

    }

}
