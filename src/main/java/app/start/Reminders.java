package app.start;

import app.ui.diagnostics.BaseDiagnosticsFragment;
import app.ui.diagnostics.SettingsPanel;

/**
 * The list of reminders; a reminder's detail opens in {@link ReminderDetail}.
 */
public class Reminders extends SettingsPanel {

    @Override
    protected Class<? extends BaseDiagnosticsFragment> getServiceFragmentClass() {
        return ReminderDetail.class;
    }
}
