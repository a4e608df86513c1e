/*
 * Thin read wrapper that opens a ReminderDatabase with flag true. Callers must call close when
 * done, as ReminderJobs does in finally.
 */
package app.reminder.core;

import android.content.Context;

import java.util.List;

final class ReminderQuery {
  private final ReminderDatabase store;

  ReminderQuery(Context context) throws RecordException {
    this.store = new ReminderDatabase(context, true);
  }

  void close() {
    this.store.close();
  }

  List<ReminderEntry> loadAll() throws RecordException {
    return this.store.loadAll();
  }

  public ReminderEntry findByKey(String key) throws RecordException {
    return this.store.findByNuuid(key);
  }
}
