package app.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing, day arithmetic in the default time zone, and the date texts shown in the app.
 */
public final class DateUtils {

    /**
     * Formats parse accepts, tried in this order. Zone offsets are written "+01:00", "+0100" or
     * "Z"; text without an offset is local time, and a bare date is local midnight.
     */
    private static final String[] PARSE_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd"
    };

    private DateUtils() {
    }

    /**
     * Reads a date such as "2025-01-15T06:00:00+01:00"; null for null or unreadable text.
     */
    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        // "Z" and "+01:00" become "+0000" and "+0100", the form SimpleDateFormat's Z reads.
        if (s.endsWith("Z")) {
            s = s.substring(0, s.length() - 1) + "+0000";
        } else if (s.matches(".*T.*[+-]\\d\\d:\\d\\d")) {
            s = s.substring(0, s.length() - 3) + s.substring(s.length() - 2);
        }
        for (String pattern : PARSE_FORMATS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(s, position);
            if (date != null && position.getIndex() == s.length()) {
                return date;
            }
        }
        return null;
    }

    /**
     * Local midnight at the start of the day of the given time.
     */
    public static long startOfDayMillis(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The day key of a pickup: local midnight of its day, so pickups of one day share it and it
     * equals the start of that calendar day.
     */
    public static long toTimestamp(Date date) {
        return startOfDayMillis(date);
    }

    public static long getStartOfToday() {
        return startOfDayMillis(new Date());
    }

    public static long todayMillis() {
        return getStartOfToday();
    }

    public static long toMillis(Date date) {
        return date.getTime();
    }

    /**
     * Day of the month of today, 1..31.
     */
    public static int getTodayNumber() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public static int getTomorrowNumber() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * E.g. "Mittwoch, 15.01.2025".
     */
    public static String formatPickupDate(Date date) {
        return new SimpleDateFormat("EEEE, dd.MM.yyyy", Locale.GERMAN).format(date);
    }

    /**
     * E.g. "15.01.2025".
     */
    public static String formatRangeDate(Date date) {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN).format(date);
    }

    /**
     * Date and time in the device's format; "-" for 0 or less, which stands for "never".
     */
    public static String formatDateTime(Context context, long millis) {
        if (millis <= 0L) {
            return "-";
        }
        Date date = new Date(millis);
        return android.text.format.DateFormat.getDateFormat(context).format(date) + " "
                + android.text.format.DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * Date and time with seconds in the device's locale, for diagnostics.
     */
    public static String format(Context context, long millis) {
        Locale locale = context.getResources().getConfiguration().locale;
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale).format(new Date(millis));
    }

}
