/*
 * Turns system broadcasts into reminder jobs. resolveTrigger records an event for each known
 * action and picks a trigger, and onReceive schedules a job only when a trigger was chosen.
 */
package app.reminder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.reminder.core.ReminderJobs;
import app.support.EventLog;
import app.support.Logger;

public abstract class SystemEventReceiver extends BroadcastReceiver {
    /**
     * Time, date or timezone changes give DEVICE_TIME_RESET, and the boot variants give BOOT.
     * Airplane mode and shutdown are only logged, and any unlisted action gives DEVICE_EVENT.
     */
    private ReminderJobs.JobTrigger resolveTrigger(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.logWarning("Intent Received: " + action);
        switch (action) {
            case "android.intent.action.TIMEZONE_CHANGED":
            case "android.intent.action.TIME_SET":
            case "android.intent.action.DATE_CHANGED":
                EventLog.recordEvent(context, EventLog.EventKind.TIME_CHANGED);
                return ReminderJobs.JobTrigger.DEVICE_TIME_RESET;
            case "android.intent.action.AIRPLANE_MODE":
                // A true "state" extra logs enabled; false or a missing extra logs disabled.
                EventLog.recordEvent(context, intent.getBooleanExtra("state", false) ? EventLog.EventKind.AIRPLANE_MODE_ENABLED : EventLog.EventKind.AIRPLANE_MODE_DISABLED);
                return null;
            case "android.intent.action.QUICKBOOT_POWERON":
            case "com.htc.intent.action.QUICKBOOT_POWERON":
            case "android.intent.action.BOOT_COMPLETED":
                EventLog.recordEvent(context, EventLog.EventKind.DEVICE_REBOOT);
                return ReminderJobs.JobTrigger.BOOT;
            case "android.intent.action.PACKAGE_REPLACED":
                String dataString = intent.getDataString();
                // Updates of other packages are ignored: the data string, such as "package:"
                // followed by a name, must contain this app's package name.
                if (dataString == null || !dataString.contains(context.getApplicationContext().getPackageName())) {
                    return null;
                }
                EventLog.recordEvent(context, EventLog.EventKind.PACKAGE_UPGRADED);
                return ReminderJobs.JobTrigger.PACKAGE_UPGRADE;
            case "android.intent.action.QUICKBOOT_POWEROFF":
            case "com.htc.intent.action.QUICKBOOT_POWEROFF":
            case "android.intent.action.ACTION_SHUTDOWN":
                EventLog.recordEvent(context, EventLog.EventKind.DEVICE_SHUTDOWN);
                return null;
        }
        return ReminderJobs.JobTrigger.DEVICE_EVENT;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ReminderJobs.JobTrigger trigger = resolveTrigger(context, intent);
        // Null means the event was only logged and no job runs.
        if (trigger != null) {
            ReminderJobs.scheduleJob(context, trigger);
        }
    }
}
