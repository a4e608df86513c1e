package app.util;

import android.graphics.Color;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Conversions of plist text values. Each parse method returns the given default for null or
 * unreadable text.
 */
public final class PlistUtil {

    private static final Pattern DOMAIN = Pattern.compile(
            "([a-z0-9]([a-z0-9-]{0,61}[a-z0-9])?\\.)*[a-z0-9]([a-z0-9-]{0,61}[a-z0-9])?");

    private PlistUtil() {
    }

    public static String join(List<String> parts, String separator) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                s.append(separator);
            }
            s.append(parts.get(i));
        }
        return s.toString();
    }

    /**
     * Reads "#RRGGBB" or "#AARRGGBB" (and the colour names Color.parseColor knows).
     */
    public static int parseColor(String value, int defaultValue) {
        if (value == null || value.trim().length() == 0) {
            return defaultValue;
        }
        try {
            return Color.parseColor(value.trim());
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    /**
     * "true" in any letter case or "1" is true; any other text is false.
     */
    public static boolean parseBoolean(String value, boolean defaultValue) {
        if (value == null || value.trim().length() == 0) {
            return defaultValue;
        }
        String s = value.trim();
        return Boolean.parseBoolean(s) || s.equals("1");
    }

    public static double parseDouble(String value, double defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int parseInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Lower case, umlauts spelled out, every other run of non-alphanumerics one "-", e.g.
     * "Meine App Köln" gives "meine-app-koeln".
     */
    public static String toSlug(String text) {
        if (text == null) {
            return "";
        }
        String s = text.toLowerCase(Locale.GERMAN)
                .replace("\u00e4", "ae").replace("\u00f6", "oe").replace("\u00fc", "ue").replace("\u00df", "ss");
        s = s.replaceAll("[^a-z0-9]+", "-");
        return s.replaceAll("^-+|-+$", "");
    }

    /**
     * Host name syntax: dot-separated labels of lower-case letters, digits and inner hyphens, each
     * up to 63 characters, 253 in all.
     */
    public static boolean isValidDomain(String domain) {
        return domain != null && domain.length() > 0 && domain.length() <= 253
                && DOMAIN.matcher(domain).matches();
    }

}
