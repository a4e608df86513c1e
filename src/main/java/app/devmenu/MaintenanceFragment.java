/*
 * Hosts a maintenance list inside a container view in the same way as the developer menu. The
 * container id is generated once, saved and restored, and the options list is added as a child
 * fragment only on first creation. The list offers a test reminder notification and a diagnostics
 * run whose outcome is reported as a toast.
 */
package app.devmenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.resources2.Layouts;
import app.config.Notifications;
import app.diagnose.Diagnostics;
import app.dialog.AlertDialogs;
import app.navigation.ContentPresenter;
import app.ui.fragment.base.RecyclerListFragment;
import app.ui.widget.ViewUtils;

public
class MaintenanceFragment extends ContentPresenter
{
// State-Data
private int containerId;

public MaintenanceFragment()
{ super(); }

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
{
View menuView = inflater.inflate(Layouts.fragment_container, container, false);
menuView.setId(this.containerId);
return menuView;
}
@Override
public void onCreate(Bundle savedInstanceState)
{
super.onCreate(savedInstanceState);
// Uses a fresh id on first creation and the saved one otherwise, so the restored child fragment
// finds its container again.
this.containerId = ((savedInstanceState == null) ?
ViewUtils.newViewId("maintenance container") :
savedInstanceState.getInt("CONTAINER_ID_STATE_KEY", this.containerId)
);
}
@Override
public void onSaveInstanceState(Bundle outState)
{
super.onSaveInstanceState(outState);
outState.putInt("CONTAINER_ID_STATE_KEY", this.containerId);
}
@Override
public void onViewCreated(View view, Bundle savedInstanceState)
{
super.onViewCreated(view, savedInstanceState);

// After recreation the child fragment manager has already restored the options list, so adding it
// again is skipped.
if (savedInstanceState != null) {
return;
}
MaintenanceOptionsFragment fragment = new MaintenanceOptionsFragment();
FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
transaction.replace(this.containerId, fragment);
transaction.commit();
}

public static final
class MaintenanceOptionsFragment extends RecyclerListFragment
{
@Override
protected void loadEntries()
{
this.addLabel("Erinnerungen");
this.addActionItem("Testen", new Runnable()
{
@Override
public void run()
{
Notifications.showUpdateReminder(MaintenanceOptionsFragment.this.getContext(), "Test Erinnerung");
}
});

this.addLabel("Fehlerbehebung");
this.addActionItem("Diagnose durchführen", new Runnable()
{
@Override
public void run()
{
// Sends diagnostics with null as the second argument. The callback can arrive after the fragment
// has detached, so the activity is checked before the toast is shown.
Diagnostics.sendDiagnostics(MaintenanceOptionsFragment.this.getContext(), null, new Diagnostics.DiagnosticsCallback()
{
@Override
public void onComplete(boolean success)
{
FragmentActivity activity = MaintenanceOptionsFragment.this.getActivity();
if (activity == null) {
return;
}
AlertDialogs.showLongToast(activity, success ? "Diagosedaten wurden übermittelt" : "Diagosedaten konnten nicht übermittelt werden");
}
});
}
});

this.addSeparator();
this.refreshList();
}
}
}
