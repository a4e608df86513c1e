package app.start;

import app.reminder.receiver.AlarmWakeReceiver;

/**
 * Receives the reminder alarms.
 */
public class Alarm extends AlarmWakeReceiver {
}
