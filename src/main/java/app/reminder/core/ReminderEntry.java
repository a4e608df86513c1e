/*
 * Represents one entries row in full: on top of the ReminderRecord fields it carries delivery,
 * erasure and creation bookkeeping. cursorMapper builds instances for ReminderDatabase's full-row
 * queries, so the cursor must include every column read here. toDisplay turns the state into a
 * title, a status text with a colour, and an optional list of labelled details. buildKey and
 * extractNuuid form and split the row key.
 */
package app.reminder.core;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Pair;

import app.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public final class ReminderEntry extends ReminderRecord {
    private final long erasedAt;
    private final int createdCount;
    private final long deliveredAt;
    private final String deliveredBy;
    private final long lastCreated;
    /**
     * Null when no reason is stored.
     */
    private final MissedReason missedReason;
    private final boolean ignored;

    public enum MissedReason {
        NOT_CREATED("NOCR", "not created"),
        SERVICE_FAILURE("SVFL", "service failure"),
        DEVICE_OFF("DVOF", "device off"),
        UNSPECFIED("UNSP", "unspecified");

        public final String code;
        public final String label;

        MissedReason(String code, String label) {
            this.code = code;
            this.label = label;
        }

        /**
         * An unknown code, and also null, maps to UNSPECFIED, because equals(null) is false for
         * every item.
         */
        public static MissedReason fromCode(String code) {
            for (MissedReason item : values()) {
                if (item.code.equals(code)) return item;
            }
            return UNSPECFIED;
        }
    }

    /**
     * details is an empty mutable list when toDisplay is not extended, and read-only when it is.
     */
    public static class ReminderDisplay {
        public final String title;
        public final String text;
        public final int color;
        public final List<Pair<String, String>> details;
        private ReminderDisplay(String title, String text, int color, List<Pair<String, String>> details) {
            this.title = title;
            this.text = text;
            this.color = color;
            this.details = details;
        }
    }

    /**
     * toDisplay treats 0 as not set for the delivered and erased times. A missing column becomes
     * RecordException.
     */
    ReminderEntry(Cursor cursor) throws RecordException {
        super(cursor);
        try {
            lastCreated = cursor.getLong(cursor.getColumnIndexOrThrow("last_created"));
            createdCount = cursor.getInt(cursor.getColumnIndexOrThrow("created_count"));
            deliveredAt = cursor.getLong(cursor.getColumnIndexOrThrow("delivered"));
            deliveredBy = cursor.getString(cursor.getColumnIndexOrThrow("delivered_by"));
            erasedAt = cursor.getLong(cursor.getColumnIndexOrThrow("erased"));
            ignored = cursor.getInt(cursor.getColumnIndexOrThrow("ignored")) == 1;

            String missed = cursor.getString(cursor.getColumnIndexOrThrow("missed_reason"));
            missedReason = (missed == null) ? null : MissedReason.fromCode(missed);
        } catch (IllegalArgumentException ex) {
            throw new RecordException(ex);
        }
    }

    static ReminderDatabase.CursorMapper<ReminderEntry> cursorMapper() {
        return new ReminderDatabase.CursorMapper<ReminderEntry>() {
            @Override
            public ReminderEntry map(Cursor cursor) throws RecordException {
                return new ReminderEntry(cursor);
            }
        };
    }

    /**
     * Example: uuid "abc" and moment 1700 give "abc_._1700".
     */
    public static String buildKey(String uuid, long moment) {
        return uuid + "_._" + moment;
    }

    /**
     * Returns the text before the first separator: "abc_._1700" gives "abc", and a string without
     * a separator comes back whole. Pattern.quote is needed because '.' is a regex metacharacter.
     * If the input is only separators, split yields an empty array and the result is null.
     */
    public static String extractNuuid(String nuuid) {
        String[] parts = nuuid.split(Pattern.quote("_._"));
        if (parts.length > 0) return parts[0];
        return null;
    }

    public int getCreatedCount() {
        return createdCount;
    }

    public long getDeliveredAt() {
        return deliveredAt;
    }

    public String getDeliveredBy() {
        return deliveredBy;
    }

    /**
     * "-" when the stored code maps to no trigger.
     */
    public String getTriggerLabel() {
        ReminderJobs.JobTrigger by = getDeliveryTrigger();
        if (by == null) return "-";
        return by.label;
    }

    public ReminderJobs.JobTrigger getDeliveryTrigger() {
        return ReminderJobs.JobTrigger.fromCode(getDeliveredBy());
    }

    /**
     * Status precedence: erased, then delivered (ignored or not), then pending. Each case sets the
     * colour used for display.
     */
    public ReminderDisplay toDisplay(Context context, boolean extended) {
        int color;
        String text;
        if (getErasedAt() > 0L) {
            text = "GEL\u00d6SCHT (" + DateUtils.formatDateTime(context, getErasedAt()) + ")";
            color = Color.DKGRAY;
        } else if (getDeliveredAt() > 0L) {
            text = " (" + DateUtils.formatDateTime(context, getDeliveredAt()) + ")";
            if (isIgnored()) {
                text = "IGNORIERT" + text;
                color = Color.RED;
            } else {
                // More than 300000 ms after the trigger counts as late. A 10:00 trigger delivered
                // at 10:06 gets "NACHGELIEFERT", while 10:04 gets "AUSGELIEFERT".
                text = getDeliveredAt() > getTrigger() + 300000L ? "NACHGELIEFERT" + text : "AUSGELIEFERT" + text;
                color = Color.parseColor("#00b200");
            }
            text += "\nAuslöser: " + getTriggerLabel();
            if (getMissedReason() != null) text += "\n Verspätungsgrund: " + getMissedReasonLabel();
        } else {
            text = "AUSSTEHEND";
            color = Color.BLUE;
        }
        String title = DateUtils.formatDateTime(context, getTrigger());

        // Prepare the sublist of extended details
        List<Pair<String, String>> details = new ArrayList();
        // Without extended, details stays empty.
        if (extended) {
            details.add(new Pair("Geplanter Zeitpunkt", DateUtils.formatDateTime(context, getTrigger())));
            details.add(new Pair("Nachricht", getMessage()));
            details.add(new Pair("Ignoriert", isIgnored() ? "Ja" : "Nein"));
            details.add(new Pair("Ausgeliefert am", DateUtils.formatDateTime(context, getDeliveredAt())));
            details.add(new Pair("Ausgeliefert von", getTriggerLabel()));
            details.add(new Pair("Verspätungsgrund", getMissedReasonLabel()));
            details.add(new Pair("Zuerst Erstellt am", DateUtils.formatDateTime(context, getCreated())));
            details.add(new Pair("Zuletzt Erstellt am", DateUtils.formatDateTime(context, getLastCreated())));
            details.add(new Pair("Anzahl der Erstellungen", "" + getCreatedCount() + "x"));
            details.add(new Pair("Gelöscht am", DateUtils.formatDateTime(context, getErasedAt())));
            details.add(new Pair("NUUID", getUuid()));
            details = Collections.unmodifiableList(details);
        }
        return new ReminderDisplay(title, text, color, details);
    }

    public long getErasedAt() {
        return erasedAt;
    }

    public long getLastCreated() {
        return lastCreated;
    }

    public String getMissedReasonLabel() {
        MissedReason reason = getMissedReason();
        if (reason == null) return "-";
        return reason.label;
    }

    public MissedReason getMissedReason() {
        return missedReason;
    }

    public boolean isIgnored() {
        return ignored;
    }
}
