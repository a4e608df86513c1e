/*
 * Shows one reminder's details as label/value rows. ServiceInfoFragment finds the reminder by the
 * entity key, lists its display details and the pickup date linked to it, then refreshes the list.
 */
package app.ui.diagnostics;

import android.content.Context;
import android.util.Pair;

import app.agenda.model.ContentCatalog;
import app.base.BaseApplication;
import app.model.pickup.Pickup;
import app.navigation.ContentDetailFragment;
import app.reminder.core.ReminderEntry;
import app.reminder.core.ReminderJobs;
import app.ui.fragment.base.BaseMenuFragment;
import app.ui.fragment.base.DetailListFragment;

import java.util.List;

public final class DiagnosticsFragment extends ContentDetailFragment {

    @Override
    protected BaseMenuFragment getContent() {
        return new ServiceInfoFragment();
    }

    public static class ServiceInfoFragment extends DetailListFragment {

        /**
         * Rows come from the reminder's detailed display form (toDisplay with true). A pickup row
         * follows only when the uuid yields an nuuid, and a blank row always ends the block.
         */
        private void addDetailRows(Context context, ReminderEntry reminder) {
            List<Pair<String, String>> rows = reminder.toDisplay(context, true).details;
            for (final Pair<String, String> row : rows) {
                addDetailRow(row.first, row.second);
            }
            String nuuid = ReminderEntry.extractNuuid(reminder.getUuid());
            if (nuuid != null) {
                ContentCatalog catalog = BaseApplication.from(context).getComponent().getDataset();
                Pickup pickup = catalog.getDate(nuuid);
                // Kept when the catalog has no date for the nuuid; otherwise it is replaced by
                // category, location and date on three lines.
                String dateInfo = "nicht gefunden";
                if (pickup != null) {
                    dateInfo = pickup.getCategory().getName() + "\n" + pickup.getLocation().getDisplayName() +
                            "\n" + pickup.getFormattedDate();
                }
                addDetailRow("Zugehöriger Abholtermin", dateInfo);
            }
            addDetailRow("", "");
        }

        @Override
        protected void fillItems(String entityKey) {
            Context context = getContext();
            // The entity key is matched against the stored reminders by ReminderJobs.findReminder.
            ReminderEntry reminder = ReminderJobs.findReminder(entityKey, context);
            addDetailRows(context, reminder);
            refreshDetails();
        }
    }
}
