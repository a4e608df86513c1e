/*
 * Records, for each event kind, the last time it happened and optional metadata text in the shared
 * preferences. Keys are built from each kind's four-letter code, with "LAP_EVENT_" for the time
 * and "LAP_EVENT_META_" for the metadata, so only the latest occurrence of a kind is kept. The
 * record methods all pass through storeEvent, and Diagnostics reads every kind back through the
 * two getters.
 */
package app.support;

import android.content.Context;

public final class EventLog {

    public enum EventKind {

        /**
         * Codes must stay unique and unchanged because they form the preference keys; changing one
         * loses the values already stored for that kind.
         */
        APP_LAUNCH                              ("APLA", "app launched"),
        APP_TERMINATE                           ("APTE", "app terminated"),
        SERVICE_START                           ("SVST", "service started"),
        SERVICE_CANCELLED                       ("SVCA", "service cancelled"),
        SERVICE_DESTROY                         ("SVDE", "service destroyed"),
        SERVICE_CYCLE_RUN                       ("SVRN", "service cycle run"),
        SERVICE_CYCLE_RECOVERY                  ("SVRY", "service cycle recovery"),
        SERVICE_CYCLE_CRASH_DETECTED            ("SVCD", "service cycle crash detected"),
        SERVICE_CYCLE_RUN_WORKLOAD_BEGIN        ("SVWB", "service cycle workload begin"),
        SERVICE_CYCLE_RUN_WORKLOAD_END          ("SVWE", "service cycle workload end"),
        DEVICE_REBOOT                           ("DVRB", "device reboot"),
        DEVICE_SHUTDOWN                         ("DVSD", "device shutdown"),
        AIRPLANE_MODE_ENABLED                   ("AIRE", "airplane mode enabled"),
        AIRPLANE_MODE_DISABLED                  ("AIRD", "airplane mode disabled"),
        TIME_CHANGED                            ("TMCH", "time changed"),
        PACKAGE_UPGRADED                        ("PKUP", "package upgraded"),
        DATASOURCE_UPDATED                      ("DSUP", "datasource updated"),
        DATASOURCE_LAST_CHECKED                 ("DSLC", "datasource last checked"),
        DATASOURCE_NEXT_CHECK                   ("DSNC", "datasource next check"),
        CONFIG_FETCHED                          ("CFGF", "config fetched"),
        NEXT_ALARM_EXPECTED                     ("NALE", "next alarm expected"),
        NEXT_REMINDER_ALARM_EXPECTED            ("NRAE", "next reminder alarm expected"),
        FCM_REGISTERED                          ("GCMR", "gcm registered"),
        ALARM_RECEIVED                          ("ALRC", "alarm received"),
        ALARM_RESET                             ("ALRT", "alarm reset"),
        VERSION_SERVER_ERROR                    ("VESE", "version server error"),
        UPDATE_SERVER_ERROR                     ("UPSE", "update server error"),
        AUTO_MAINTENANCE_TASK_REQUESTED         ("AMTR", "auto maintenance task requested"),
        AUTO_MAINTENANCE_TASK_COMPLETED         ("AMTC", "auto maintenance task completed");


        /**
         * Part of both preference keys, and shown in parentheses after the description in the
         * diagnostics events list.
         */
        public final String code;
        public final String description;

        EventKind(String code, String description) {

            this.code = code;
            this.description = description;

        }

    }

    /**
     * Returns an empty string when no metadata was ever stored for the kind.
     */
    public static String getEventMeta(Context context, EventKind eventKind) {

        String key = "LAP_EVENT_META_" + eventKind.code;
        String defValue = "";

        return Preferences.getString(context, key, defValue);

    }

    /**
     * Returns 0 when the kind was never recorded, which Diagnostics shows as "-".
     */
    public static long getEventTime(Context context, EventKind eventKind) {

        String key = "LAP_EVENT_" + eventKind.code;
        long defValue = 0;

        return Preferences.getLong(context, key, defValue);

    }

    /**
     * Stores the current time without touching metadata, so metadata from an earlier record stays
     * attached.
     */
    public static void recordEvent(Context context, EventKind eventKind) {

        recordEventWithMeta(context, eventKind,  null);

    }

    /**
     * Stores a caller-supplied time instead of the current one and, like recordEvent, leaves
     * existing metadata as it is.
     */
    public static void recordEventTime(Context context, EventKind eventKind, long t) {

        storeEvent(context, eventKind, t, null);

    }

    public static void storeEvent(Context context, EventKind eventKind, long t, String meta) {

        // A null kind throws because its code is needed to build the key.
        if (eventKind == null) throw new IllegalArgumentException("invalid event log type");

        String key = "LAP_EVENT_" + eventKind.code;

        Preferences.putLong(context, key, t);

        // A null meta skips the write and keeps the old value; an empty string does overwrite it.
        if (meta != null) {

            String metaKey = "LAP_EVENT_META_" + eventKind.code;

            Preferences.putString(context, metaKey, meta);

        }

    }

    public static void recordEventWithMeta(Context context, EventKind eventKind, String meta) {

        // Uses wall-clock milliseconds, so a change to the device clock shifts recorded times.
        storeEvent(context, eventKind, System.currentTimeMillis(), meta);

    }

}
