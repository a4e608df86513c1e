/*
 * Runs one reminder cycle per trigger. onTrigger drops frequent supervisor calls, then runs the
 * cycle under a partial wake lock. The cycle detects a crashed earlier run by comparing the begin
 * and end run ids in EventLog, then calls runReminders in restricted or normal mode. runReminders
 * either clears everything, or optionally updates the datasource, then resyncs the schedule,
 * delivers due reminders and arms the next alarm. It ends by writing a summary row through logRun.
 */
package app.reminder.core;

import android.app.Service;
import android.os.SystemClock;
import android.text.TextUtils;

import app.agenda.model.ContentCatalog;
import app.base.BaseApplication;
import app.config.ConfigManager;
import app.power.WakeLockHelper;
import app.support.BroadcastAction;
import app.support.DeviceInfo;
import app.support.EventDatabase;
import app.support.EventLog;
import app.support.Logger;
import app.util.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class ReminderRunner {
  private final Service service;
  /**
   * Random per-instance tag written as "UU=" in every run log.
   */
  private final long instanceId = Math.abs(UUID.randomUUID().toString().hashCode());
  /**
   * Decremented for each debug notification, so successive ones get ids -1, -2, ... and do not
   * replace each other.
   */
  private int runCounter = -1;
  /**
   * Uptime of the last accepted supervisor run; starts at 0.
   */
  private long lastSupervisorRun;

  ReminderRunner(Service service) {
    this.service = service;
  }

  // Wall-clock time of the next full four-hour interval counted from boot.
  private long nextPeriodStart() {
    // Example: 5 h after boot, ceil(18,000,000 / 14,400,000) = 2, giving boot + 8 h, three hours
    // from now. Exactly on a boundary, it returns the current time.
    long realTime = SystemClock.elapsedRealtime();
    long bootTime = System.currentTimeMillis() - realTime;

    return bootTime + 14400000L *
            (long)Math.ceil((double)realTime / 1.44E7D);
  }

  private BaseApplication getApp() {
    return (BaseApplication)this.service.getApplication();
  }

  private boolean isCheckDue() {
    ConfigManager content = getApp().getComponent();
    long nextCheck = content.getNextCheck();

    return (nextCheck <= System.currentTimeMillis());
  }

  /**
   * Builds rows such as "TT=ALRM;UU=123;UDS;NCP=...", joining trigger code, instance tag and the
   * collected markers.
   */
  private void logRun(long startTime, ReminderJobs.JobTrigger trigger, List<String> data) {
    List<String> info = new ArrayList<>();
    info.add("TT=" + trigger.code);
    info.add("UU=" + this.instanceId);
    info.addAll(data);

    String log = TextUtils.join(";", info);
    EventDatabase.saveEntry(this.service, EventDatabase.LogType.SERVICE_RUN, startTime, log, 100);
  }

  /**
   * nextExpected only feeds the debug text and is above 0 when this run comes before the expected
   * alarm. restricted skips every datasource update.
   */
  private void runReminders(ReminderJobs.JobTrigger trigger, long nextExpected, boolean restricted, long now) {
    if (BaseApplication.isInternalBuild()) {
      if (DeviceInfo.isDebugNotificationEnabled()) {
        String addInfo = trigger.label;
        if (nextExpected > 0L) {
          addInfo = addInfo + " / vorgezogen von: " + DateUtils.formatDateTime(this.service, nextExpected);
        }

        ReminderScheduler.notifyDetailed(this.service, this.runCounter--, "DBG: Hintergrundaktivität", addInfo);
      }

      Logger.logInfo("SVC RUN #################################### " + trigger.name());
    }

    // The clear path returns early, so it resets config, wipes the database and cancels alarms but
    // writes no run log.
    boolean isClearRun = (trigger == ReminderJobs.JobTrigger.CLEAR_DATASOURCE);
    if (isClearRun) {
      ConfigManager.Result result = BaseApplication.from(this.service).getComponent().reset(this.service);
      boolean success = ReminderDatabase.wipeDatabase(this.service);
      Logger.logInfo(success ? "DB CLEAR COMPLETE" : "DB CLEAR FAILED");

      BroadcastAction.REMINDER_RESET.send(this.service);
      BroadcastAction.DATASOURCE_INIT_COMPLETED.sendMessage(this.service, result);
      AlarmScheduler.cancel(this.service);

      return;
    }

    List<String> info = new ArrayList<>();
    boolean modified = false;

    // Restricted runs only mark "DSUR"; modified stays false, so the schedule resyncs only if the
    // dataset itself changed.
    if (restricted) {
      info.add("DSUR");
    }
    else {
      boolean updateInit = (trigger == ReminderJobs.JobTrigger.INIT_DATASOURCE);
      // The flags nest: INIT implies renew, and renew implies a normal update.
      boolean updateRenew = updateInit ||
              trigger == ReminderJobs.JobTrigger.UPDATE_DATASOURCE_RENEW ||
              trigger == ReminderJobs.JobTrigger.PACKAGE_UPGRADE;
      boolean updateNormal = updateRenew || trigger == ReminderJobs.JobTrigger.UPDATE_DATASOURCE;

      if (updateNormal) {
        info.add("UDS");
      }

      ConfigManager content = getApp().getComponent();
      long nextCheck = content.getNextCheck();
      info.add("NCP=" + nextCheck + "(" + DateUtils.formatDateTime(this.service, nextCheck) + ")");

      // Other triggers update only when the check time has passed and the expected reminder alarm
      // differs from now by more than 600 ms. For example, now 10,000 and expected 9,000 differ by
      // 1,000, so an update runs.
      if (!updateNormal && isCheckDue()) {
        EventLog.EventKind alarmKind = EventLog.EventKind.NEXT_REMINDER_ALARM_EXPECTED;
        long nextExpectedAlarm = EventLog.getEventTime(this.service, alarmKind);

        boolean alarmLate = (Math.abs(now - nextExpectedAlarm) > 600L);
        updateNormal = updateNormal || alarmLate;
      }

      if (updateNormal) {
        // isForced is always false from here.
        modified = updateDatasource(info, updateInit, updateRenew, false);

        long nextCheckAfterUpdate = content.getNextCheck();
        info.add("NCA=" + nextCheckAfterUpdate + "(" + DateUtils.formatDateTime(this.service, nextCheckAfterUpdate) + ")");

        if (modified) {
          info.add("DSC");
        }
      }
    }

    if (DeviceInfo.areRemindersSupported()) {
      ReminderScheduler scheduler = null;
      boolean errorStatus = false;
      boolean updated = false;

      try {
        ContentCatalog dataset = getApp().getComponent().getDataset();
        scheduler = new ReminderScheduler(this.service);

        updated = scheduler.needsUpdate(dataset, modified);
        // Due records up to five minutes ahead are delivered in this run.
        long nextLoadStart = now + 300000L;
        boolean anyMissed = scheduler.processDueRecords(this.service, nextLoadStart, trigger.code);
        if (anyMissed) {
          info.add("ALTR");
        }

        // The alarm is set for the next reminder before the period end, or else for the period end
        // itself. Only a real reminder time is recorded as the expected reminder alarm.
        long nextCheckEnd = nextPeriodStart();
        long nextAlarm = scheduler.nextAlarmAfter(this.service, now, nextCheckEnd);

        if (nextAlarm > 0L) {
          EventLog.recordEventTime(this.service, EventLog.EventKind.NEXT_REMINDER_ALARM_EXPECTED, nextAlarm);
        }
        else {
          nextAlarm = nextCheckEnd;
        }

        AlarmScheduler.schedule(this.service, nextAlarm);
      }
      catch (RecordException ex) {
        errorStatus = true;
        Logger.logThrowable(ex);
      }
      finally {
        if (scheduler != null) {
          scheduler.close();
        }

        if (errorStatus) {
          Logger.logWarning("DB UPDATE COMPLETE (error)");
        }
        else {
          Logger.logInfo("DB UPDATE COMPLETE (no error)");
        }

        // In finally, so a resync that already happened is still broadcast if a later step fails.
        if (updated) {
          BroadcastAction.REMINDER_RESET.send(this.service);
        }
      }
    }

    logRun(now, trigger, info);
  }

  /**
   * Sends triggered and completed broadcasts around the update, plus init-completed for INIT. A
   * retryable result adds "SER". It returns true only for SUCCESS_MODIFIED.
   */
  private boolean updateDatasource(List<String> info, boolean updateInit, boolean updateRenew, boolean isForced) {
    BroadcastAction.DATASOURCE_UPDATE_TRIGGERED.send(this.service);

    ConfigManager.Result result = getApp().getComponent().update(this.service, updateRenew, isForced);
    BroadcastAction.DATASOURCE_UPDATE_COMPLETED.sendMessage(this.service, result);

    if (updateInit) {
      BroadcastAction.DATASOURCE_INIT_COMPLETED.sendMessage(this.service, result);
    }

    if (result.retryable) {
      info.add("SER");
    }

    switch (result.status) {
      case SUCCESS_MODIFIED:
        return true;
    }
    return false;
  }

  void onTrigger(final ReminderJobs.JobTrigger trigger) {
    final Runnable callback = new Runnable() {
      @Override
      public void run() {
        long now = System.currentTimeMillis();
        boolean isCrashError = false;
        // Crash detection applies only to background-allowed triggers. A begin id without a
        // matching end id means the last normal run never finished. The crash is recorded once per
        // id, and the run is restricted if that run began under an hour ago.
        if (trigger != null && trigger.allowedInBackground) {
          String currentId = EventLog.getEventMeta(ReminderRunner.this.service, EventLog.EventKind.SERVICE_CYCLE_RUN_WORKLOAD_BEGIN);
          String lastId = EventLog.getEventMeta(ReminderRunner.this.service, EventLog.EventKind.SERVICE_CYCLE_RUN_WORKLOAD_END);

          boolean hasCrashed = (currentId != null && !currentId.equals(lastId));
          if (hasCrashed) {
            String crashId = EventLog.getEventMeta(ReminderRunner.this.service, EventLog.EventKind.SERVICE_CYCLE_CRASH_DETECTED);
            if (crashId == null || !crashId.equals(currentId)) {
              EventLog.recordEventWithMeta(ReminderRunner.this.service, EventLog.EventKind.SERVICE_CYCLE_CRASH_DETECTED, currentId);
            }

            long previousStart = EventLog.getEventTime(ReminderRunner.this.service, EventLog.EventKind.SERVICE_CYCLE_RUN_WORKLOAD_BEGIN);
            boolean tooRecent = now > previousStart && now - previousStart < 3600000L;
            if (tooRecent) {
              isCrashError = true;
              Logger.logWarning("last run crashed, restricting background event: " + trigger.label);
            }
          }
        }

        long lastRun = EventLog.getEventTime(ReminderRunner.this.service, EventLog.EventKind.SERVICE_CYCLE_RUN);

        if (trigger == ReminderJobs.JobTrigger.DEVICE_EVENT) {
          // A device event within 3 s after the last completed cycle counts as a duplicate and is
          // dropped.
          boolean tooRecent = now > lastRun && now - lastRun < 3000L;
          if (tooRecent) {
            Logger.logWarning("ignoring duplicate device event: " + trigger.label);

            return;
          }
        }
        else if (trigger == ReminderJobs.JobTrigger.DEVICE_TIME_RESET) {
          // A time reset always runs restricted, skipping datasource updates.
          isCrashError = true;
        }

        long nextAlarmExpected = EventLog.getEventTime(ReminderRunner.this.service, EventLog.EventKind.NEXT_ALARM_EXPECTED);
        long lastCycle = nextAlarmExpected;

        // When now has passed the expected alarm, a recovery event is stored, and classify later
        // uses it to label missed reminders.
        boolean serviceRecovery = (now > lastCycle);
        if (serviceRecovery) {
          EventLog.recordEvent(ReminderRunner.this.service, EventLog.EventKind.SERVICE_CYCLE_RECOVERY);
        }

        // lastCycle becomes 0 once the expected time is reached, so nextExpected is above 0 only
        // for runs ahead of it.
        if (now >= lastCycle) {
          lastCycle = 0L;
        }
        // Restricted runs write no begin or end ids, so a crash during them is not detected later.
        if (isCrashError) {
          ReminderRunner.this.runReminders(trigger, lastCycle, true, now);
        }
        else {
          String currentId = UUID.randomUUID().toString();

          EventLog.recordEventWithMeta(ReminderRunner.this.service, EventLog.EventKind.SERVICE_CYCLE_RUN_WORKLOAD_BEGIN, currentId);
          ReminderRunner.this.runReminders(trigger, lastCycle, false, now);
          EventLog.recordEventWithMeta(ReminderRunner.this.service, EventLog.EventKind.SERVICE_CYCLE_RUN_WORKLOAD_END, currentId);
        }

        String triggerInfo = trigger.label + " (" + trigger.code + ")";
        // This time is what the device-event duplicate check compares against.
        EventLog.recordEventWithMeta(ReminderRunner.this.service, EventLog.EventKind.SERVICE_CYCLE_RUN, triggerInfo);
      }
    };
    // Throttled on uptime to one supervisor run per four hours. Because lastSupervisorRun starts
    // at 0, the first supervisor call within four hours of boot is also skipped.
    if (trigger == ReminderJobs.JobTrigger.SUPERVISOR) {
      long previousInvocation = this.lastSupervisorRun;
      long invocation = SystemClock.elapsedRealtime();
      long deltaInvocation = (invocation - previousInvocation);

      boolean ranRecently = (deltaInvocation < 14400000L);
      if (ranRecently) {
        long now = System.currentTimeMillis();
        List<String> info = new ArrayList<>();
        info.add("SKIP");

        logRun(now, trigger, info);
        Logger.logWarning("ignoring frequent supervisor event: " + trigger.label);

        return;
      }
      // Only an accepted call counts, so the next one is measured from the last accepted run.
      this.lastSupervisorRun = invocation;
    }

    // The wake lock is held until the callback finishes, so the device cannot sleep during the
    // cycle.
    WakeLockHelper.runWithPartialWakeLockUntilDone(this.service, "ReminderServiceOnThreadRun", callback);
  }
}
