/*
 * Stores reminders in SQLite: one row in entries per pickup and notification time, keyed by nuuid,
 * plus a one-row meta table holding the catalog time of the last sync. The constructor opens the
 * database and caches that time. syncSchedule then reconciles the catalog into entries in one
 * transaction: known keys get a fresh message, new keys are inserted, and keys no longer in the
 * catalog are soft-erased. findNextDue and loadDue pick pending, non-erased rows on either side of
 * a moment, and markDelivered stamps the outcome. The read methods return null once the database
 * is closed.
 */
package app.reminder.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.agenda.model.ContentCatalog;
import app.model.pickup.Pickup;
import app.support.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class ReminderDatabase {
    private final SQLiteDatabase database;
    private final ReminderDbHelper helper;
    /**
     * Read from meta at construction and replaced only after a sync has committed.
     */
    private long lastUpdated;

    /**
     * Builds one record from the cursor's current row; readAll calls it once per row, in cursor
     * order.
     */
    interface CursorMapper<E extends ReminderRecord> {
        E map(Cursor cursor) throws RecordException;
    }

    static boolean wipeDatabase(Context context) {
        return ReminderDbHelper.deleteDatabase(context);
    }

    /**
     * Walks every row from the first one, and always closes the cursor in finally, even when the
     * mapper throws. An empty cursor gives an empty list.
     */
    private <E extends ReminderRecord> List<E> readAll(Cursor cursor, CursorMapper<E> mapper) throws RecordException {
        List<E> out = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    out.add(mapper.map(cursor));
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }
        return out;
    }

    /**
     * Collects the keys of all rows that are not erased. syncSchedule uses this set as its
     * starting list of outdated keys. A missing column is rethrown as RecordException, and an
     * empty table gives an empty set.
     */
    private Set<String> readNuuids() throws RecordException {
        Cursor cursor = this.database.query("entries", new String[]{"nuuid"}, "erased IS NULL", null, null, null, null);
        Set<String> out = new HashSet<>();
        if (cursor.moveToFirst()) {
            try {
                int col = cursor.getColumnIndexOrThrow("nuuid");
                while (!cursor.isAfterLast()) {
                    out.add(cursor.getString(col));
                    cursor.moveToNext();
                }
            } catch (IllegalArgumentException ex) {
                throw new RecordException(ex);
            }
        }
        cursor.close();
        return out;
    }

    /**
     * A full message from the pickup wins. Otherwise the category name comes first. Without a
     * postfix the date is joined with " - ", for example "Paper - Mon 3.4.". With a postfix,
     * commas join the parts, for example "Paper, Mon 3.4., tomorrow", or "Paper, tomorrow" when
     * there is no date.
     */
    private String buildMessage(Pickup pickup) {
        String message = pickup.getNotificationFullMessage();
        if (message != null) {
            return message;
        }
        String result = pickup.getCategory().getName();
        String formattedDate = pickup.getFormattedDate();
        String postfix = pickup.getNotificationMessage();
        if (postfix == null) {
            if (formattedDate != null) {
                result = result + " - " + formattedDate;
            }
        } else {
            if (formattedDate != null) {
                result = result + ", " + formattedDate;
            }
            result = result + ", " + postfix;
        }
        return result;
    }

    /**
     * Returns 0 when the database is closed or meta has no row; otherwise it reads the first row
     * (limit "1"). SQLite errors become RecordException.
     */
    private long readLastUpdated() throws RecordException {
        long timestamp;
        if (this.database == null || !this.database.isOpen()) {
            return 0;
        }
        try {
            Cursor query = this.database.query("meta", new String[]{"updated"}, null, null, null, null, null, "1");
            if (!query.moveToFirst() || query.isAfterLast()) {
                timestamp = 0;
            } else {
                timestamp = query.getLong(query.getColumnIndexOrThrow("updated"));
            }
            query.close();
            return timestamp;
        } catch (SQLiteException ex) {
            throw new RecordException(ex);
        }
    }

    /**
     * Writes the erase time into every row with a listed key. It returns true if at least one row
     * changed, so an empty collection gives false.
     */
    private boolean markErased(Collection<String> nuuids, long timestamp) {
        ContentValues cv = new ContentValues();
        cv.put("erased", timestamp);
        int rowsUpdated = 0;
        for (String nuuid : nuuids) {
            rowsUpdated += this.database.update("entries", cv, "nuuid=?", new String[]{nuuid});
        }
        return rowsUpdated > 0;
    }

    /**
     * With isCreate false, only the message is refreshed, and only while the row is undelivered,
     * so delivered rows keep the text they were shown with. The trigger cannot differ, since it is
     * part of the key. With isCreate true, REPLACE deletes any row with the same key and inserts a
     * new one. The subselects keep its id, delivery data and first creation time, and count up
     * created_count (2 on the second creation). Columns not listed, such as erased, missed_reason
     * and ignored, go back to their defaults, so a reappearing erased key becomes live again.
     */
    private boolean writeEntry(Pickup pickup, String nuuid, long updated, long trigger, boolean isCreate) {
        long rowsUpdated;
        String message = buildMessage(pickup);
        if (!isCreate) {
            ContentValues cv = new ContentValues();
            cv.put("message", message);
            rowsUpdated = this.database.update("entries", cv, "nuuid=? AND delivered IS NULL", new String[]{nuuid});
            return rowsUpdated > 0;
        }
        // Existing values are carried over; a NULL created_count falls back to the column default through REPLACE
        this.database.execSQL("INSERT OR REPLACE INTO entries(id,message,nuuid,trigger,delivered,delivered_by,created,last_created,created_count) VALUES(COALESCE((SELECT id FROM entries WHERE nuuid = ?), NULL)," + DatabaseUtils.sqlEscapeString(message) + ",?,'" + trigger + "',COALESCE((SELECT delivered FROM entries WHERE nuuid = ?), NULL),COALESCE((SELECT delivered_by FROM entries WHERE nuuid = ?), NULL),COALESCE((SELECT created FROM entries WHERE nuuid = ?), '" + updated + "'),'" + updated + "',COALESCE((SELECT created_count+1 FROM entries WHERE nuuid = ?), NULL))", new Object[]{nuuid, nuuid, nuuid, nuuid, nuuid, nuuid});
        return true;
    }

    /**
     * No WHERE clause, so every meta row is updated; onCreate seeds exactly one.
     */
    private boolean writeLastUpdated(long timestamp) {
        ContentValues cv = new ContentValues();
        cv.put("updated", timestamp);
        return this.database.update("meta", cv, null, null) > 0;
    }

    /**
     * readOnly picks a readable rather than a writable database. Any SQLiteException while opening
     * or reading meta surfaces as RecordException.
     */
    public ReminderDatabase(Context context, boolean readOnly) throws RecordException {
        try {
            this.helper = new ReminderDbHelper(context);
            this.database = readOnly ? this.helper.getReadableDatabase() : this.helper.getWritableDatabase();
            this.lastUpdated = readLastUpdated();
        } catch (SQLiteException ex) {
            throw new RecordException(ex);
        }
    }

    /**
     * Closing the helper closes the database this object holds; errors are only logged.
     */
    public void close() {
        try {
            this.helper.close();
        } catch (SQLiteException ex) {
            Logger.logThrowable(ex);
        }
    }

    /**
     * Returns every row, erased and delivered ones included, ordered by trigger from earliest to
     * latest.
     */
    public List<ReminderEntry> loadAll() throws RecordException {
        if (this.database == null || !this.database.isOpen()) {
            return null;
        }
        try {
            Cursor cursor = this.database.query("entries", null, null, null, null, null, "trigger ASC");
            return readAll(cursor, ReminderEntry.cursorMapper());
        } catch (SQLiteException ex) {
            throw new RecordException(ex);
        }
    }

    /**
     * nuuid is UNIQUE, so the list holds at most one row. Null means no match or a closed
     * database.
     */
    public ReminderEntry findByNuuid(String nuuid) throws RecordException {
        if (this.database == null || !this.database.isOpen()) {
            return null;
        }
        try {
            Cursor cursor = this.database.query("entries", null, "nuuid=?", new String[]{nuuid}, null, null, null);
            List<ReminderEntry> result = readAll(cursor, ReminderEntry.cursorMapper());
            if (result.size() == 0) {
                return null;
            }
            return result.get(0);
        } catch (SQLiteException ex) {
            throw new RecordException(ex);
        }
    }

    long getLastUpdated() {
        return this.lastUpdated;
    }

    /**
     * Finds the earliest pending, non-erased row whose trigger is strictly after now. For triggers
     * 1000 and 2000 and now = 1000, it returns the 2000 row, because loadDue already counts 1000
     * as due.
     */
    public ReminderRecord findNextDue(Context context, long now) throws RecordException {
        if (this.database == null || !this.database.isOpen()) {
            return null;
        }
        try {
            Cursor cursor = this.database.query("entries", new String[]{"id", "nuuid", "message", "trigger", "created"}, "erased IS NULL AND delivered IS NULL AND trigger >?", new String[]{"" + now}, null, null, "trigger ASC", "1");
            List<ReminderRecord> result = readAll(cursor, ReminderRecord.reader());
            if (result.size() == 0) {
                return null;
            }
            return result.get(0);
        } catch (SQLiteException ex) {
            throw new RecordException(ex);
        }
    }

    /**
     * Pending, non-erased rows whose trigger is at or before now, newest first. This is the
     * complement of findNextDue at the same moment.
     */
    public List<ReminderRecord> loadDue(Context context, long now) throws RecordException {
        if (this.database == null || !this.database.isOpen()) {
            return null;
        }
        try {
            Cursor cursor = this.database.query("entries", new String[]{"id", "nuuid", "message", "trigger", "created"}, "erased IS NULL AND delivered IS NULL AND trigger<=?", new String[]{"" + now}, null, null, "trigger DESC");
            return readAll(cursor, ReminderRecord.reader());
        } catch (SQLiteException ex) {
            throw new RecordException(ex);
        }
    }

    /**
     * Matches by row id. missed_reason is written only when given, so a null keeps any stored
     * reason. ReminderEntry reads ignored back as true only when the column holds 1. Returns true
     * if a row changed.
     */
    public boolean markDelivered(ReminderRecord entry, long delivered, String deliveredBy, boolean ignored, String missedReason) throws RecordException {
        try {
            ContentValues cv = new ContentValues();
            cv.put("delivered", delivered);
            cv.put("delivered_by", deliveredBy);
            cv.put("ignored", ignored);
            if (missedReason != null) {
                cv.put("missed_reason", missedReason);
            }
            return this.database.update("entries", cv, "id=?", new String[]{"" + entry.getId()}) > 0;
        } catch (SQLiteException ex) {
            throw new RecordException(ex);
        }
    }

    /**
     * A null catalog returns false. A closed database throws, unlike the readers, which return
     * null.
     */
    boolean syncSchedule(ContentCatalog catalog) throws RecordException {
        if (catalog == null) {
            return false;
        }
        if (this.database == null || !this.database.isOpen()) {
            throw new RecordException("reminder database closed");
        }
        // The catalog's change time goes into meta; now stamps the rows written in this sync.
        long lastUpdate = catalog.getLastChanged().getTime();
        long now = System.currentTimeMillis();
        Collection<Pickup> all = catalog.getDates();
        try {
            this.database.beginTransaction();
            // Example: live keys u_._1 and u_._2, and a catalog with times 2 and 3 for u. Then
            // u_._2 is updated, u_._3 is inserted, and u_._1 is left in the set to be erased.
            Set<String> outdated = readNuuids();
            for (Pickup pickup : all) {
                String uuid = pickup.getUuid();
                for (Date time : pickup.getNotificationDates()) {
                    long trigger = time.getTime();
                    // The key joins the pickup uuid and the trigger millis, so a moved time gives
                    // a new key and the old key ends up erased.
                    String nuuid = ReminderEntry.buildKey(uuid, trigger);
                    if (outdated.contains(nuuid)) {
                        outdated.remove(nuuid);
                        writeEntry(pickup, nuuid, now, trigger, false);
                    } else {
                        writeEntry(pickup, nuuid, now, trigger, true);
                    }
                }
            }
            // Runs after the loop so that only keys the catalog no longer yields are still in the
            // set.
            markErased(outdated, now);
            writeLastUpdated(lastUpdate);
            this.database.setTransactionSuccessful();
            // The cache changes only once the transaction is marked successful, so a failed sync
            // keeps the old value.
            this.lastUpdated = lastUpdate;
            return true;
        } catch (SQLiteException ex) {
            throw new RecordException(ex);
        } finally {
            try {
                // Ending a transaction that was never marked successful rolls back every write of
                // this sync.
                if (this.database.inTransaction()) {
                    this.database.endTransaction();
                }
            } catch (SQLiteException ex) {
                Logger.logThrowable(ex);
            }
        }
    }
}
