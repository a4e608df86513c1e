package app.start;

import app.reminder.receiver.SystemEventReceiver;

/**
 * Receives boot, time and package events.
 */
public class SystemEvents extends SystemEventReceiver {
}
