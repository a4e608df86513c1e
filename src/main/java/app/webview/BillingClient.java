/*
 * Adds logout and licenses actions to the options menu of a detail activity and handles their
 * selection. Logout goes to AuthFlow with a confirmation, and licenses opens the open-source
 * licenses screen with a localized title. When the activity stops while finishing, it asks
 * ReminderJobs for an update.
 */
package app.webview;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import app.config.AuthFlow;
import app.navigation.DetailActivity;
import app.reminder.core.ReminderJobs;
import app.resources2.Drawables;
import app.resources2.Strings;
import app.ui.widget.ViewUtils;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

public abstract class BillingClient extends DetailActivity {
    /**
     * The ids are generated once per class load and shared by all instances, so a selection is
     * matched by comparing against these fields.
     */
    private static final int logoutMenuId = ViewUtils.newViewId("settings menu item logout");
    private static final int licensesMenuId = ViewUtils.newViewId("menu item licenses");

    protected void openLicenses() {
        OssLicensesMenuActivity.setActivityTitle(getString(Strings.licenses));

        Intent intent = new Intent(this, OssLicensesMenuActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The order values 101 and 100003 place logout ahead of licenses in this menu.
        MenuItem logout = menu.add(Menu.NONE, logoutMenuId, 101, Strings.logout);
        logout.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        logout.setIcon(Drawables.logoutIcon);

        MenuItem item = menu.add(Menu.NONE, licensesMenuId, 100003, Strings.licenses);
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        item.setIcon(Drawables.licensesIcon);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        if (menuId == logoutMenuId) {
            AuthFlow.logoutWithConfirmation(this, true);
            return true;
        }
        else if (menuId == licensesMenuId) {
            // Not consumed here: after licenses opens, the result of the superclass handling is
            // returned.
            openLicenses();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only a finishing activity triggers the update, not one that merely goes to the
        // background.
        if (isFinishing()) {
            ReminderJobs.requestUpdate(this, false);
        }
    }
}
