package app.start;

import app.reminder.core.ReminderJobService;

/**
 * Runs the reminder and data jobs.
 */
public class Jobs extends ReminderJobService {
}
