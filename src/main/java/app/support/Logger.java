/*
 * Writes info and warning lines to the Android log under the tag "app".
 */
package app.support;

import android.util.Log;

public final class Logger {

    /**
     * Logs only the throwable's message at info level, with no stack trace; a null message prints
     * as "null".
     */
    public static void logThrowable(Throwable x) {

        logInfo(x.getMessage());

    }

    public static void logInfo(String info) {

        Log.i("app", String.valueOf(info));

    }

    public static void logWarning(String warning) {

        Log.w("app", String.valueOf(warning));

    }

}
