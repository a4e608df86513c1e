/*
 * Shows the maintenance fragment as master content under the maintenance title, with no detail
 * destination and no item class.
 */
package app.devmenu;

import android.os.Bundle;

import app.resources2.Strings;
import app.navigation.ContentActivity;
import app.navigation.ContentPresenter;
import app.navigation.Destination;

public
class StorageCache extends ContentActivity
{
public StorageCache()
{ super(); }

@Override
protected void onCreateContent(Bundle savedInstanceState)
{
super.onCreateContent(savedInstanceState);
this.setTitle(Strings.maintenance);
}
@Override
protected Destination createDetailSpec(Object arg)
{ return null; }
@Override
protected Class getItemClass()
{ return null; }
@Override
protected Class<? extends ContentPresenter> getMasterClass()
{ return MaintenanceFragment.class; }
}
