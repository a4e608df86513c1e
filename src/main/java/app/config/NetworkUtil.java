/*
 * Reports connectivity from ConnectivityManager's active network, and builds a User-Agent string
 * from app and device details.
 */
package app.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.base.BaseApplication;
import app.diagnose.DeviceInfo;

final class NetworkUtil {

    enum NetworkType {
        NONE,
        MOBILE_DATA,
        ANY_BUT_MOBILE_DATA
    }

    /**
     * A network that is still connecting already counts as connected. Only the type name "MOBILE",
     * in any case, gives MOBILE_DATA; Wi-Fi, Ethernet and other types give ANY_BUT_MOBILE_DATA.
     */
    public static NetworkType getNetworkType(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        final boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        if (!isConnected) {
            return NetworkType.NONE;
        } else if ("MOBILE".equalsIgnoreCase(networkInfo.getTypeName())) {
            return NetworkType.MOBILE_DATA;
        } else {
            return NetworkType.ANY_BUT_MOBILE_DATA;
        }
    }


    public static boolean isOnline(final Context context) {
        return getNetworkType(context) != NetworkType.NONE;
    }

    public static String getUserAgent(final Context context) {
        final BaseApplication application = BaseApplication.from(context);
        final String deviceInfo = DeviceInfo.getDeviceSummary();
        // Example: version name 2.1 and code 21 give "Android / <slug> 2.1 (21) / <device
        // summary>".
        return "Android / " + application.getAppLabelSlug() + " " + application.getVersionName() + " (" + application.getVersionCode() + ") / " + deviceInfo;
    }
}
