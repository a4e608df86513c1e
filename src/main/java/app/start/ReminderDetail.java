package app.start;

import app.ui.diagnostics.BaseDiagnosticsFragment;

/**
 * Hosts the detail of a reminder.
 */
public class ReminderDetail extends BaseDiagnosticsFragment {
}
