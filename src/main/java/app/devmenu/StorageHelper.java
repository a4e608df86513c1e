/*
 * Abstract activity base for the developer menu: it shows the developer menu fragment as master
 * content under the development title and adds three action-bar items. Maintenance and reminder
 * status open activity classes taken from the application's module config, passing this activity's
 * class as the "lap_parent" extra. Logout goes through the auth flow's confirmation.
 */
package app.devmenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.resources2.Drawables;
import app.resources2.Strings;
import app.base.BaseApplication;
import app.config.AuthFlow;
import app.navigation.ContentActivity;
import app.navigation.ContentPresenter;
import app.navigation.Destination;
import app.ui.widget.ViewUtils;

public abstract class StorageHelper extends ContentActivity
{
// Constants
private static final int REMINDER_STATUS_MENU_ID = ViewUtils.newViewId("development menu reminder status");
/**
 * The menu ids are generated when the class loads and are compared against the selected item in
 * onOptionsItemSelected.
 */
private static final int MAINTENANCE_MENU_ID = ViewUtils.newViewId("development menu maintenance");
private static final int LOGOUT_MENU_ID = ViewUtils.newViewId("development menu logout");

@Override
protected void onCreateContent(Bundle savedInstanceState)
{
super.onCreateContent(savedInstanceState);
this.setTitle(Strings.development_title);
}
@Override
protected Destination createDetailSpec(Object args)
{ return null; }
@Override
protected Class<Object> getItemClass()
{ return null; }
@Override
protected Class<? extends ContentPresenter> getMasterClass()
{ return DevMenuFragment.class; }

@Override
public boolean onCreateOptionsMenu(Menu menu)
{
// Order values 100, 101 and 102 place maintenance, reminder status and logout in that order, each
// shown in the bar only if there is room.
MenuItem maintenanceItem = menu.add(Menu.NONE, StorageHelper.MAINTENANCE_MENU_ID, 100, Strings.maintenance);
maintenanceItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
maintenanceItem.setIcon(Drawables.ic_maintenance);

MenuItem reminderItem = menu.add(Menu.NONE, StorageHelper.REMINDER_STATUS_MENU_ID, 101, Strings.reminder_status);
reminderItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
reminderItem.setIcon(Drawables.ic_reminder_status);

MenuItem logoutItem = menu.add(Menu.NONE, StorageHelper.LOGOUT_MENU_ID, 102, Strings.logout);
logoutItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
logoutItem.setIcon(Drawables.ic_logout);

return super.onCreateOptionsMenu(menu);
}
@Override
public boolean onOptionsItemSelected(MenuItem menuItem)
{
int itemId = menuItem.getItemId();
if (itemId == StorageHelper.REMINDER_STATUS_MENU_ID) {
Intent statusIntent = new Intent(this, BaseApplication.from(this).getModuleConfig().getChipClass());
statusIntent.putExtra("lap_parent", this.getClass());
this.startActivity(statusIntent); return true;
} else if (itemId == StorageHelper.MAINTENANCE_MENU_ID) {
Intent maintenanceIntent = new Intent(this, BaseApplication.from(this).getModuleConfig().getGridClass());
maintenanceIntent.putExtra("lap_parent", this.getClass());
this.startActivity(maintenanceIntent);
return true;
} else if (itemId == StorageHelper.LOGOUT_MENU_ID) {
// Logout asks for confirmation, with the flag set to true.
AuthFlow.logoutWithConfirmation(this, true);
return true;
}

// Items this class did not add fall through to the superclass.
return super.onOptionsItemSelected(menuItem);
}
}
