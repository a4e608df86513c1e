/*
 * Write side of the reminder store, opened with flag false. needsUpdate resyncs the schedule from
 * the dataset, processDueRecords shows due reminders and marks them delivered, and nextAlarmAfter
 * finds the next alarm time. The static helpers post plain debug notifications. Callers must call
 * close, as ReminderRunner does in finally.
 */
package app.reminder.core;

import android.content.Context;

import app.agenda.model.ContentCatalog;
import app.base.BaseApplication;
import app.config.Notifications;
import app.resources2.Strings;
import app.support.EventLog;

import java.util.List;

final class ReminderScheduler {
  private final ReminderDatabase store;

  ReminderScheduler(Context context) throws RecordException {
    this.store = new ReminderDatabase(context, false);
  }

  /**
   * Checks run in order: a trigger before creation gives NOT_CREATED, one between the last
   * shutdown and reboot gives DEVICE_OFF, and one before the last recovery gives SERVICE_FAILURE.
   * Anything else is UNSPECFIED.
   */
  private ReminderEntry.MissedReason classify(Context context, ReminderRecord entry) {
    long trigger = entry.getTrigger();
    if (trigger < entry.getCreated()) {
      return ReminderEntry.MissedReason.NOT_CREATED;
    }

    if (trigger > EventLog.getEventTime(context, EventLog.EventKind.DEVICE_SHUTDOWN)
        && trigger < EventLog.getEventTime(context, EventLog.EventKind.DEVICE_REBOOT)) {
      return ReminderEntry.MissedReason.DEVICE_OFF;
    }

    long pulledAhead = EventLog.getEventTime(context, EventLog.EventKind.SERVICE_CYCLE_RECOVERY);
    boolean hasOverridden = (trigger < pulledAhead);

    return hasOverridden ? ReminderEntry.MissedReason.SERVICE_FAILURE : ReminderEntry.MissedReason.UNSPECFIED;
  }

  static void notify(Context context, int id, String message) {
    Notifications.showSimple(context, id, BaseApplication.from(context).getAppLabel(), message, true);
  }

  static void notifyDetailed(Context context, int id, String message, String value) {
    String text = message + " (" + value + ")";

    notify(context, id, text);
  }

  private void showNotification(Context context, ReminderRecord entry, boolean isLate) {
    String title = BaseApplication.from(context).getAppLabel() + " " + context.getString(Strings.reminderTitleSuffix);
    String message = entry.getMessage();
    String text = isLate ? (context.getString(Strings.lateReminderPrefix) + " " + message) : message;
    String nuuid = ReminderEntry.extractNuuid(entry.getUuid());

    Notifications.showWithLink(context, entry.getId(), title, text, nuuid);
  }

  void close() {
    this.store.close();
  }

  /**
   * Returns -1 when no record is due after afterTime or the next one is not before beforeTime.
   */
  long nextAlarmAfter(Context context, long afterTime, long beforeTime) throws RecordException {
    ReminderRecord entry = this.store.findNextDue(context, afterTime);

    return (entry != null) && (entry.getTrigger() < beforeTime) ? entry.getTrigger() : -1L;
  }

  /**
   * Late means over 6 h old, expired means over 48 h old. A reminder 7 h old is shown with the
   * late prefix and classified. One 50 h old is not shown and is marked expired. Every loaded
   * record is marked delivered, and the result is true whenever any notification was shown.
   */
  boolean processDueRecords(Context context, long nextLoadStart, String deliveredBy) throws RecordException {
    long now = System.currentTimeMillis();
    long lateLimit = now - 21600000L;
    long expiredLimit = now - 172800000L;

    List<ReminderRecord> entries = this.store.loadDue(context, nextLoadStart);

    if (entries == null) {
      return false;
    }

    boolean anyMissed = false;

    for (ReminderRecord entry : entries) {
      long trigger = entry.getTrigger();
      boolean isExpired = (trigger < expiredLimit);
      String missedReason = null;

      if (!isExpired) {
        boolean isLate = (trigger < lateLimit);

        showNotification(context, entry, isLate);

        if (isLate) {
          missedReason = classify(context, entry).code;
        }

        anyMissed = true;
      }

      this.store.markDelivered(entry, now, deliveredBy, isExpired, missedReason);
    }

    return anyMissed;
  }

  /**
   * Resyncs when the dataset's change time differs from the stored one, when none is stored (0),
   * or when the caller reports a modified datasource. A null dataset always gives false.
   */
  boolean needsUpdate(ContentCatalog dataset, boolean isUpdated) throws RecordException {
    boolean isChanged = false;

    if (dataset != null) {
      long change = dataset.getLastChanged().getTime();
      long lastUpdated = this.store.getLastUpdated();
      boolean updateRequired = (lastUpdated != change || lastUpdated == 0L);

      if (updateRequired || isUpdated) {
        isChanged = this.store.syncSchedule(dataset);
      }
    }

    return isChanged;
  }
}
