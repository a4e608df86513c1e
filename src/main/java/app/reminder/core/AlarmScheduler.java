package app.reminder.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.base.BaseApplication;
import app.support.EventLog;

public class AlarmScheduler {
    static void cancel(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(buildPendingIntent(context));
    }

    private static Intent buildIntent(Context context) {
        String action = context.getPackageName() + ".alarm";
        Class<?> receiverClass = BaseApplication.from(context).getModuleConfig().getServiceClass();
        return new Intent(action, null, context, receiverClass);
    }

    private static PendingIntent buildPendingIntent(Context context) {
        // cancel() only matches this alarm because it uses the same request code 100 and the same
        // intent from buildIntent. FLAG_UPDATE_CURRENT makes rescheduling replace the one pending
        // alarm.
        return PendingIntent.getBroadcast(context, 100, buildIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void schedule(Context context, long when) {
        PendingIntent pendingIntent = buildPendingIntent(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // With RTC_WAKEUP, when is wall-clock milliseconds. From API 23 the alarm also fires in
        // Doze idle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, when, pendingIntent);
        }
        EventLog.recordEvent(context, EventLog.EventKind.ALARM_RESET);
        EventLog.recordEventTime(context, EventLog.EventKind.NEXT_ALARM_EXPECTED, when);
    }
}
