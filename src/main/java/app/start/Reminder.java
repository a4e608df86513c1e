package app.start;

import app.reminder.core.ReminderService;

/**
 * The reminder service.
 */
public class Reminder extends ReminderService {
}
