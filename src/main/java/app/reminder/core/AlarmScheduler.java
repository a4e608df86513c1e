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
        ((AlarmManager) context.getSystemService("alarm")).cancel(buildPendingIntent(context));
    }

    private static Intent buildIntent(Context context) {
        String str = context.getPackageName() + ".alarm";
        Class<?> receiverClass = BaseApplication.from(context).getModuleConfig().getServiceClass();
        return new Intent(str, null, context, receiverClass);
    }

    private static PendingIntent buildPendingIntent(Context context) {
        // cancel() only matches this alarm because it uses the same request code 100 and the same
        // intent from buildIntent. Flag 134217728 is FLAG_UPDATE_CURRENT, so rescheduling replaces
        // the one pending alarm.
        return PendingIntent.getBroadcast(context, 100, buildIntent(context), 134217728);
    }

    public static void schedule(Context context, long when) {
        PendingIntent pendingIntent = buildPendingIntent(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        // Type 0 is RTC_WAKEUP, so when is wall-clock milliseconds. From API 23 the alarm also
        // fires in Doze idle.
        if (Build.VERSION.SDK_INT >= 23) {
            alarmManager.setExactAndAllowWhileIdle(0, when, pendingIntent);
        } else {
            alarmManager.setExact(0, when, pendingIntent);
        }
        EventLog.recordEvent(context, EventLog.EventKind.ALARM_RESET);
        EventLog.recordEventTime(context, EventLog.EventKind.NEXT_ALARM_EXPECTED, when);
    }
}
