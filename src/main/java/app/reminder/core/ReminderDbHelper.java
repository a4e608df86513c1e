/*
 * Opens "apreminder.db" at schema version 3 and creates the entries table with its indexes and a
 * meta table seeded with one row whose updated is 0. Any version change, up or down, drops both
 * tables and recreates them, so all stored reminders and delivery history are lost.
 */
package app.reminder.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class ReminderDbHelper extends SQLiteOpenHelper {
    ReminderDbHelper(Context context) {
        super(context, "apreminder.db", null, 3);
    }

    static boolean deleteDatabase(Context context) {
        return context.deleteDatabase("apreminder.db");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE entries (id INTEGER PRIMARY KEY AUTOINCREMENT,nuuid VARCHAR UNIQUE NOT NULL,message TEXT NOT NULL,trigger DATETIME NOT NULL,created DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,last_created DATETIME DEFAULT NULL,created_count INTEGER NOT NULL DEFAULT 1,delivered DATETIME DEFAULT NULL,delivered_by VARCHAR DEFAULT NULL,missed_reason VARCHAR DEFAULT NULL,erased DATETIME DEFAULT NULL,ignored BOOLEAN NOT NULL DEFAULT 0)");
        db.execSQL("CREATE INDEX entries_erased_idx ON entries(erased)");
        db.execSQL("CREATE INDEX entries_nuuid_idx ON entries(nuuid)");
        db.execSQL("CREATE TABLE meta (updated DATETIME DEFAULT CURRENT_TIMESTAMP)");
        // A zero time makes the first sync's catalog time newer than what is stored.
        db.execSQL("INSERT INTO meta(updated) VALUES(0)");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldV, int newV) {
        // A downgrade rebuilds the schema the same way an upgrade does, rather than failing.
        onUpgrade(db, oldV, newV);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        db.execSQL("DROP TABLE IF EXISTS entries");
        db.execSQL("DROP TABLE IF EXISTS meta");
        onCreate(db);
    }
}
