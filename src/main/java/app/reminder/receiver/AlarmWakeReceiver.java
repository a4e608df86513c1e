/*
 * Each broadcast holds a partial wake lock, limited to 6000 through WakeLockHelper, while it
 * records ALARM_RECEIVED and schedules a job with the ALARM trigger.
 */
package app.reminder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.reminder.core.ReminderJobs;
import app.power.WakeLockHelper;
import app.support.EventLog;

public abstract class AlarmWakeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WakeLockHelper.runWithPartialWakeLock(context, 6000, "ReminderEventWakeLock", new Runnable() {
            @Override
            public void run() {
                EventLog.recordEvent(context, EventLog.EventKind.ALARM_RECEIVED);
                ReminderJobs.scheduleJob(context, ReminderJobs.JobTrigger.ALARM);
            }
        });
    }
}
