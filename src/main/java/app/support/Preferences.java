/*
 * Wraps one private SharedPreferences file with typed getters and setters. Each setter opens an
 * editor and commits synchronously, so the value is on disk when the call returns. String lists
 * are stored as one ";"-joined string.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Preferences {

    /**
     * Removes every key in the file, including event-log times and any configured server host.
     */
    public static void clearPreferences(Context context) {

        Editor editor = getEditor(context);

        editor.clear();
        editor.commit();

    }

    private static Editor getEditor(Context context) {

        return getPreferences(context).edit();

    }

    private static SharedPreferences getPreferences(Context context) {

        String name = "AWPREFS";
        int mode = Context.MODE_PRIVATE;

        return context.getSharedPreferences(name, mode);

    }

    public static long getLong(Context context, String property, long defValue) {

        return getPreferences(context).getLong(property, defValue);

    }

    public static String getString(Context context, String property, String defValue) {

        return getPreferences(context).getString(property, defValue);

    }

    public static boolean getBoolean(Context context, String property, boolean defValue) {

        return getPreferences(context).getBoolean(property, defValue);

    }

    public static List<String> getStringList(Context context, String property) {

        String joinedList = getString(context, property, "");

        // Splits on ";", so an item that contains ";" comes back as several items, and an absent
        // key gives an empty list. The result is the fixed-size list from Arrays.asList.
        return Arrays.asList(TextUtils.split(joinedList, ";"));

    }

    public static Set<String> getStringSet(Context context, String property) {

        // Duplicates collapse into one and the order is lost.
        return new HashSet<>(getStringList(context, property));

    }

    public static void putLong(Context context, String property, long value) {

        Editor editor = getEditor(context);

        editor.putLong(property, value).commit();

    }

    public static void putString(Context context, String property, String value) {

        Editor editor = getEditor(context);

        // A null value deletes the key, so later reads return the caller's default.
        if (value == null) editor.remove(property);
        else editor.putString(property, value);

        editor.commit();

    }

    public static void putBoolean(Context context, String property, boolean value) {

        Editor editor = getEditor(context);

        editor.putBoolean(property, value).commit();

    }

    /**
     * Joined with ";" so that getStringList can split the items back out.
     */
    public static void putStringList(Context context, String property, List<String> values) {

        putString(context, property, TextUtils.join(";", values));

    }



}
