/*
 * Master/detail screen for reminders. ReminderListFragment is the master list, and picking a
 * reminder opens DiagnosticsFragment in the activity class a subclass supplies, keyed by the
 * reminder's uuid. A services action in the options menu opens StatusFragment instead. Subclasses
 * only have to provide getServiceFragmentClass.
 */
package app.ui.diagnostics;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.base.BaseApplication;
import app.navigation.BaseFragment;
import app.navigation.ContentActivity;
import app.navigation.ContentPresenter;
import app.navigation.Destination;
import app.navigation.DetailActivity;
import app.navigation.NavigableActivity;
import app.reminder.core.ReminderEntry;
import app.resources2.Drawables;
import app.resources2.Strings;
import app.ui.widget.ViewUtils;

/**
 * Lists the known reminders and offers a menu item that opens the service status page.
 */
public abstract class SettingsPanel extends ContentActivity<ReminderEntry> {

    /**
     * Static, so it is computed once when the class loads and shared by every instance for the id
     * check in onOptionsItemSelected.
     */
    private static final int MENU_ITEM_SERVICES_ID = ViewUtils.newViewId("menu item services");

    @Override
    protected Class<ReminderEntry> getItemClass() {
        return ReminderEntry.class;
    }

    /**
     * Activity class that hosts a reminder's detail page built in createDetailSpec.
     */
    protected abstract Class<? extends BaseDiagnosticsFragment> getServiceFragmentClass();

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        setTitle(Strings.reminders_title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Order 100 in the menu; it shows in the action bar only when there is room, otherwise in
        // the overflow.
        MenuItem servicesItem = menu.add(Menu.NONE, MENU_ITEM_SERVICES_ID, 100, Strings.services);
        servicesItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        servicesItem.setIcon(Drawables.ic_services);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The title is read for every selected item, before the id check, and captured by the
        // destination below.
        final String title = getString(Strings.service_status);
        if (item.getItemId() == MENU_ITEM_SERVICES_ID) {
            // The status page opens in the module's status activity class, not in
            // getServiceFragmentClass(), with the default navigation mode.
            startDestination(NavigableActivity.TransitionMode.DEFAULT, null, new Destination() {
                @Override
                public Class<? extends DetailActivity> getActivityClass() {
                    return BaseApplication.from(SettingsPanel.this).getModuleConfig().getBadgeClass();
                }

                @Override
                public Class<? extends BaseFragment> getFragmentClass() {
                    return StatusFragment.class;
                }

                @Override
                public String getTitle() {
                    return title;
                }
            });
            return true;
        }
        // Any other item is left to ContentActivity.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Destination createDetailSpec(ReminderEntry item) {
        // Values are captured once here, so the destination keeps the class, title and uuid in
        // effect when the item was picked.
        final Class<? extends BaseDiagnosticsFragment> activityClass = getServiceFragmentClass();
        final String title = getString(Strings.reminder_details);
        final String key = item.getUuid();
        return new Destination() {
            @Override
            public Class<? extends DetailActivity> getActivityClass() {
                return activityClass;
            }

            @Override
            public Class<? extends BaseFragment> getFragmentClass() {
                return DiagnosticsFragment.class;
            }

            @Override
            public String getParentKey() {
                // Only this detail destination gives a parent key; the status page destination has
                // none.
                return key;
            }

            @Override
            public String getTitle() {
                return title;
            }
        };
    }

    @Override
    protected Class<? extends ContentPresenter<ReminderEntry>> getMasterClass() {
        return ReminderListFragment.class;
    }
}
