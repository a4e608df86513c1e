/*
 * Static entry points for reminders. The loaders open a short-lived ReminderQuery, close it in
 * finally, and log any RecordException. The schedulers queue a ReminderJobService job for a
 * JobTrigger, whose code travels through the job extras and is read back by fromCode.
 */
package app.reminder.core;

import android.content.Context;

import app.support.Logger;

import java.util.List;

public final class ReminderJobs {
  /**
   * Returns null, not an empty list, when opening or loading throws.
   */
  public static List<ReminderEntry> loadAllReminders(Context context) {
    List<ReminderEntry> result = null;
    ReminderQuery query = null;
    try {
      query = new ReminderQuery(context);
      result = query.loadAll();
    }
    catch (RecordException ex) {
      Logger.logThrowable(ex);
    }
    finally {
      if (query != null) {
        query.close();
      }
    }

    return result;
  }

  /**
   * Returns null both when no entry matches and when the lookup fails.
   */
  public static ReminderEntry findReminder(String nuuid, Context context) {
    ReminderEntry entry = null;
    ReminderQuery query = null;
    try {
      query = new ReminderQuery(context);
      entry = query.findByKey(nuuid);
    }
    catch (RecordException ex) {
      Logger.logThrowable(ex);
    }
    finally {
      if (query != null) {
        query.close();
      }
    }

    return entry;
  }

  public static void scheduleJob(Context context, JobTrigger trigger) {
    ReminderJobService.schedule(context, trigger);
  }

  /**
   * A forced update becomes the renew trigger, which ReminderRunner treats as a renewing
   * datasource update.
   */
  public static void requestUpdate(Context context, boolean isForceUpdate) {
    JobTrigger trigger = isForceUpdate ? JobTrigger.UPDATE_DATASOURCE_RENEW : JobTrigger.UPDATE_DATASOURCE;

    scheduleJob(context, trigger);
  }

  /**
   * code is the value stored in job extras. priority is added to the job id base, so each constant
   * needs a distinct value. allowedInBackground turns on ReminderRunner's crash check.
   */
  public enum JobTrigger {
    BOOT("BOOT", "reboot", true, 10),
    ALARM("ALRM", "alarm", true, 20),
    PACKAGE_UPGRADE("UPGR", "app upgrade", true, 30),
    DEVICE_TIME_RESET("TIME", "time reset", true, 40),
    APPLICATION_LAUNCH("LNCH", "launch", false, 50),
    RESET_REMINDER("RERE", "reminder reset", false, 60),
    UPDATE_DATASOURCE("UPDS", "datasource update", false, 70),
    UPDATE_DATASOURCE_RENEW("UPDR", "datasource update renew", false, 80),
    INIT_DATASOURCE("INDS", "datasource init", false, 90),
    CLEAR_DATASOURCE("CLDS", "datasource clear", false, 100),
    DEVICE_EVENT("DEEV", "device event", true, 110),
    SUPERVISOR("SPVR", "supervisor", true, 120),
    DEFAULT("DFLT", "default", true, 130);

    public final String code;
    public final String label;
    public final boolean allowedInBackground;
    public final int priority;

    JobTrigger(String code, String label, boolean allowedInBackground, int priority) {
      this.code = code;
      this.label = label;
      this.allowedInBackground = allowedInBackground;
      this.priority = priority;
    }

    /**
     * Linear scan over all constants; any code without a match, including null, falls back to
     * DEFAULT.
     */
    public static JobTrigger fromCode(String code) {
      for (JobTrigger trigger : values()) {
        if (trigger.code.equals(code)) {
          return trigger;
        }
      }
      return DEFAULT;
    }
  }
}
