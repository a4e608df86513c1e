/*
 * Immutable snapshot of one reminder row, read from the cursor's current position by column name.
 * reader adapts it to ReminderDatabase.CursorMapper so store queries can build records row by row.
 */
package app.reminder.core;

import android.database.Cursor;

class ReminderRecord {
  private final int id;
  private final String uuid;
  private final String message;
  private final long trigger;
  private final long created;

  /**
   * A missing column makes getColumnIndexOrThrow throw IllegalArgumentException. That is rethrown
   * as RecordException, keeping only its message.
   */
  ReminderRecord(Cursor cursor) throws RecordException {
    try {
      this.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
      this.uuid = cursor.getString(cursor.getColumnIndexOrThrow("nuuid"));
      this.message = cursor.getString(cursor.getColumnIndexOrThrow("message"));
      this.trigger = cursor.getLong(cursor.getColumnIndexOrThrow("trigger"));
      this.created = cursor.getLong(cursor.getColumnIndexOrThrow("created"));
    }
    catch (IllegalArgumentException ex) {
      throw new RecordException(ex);
    }
  }

  /**
   * Returns a new mapper on each call; the mapper holds no state.
   */
  static ReminderDatabase.CursorMapper<ReminderRecord> reader() {
    return new ReminderDatabase.CursorMapper<ReminderRecord>() {
      @Override
      public ReminderRecord map(Cursor cursor) throws RecordException {
        return new ReminderRecord(
                cursor);
      }
    };
  }

  public long getCreated() {
    return this.created;
  }

  public int getId() {
    return this.id;
  }

  public String getMessage() {
    return this.message;
  }

  public String getUuid() {
    return this.uuid;
  }

  public long getTrigger() {
    return this.trigger;
  }
}
