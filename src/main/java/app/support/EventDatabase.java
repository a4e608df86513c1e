/*
 * Keeps a small SQLite log of timestamped entries for each log type and caps their number on every
 * save. Each read and write opens a fresh helper and database under one shared lock and closes
 * both before returning, so callers in this process run one at a time. saveEntry trims older rows
 * before it inserts, and loadEntries returns a type's rows newest first.
 */
package app.support;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public final class EventDatabase {

    /**
     * Serializes every database open, query, trim and insert made through this class.
     */
    private static final Object lock = new Object();

    public static class Entry {

        public final long time;
        public final String meta;

        private Entry(long time, String meta) {
            this.time = time;
            this.meta = meta;
        }

    }

    public enum LogType {

        /**
         * The code is the value stored in the type column; the tag is the key Diagnostics uses in
         * the incidents plist.
         */
        SERVICE_RUN(100, "I-SERU", "service run");

        public final int code;
        public final String tag;
        public final String label;

        LogType(int code, String tag, String label) {

            this.code = code;
            this.tag = tag;
            this.label = label;

        }

    }

    /**
     * Returns an empty list when the type has no rows and null when SQLite throws; rows come in
     * descending id order, which is insertion order reversed.
     */
    public static List<Entry> loadEntries(Context context, LogType lt) {

        synchronized (lock) {

            try {

                SQLiteOpenHelper helper = new DatabaseHelper(context);
                SQLiteDatabase dbf = helper.getWritableDatabase();

                List<Entry> list = new ArrayList<>();

                String[] select = { "time", "meta" };
                String where = "type=?";
                String[] whereArgs = { "" + lt.code };
                String order = "id" + " DESC";

                Cursor c = dbf.query("entries", select, where, whereArgs, null, null, order);

                if (c.moveToFirst()) {

                    while (!c.isAfterLast()) {

                        int timeIndex = c.getColumnIndexOrThrow("time");
                        int metaIndex = c.getColumnIndexOrThrow("meta");

                        long time = c.getLong(timeIndex);
                        String meta = c.getString(metaIndex);

                        // A NULL meta column becomes "?", so Entry.meta is never null here.
                        if (meta == null) meta = "?";

                        Entry e = new Entry(time, meta);

                        list.add(e);

                        c.moveToNext();

                    }

                }

                c.close();

                dbf.close();
                helper.close();

                return list;

            } catch (SQLiteException se) {

                Logger.logThrowable(se);

                return null;

            }

        }

    }

    public static void saveEntry(Context context, LogType lt, long time, String meta, int limit) {

        // Clamps the row cap to the range 1 to 100, so 250 becomes 100 and 0 becomes 1.
        if (limit > 100) limit = 100;
        else if (limit < 1) limit = 1;

        synchronized (lock) {

            try {

                SQLiteOpenHelper helper = new DatabaseHelper(context);
                SQLiteDatabase dbf = helper.getWritableDatabase();

                // Trimming to limit - 1 leaves room for the insert below. With limit 5 the four
                // newest rows are kept and the new row makes five; with limit 1 the LIMIT 0
                // subquery keeps none before the insert.
                trimEntries(dbf, lt, limit - 1);

                ContentValues cv = new ContentValues();

                cv.put("type", lt.code);
                cv.put("time", time);
                cv.put("meta", meta);

                dbf.insert("entries", null, cv);

                dbf.close();
                helper.close();

            } catch (SQLiteException se) {

                Logger.logThrowable(se);

            }

        }

    }

    // Deletes every entry except the newest ones of the given type.
    private static void trimEntries(SQLiteDatabase dbf, LogType lt, int limit) {

        dbf.execSQL("DELETE FROM " + "entries" +
                " WHERE " + "id" + " NOT IN (SELECT " + "id" + " FROM " + "entries" +
                " WHERE " + "type" + "=" + "" + lt.code +
                " ORDER BY " + "id" + " DESC " + "LIMIT" + " " + limit + ")");

    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {

            // Schema version 1; changing this number makes the platform run onUpgrade or
            // onDowngrade.
            super(context, "apinclog.db", null, 1);

        }

        @Override
        public void onCreate(SQLiteDatabase dbf) {

            dbf.execSQL(
                "CREATE TABLE entries ("
              + "id"     + " INTEGER PRIMARY KEY AUTOINCREMENT,"
              + "type"   + " INTEGER NOT NULL,"
              + "time"   + " DATETIME NOT NULL,"
              + "meta"   + " TEXT DEFAULT NULL)"
            );

            dbf.execSQL(
                "CREATE INDEX entries_type_idx ON entries(type)"
            );

        }

        @Override
        public void onDowngrade(SQLiteDatabase dbfx, int oldVersion, int newVersion) {

            // A downgrade is handled the same way as an upgrade: the table is dropped and
            // recreated.
            onUpgrade(dbfx, oldVersion, newVersion);

        }

        @Override
        public void onUpgrade(SQLiteDatabase dbfx, int oldVersion, int newVersion) {

            // Dropping the table discards all stored entries before onCreate builds the empty
            // schema again.
            dbfx.execSQL("DROP TABLE IF EXISTS entries");

            onCreate(dbfx);

        }

    }

}
