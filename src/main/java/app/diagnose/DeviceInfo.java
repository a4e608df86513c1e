/*
 * Reads device and locale details from the platform's build constants, default locale, default
 * time zone, clock and boot timer, and returns each as a display string. Most getters read live
 * values on every call. The compact summary is built once when the class loads and is then
 * returned unchanged. Uptime sends the milliseconds since boot through a private formatter.
 */
package app.diagnose;

import android.os.Build;
import android.os.SystemClock;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfo {

    public static String getManufacturer() {

        return Build.MANUFACTURER;

    }

    public static String getModel() {

        return Build.MODEL;

    }

    public static String getProduct() {

        return Build.PRODUCT;

    }

    public static String getHardware() {

        return Build.HARDWARE;

    }

    public static String getDevice() {

        return Build.DEVICE;

    }

    public static String getBrand() {

        return Build.BRAND;

    }

    public static String getSystemVersion() {

        // Gives the release name followed by the API level in parentheses, for example release
        // "13" at level 33 gives "13 (33)".
        return Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";

    }

    public static String getTimezone() {

        TimeZone tz = TimeZone.getDefault();

        return tz.getDisplayName();

    }

    public static String getLanguage() {

        return Locale.getDefault().getLanguage();

    }

    public static String getCountry() {

        return Locale.getDefault().getCountry();

    }

    public static String getTime() {

        return Calendar.getInstance().getTime().toString();

    }

    /**
     * Built in the static block from the build getters only, as KEY=value pairs joined with ";"
     * and with no trailing separator.
     */
    private static final String deviceSummary;

    static {

        deviceSummary = "DM=" + getModel() + ";" +
                        "DP=" + getProduct() + ";" +
                        "DN=" + getHardware() + ";" +
                        "DT=" + getDevice() + ";" +
                        "SN=" + getBrand() + ";" +
                        "SV=" + getSystemVersion() + ";" +
                        "MF=" + getManufacturer();

    }

    public static String getDeviceSummary() {

        return deviceSummary;

    }

    public static String getUptime() {

        return formatDuration(SystemClock.elapsedRealtime());

    }

    /**
     * Splits milliseconds into whole days, hours, minutes and seconds and drops anything below a
     * second, so 90061000 ms gives "1 d, 1 h, 1 m, 1 s".
     */
    private static String formatDuration(long t) {

        long t_days    = t / 86400000;
        long t_hours   = (t % 86400000) / 3600000;
        long t_minutes = (t % 3600000) / 60000;
        long t_seconds = (t % 60000) / 1000;

        return String.format(Locale.getDefault(), "%d d, %d h, %d m, %d s", t_days, t_hours, t_minutes, t_seconds);

    }

}
