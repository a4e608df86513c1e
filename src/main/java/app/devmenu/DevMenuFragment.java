/*
 * Builds a developer menu: an outer fragment hosts a container view whose generated id survives
 * recreation, and on first creation places a settings list inside it as a child fragment. While
 * attached, the outer fragment listens for media-request-completed broadcasts and shows a long
 * toast summarising each result. The settings list lets the user change the app id or server host,
 * each applied through a logout. It can also reset data or clear the file cache, forward demo
 * media requests to the hosting activity through the callback interface, and trigger reminder
 * background work.
 */
package app.devmenu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.resources2.Layouts;
import app.base.BaseApplication;
import app.config.AuthFlow;
import app.config.Notifications;
import app.dialog.AlertDialogs;
import app.dialog.DialogButtons;
import app.dialog.InputDialogs;
import app.navigation.ContentPresenter;
import app.providers.EmptyProvider;
import app.reminder.core.AlarmScheduler;
import app.reminder.core.ReminderJobs;
import app.support.BroadcastAction;
import app.support.DeviceInfo;
import app.support.ServerUrls;
import app.ui.fragment.base.RecyclerListFragment;
import app.ui.widget.ViewUtils;
import app.util.PlistUtil;

public final
class DevMenuFragment extends ContentPresenter
{
// State-Data
private int containerId;

// Non-Static Listener
private BroadcastAction.ActionReceiver mediaListener;

public DevMenuFragment()
{ super(); }

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
{
// The view is inflated without attaching; onCreate has already set containerId because it runs
// before onCreateView.
View menuView = inflater.inflate(Layouts.fragment_container, container, false);
menuView.setId(this.containerId);
return menuView;
}
@Override
public void onCreate(Bundle savedInstanceState)
{
super.onCreate(savedInstanceState);
// A fresh instance generates a new id. After recreation the saved id is read back, falling back to
// the field's current value (0 in a new object) if the key is missing.
this.containerId = ((savedInstanceState == null) ?
ViewUtils.newViewId("development container") :
savedInstanceState.getInt("CONTAINER_ID_STATE_KEY", this.containerId)
);
}
@Override
public void onSaveInstanceState(Bundle outState)
{
super.onSaveInstanceState(outState);
// Stores the id under the same key onCreate reads, so the container and its child fragment stay
// paired across recreation.
outState.putInt("CONTAINER_ID_STATE_KEY", this.containerId);
}
@Override
public void onViewCreated(View view, Bundle savedInstanceState)
{
super.onViewCreated(view, savedInstanceState);

// Only runs on first creation. After recreation the child fragment manager restores the existing
// settings fragment into the same container id, and adding another would put a second copy there.
if (savedInstanceState == null) {
DevSettingsFragment fragment = new DevSettingsFragment();
FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
transaction.replace(this.containerId, fragment);
transaction.commit();
}
}
@Override
public void onAttach(Context context)
{
super.onAttach(context);
// Registers only when no receiver is held, so a repeated attach cannot register twice.
if (this.mediaListener == null) {
BroadcastAction.ActionReceiver receiver = new BroadcastAction.ActionReceiver()
{
@Override
public void onIntent(Intent intent)
{
if (intent == null) {
return;
}
FragmentActivity activity = DevMenuFragment.this.getActivity();
if (activity == null) {
return;
}
String actionType = intent.getStringExtra("type");
// A missing or false success extra counts as failure and gets a toast with the type alone, without
// the per-type details below.
if (!intent.getBooleanExtra("success", false)) {
AlertDialogs.showLongToast(activity, ("MEDIA REQUEST COMPLETED: " + actionType) + " (unsuccessful)");
return;
}
String message;
// Each known type builds its own detail text. For example, a successful scan_barcode with
// uploaded=true and post string 'abc' gives "MEDIA REQUEST COMPLETED: scan_barcode (uploaded:true,
// post:'abc')". Unknown types return without a toast.
switch(actionType)
{
case "scan_barcode":
{
message = ("MEDIA REQUEST COMPLETED: " + actionType) +
" (uploaded:" + intent.getBooleanExtra("uploaded", false) + ", post:'" + intent.getStringExtra("post_string") + "')"
;
break;
}
case "image_upload":
{
message = ("MEDIA REQUEST COMPLETED: " + actionType);
break;
}
case "file_chooser":
{
Uri fileUri = intent.getParcelableExtra("uri");
message = ("MEDIA REQUEST COMPLETED: " + actionType) + " (uri:" + fileUri.toString() + ")";
break;
}
default:
{ return; }
}
AlertDialogs.showLongToast(activity, message);
}
};
// Keeps the handle returned by registration, which onDetach passes back to unregister.
this.mediaListener = BroadcastAction.MEDIA_REQUEST_COMPLETED.registerReceiver(context, receiver);
}
}
@Override
public void onDetach()
{
super.onDetach();
Context context = this.getContext();
// Unregisters the handle taken in onAttach and clears it, so the next attach registers afresh.
BroadcastAction.unregisterReceiver(context, this.mediaListener);
this.mediaListener = null;
}

/**
 * Lists the developer actions inside the outer fragment's container; loadEntries appends labels
 * and items in display order and then refreshes once.
 */
public static final
class DevSettingsFragment extends RecyclerListFragment
{
public DevSettingsFragment()
{ super(); }

@Override
protected void loadEntries()
{
this.addLabel("Informationen");
this.addTextItemWithSubtitle("Version", BaseApplication.from(this.getContext()).getVersionName());

// The app id is read once here and reused as the subtitle and as the prefilled value of the input
// dialog.
String appId = DeviceInfo.getAppId(this.getContext());
this.addLabel("Anwendungsmodus");
this.addActionItemWithSubtitle("App ID wählen", appId, new Runnable()
{
@Override
public void run()
{
EmptyProvider.create();
// The empty provider offers nothing to choose from, so the entry says so
AlertDialogs.showShortToast(DevSettingsFragment.this.getActivity(), "Keine Auswahl verfügbar");
}
});
this.addActionItem("App ID eingeben", new Runnable()
{
@Override
public void run()
{
InputDialogs.showTextInputDialog(DevSettingsFragment.this.getContext(), "App ID eingeben", "Format: ooo.ooo.ooo", appId, new InputDialogs.TextInputCallback<String>()
{
@Override
public void onInput(boolean cancelled, String message, String newAppId)
{
if (cancelled) {
return;
}
// A valid id is applied through a logout that carries the new id; anything else shows an alert and
// changes nothing.
boolean valid = DevSettingsFragment.this.isValidAppId(newAppId);
if (valid) {
AuthFlow.logoutWithExtras(DevSettingsFragment.this.getActivity(), newAppId, null, false); return;
}
DialogButtons.showSimpleAlert("App ID ungültig", "Der eingegebene Wert kann nicht als App ID verwendet werden.", DevSettingsFragment.this.getActivity());
}
});
}
});

// The host is read once when entries load, so the subtitles show the value from that load.
String host = ServerUrls.getHost();
this.addLabel("Serverkonfiguration");
this.addActionItemWithSubtitle("Domain wählen", host, new Runnable()
{
@Override
public void run()
{
EmptyProvider.create();
// The empty provider offers nothing to choose from, so the entry says so
AlertDialogs.showShortToast(DevSettingsFragment.this.getActivity(), "Keine Auswahl verfügbar");
}
});
this.addActionItemWithSubtitle("Domain eingeben", host, new Runnable()
{
@Override
public void run()
{
InputDialogs.showTextInputDialog(DevSettingsFragment.this.getContext(), "Server Domain eingeben", null, host, new InputDialogs.TextInputCallback<String>()
{
@Override
public void onInput(boolean cancelled, String message, String newHost)
{
if (cancelled || (newHost == null)) {
return;
}
// Input is trimmed and lowercased before any check, so " Example.ORG " is tested as "example.org".
// Blank input is ignored without a message.
String trimmed = newHost.trim().toLowerCase();
if (trimmed.length() == 0) {
return;
}
boolean validHost = PlistUtil.isValidDomain(trimmed);
if (!validHost) {
AlertDialogs.showAlert(DevSettingsFragment.this.getActivity(), "Ungültige Domain", "'" + trimmed + "' ist kein gültiger Domainname.");
return;
}
// Applies the host through a logout with no app id and the final flag false.
AuthFlow.logoutWithExtras(DevSettingsFragment.this.getActivity(), null, trimmed, false);
}
});
}
});

this.addLabel("Debug");
this.addActionItem("Zurücksetzen", new Runnable()
{
@Override
public void run()
{
AlertDialogs.showYesNoAlert(DevSettingsFragment.this.getActivity(), "Anwendung zurücksetzen", "Alle Daten löschen?", new AlertDialogs.ConfirmCallback()
{
@Override
public void onConfirm(boolean confirmed)
{
if (!confirmed) {
return;
}
// The reset passes no app id and no host and sets the final flag to true, unlike the app id and
// host entries, which pass false.
AuthFlow.logoutWithExtras(DevSettingsFragment.this.getActivity(), null, null, true);
}
});
}
});
this.addActionItem("Dateicache löschen", new Runnable()
{
@Override
public void run()
{
AlertDialogs.showYesNoAlert(DevSettingsFragment.this.getActivity(), "Anwendung zurücksetzen", "Dateicache löschen?", new AlertDialogs.ConfirmCallback()
{
@Override
public void onConfirm(boolean confirmed)
{
if (!confirmed) {
return;
}
FragmentActivity activity = DevSettingsFragment.this.getActivity();
// Clears the file cache first, then returns to login.
DeviceInfo.clearFileCache(activity); AuthFlow.returnToLogin(activity);
}
});
}
});

this.addLabel("Demo");

this.addActionItem("Barcode Scanner", new Runnable()
{
@Override
public void run()
{
// The demo entries forward a request type to the hosting activity; nothing happens if the activity
// does not implement the callback.
DevSettingsFragment.this.notifyMediaRequest(MediaRequestType.SCAN_BARCODE, null);
}
});

this.addActionItem("Image Upload", new Runnable()
{
@Override
public void run()
{
DevSettingsFragment.this.notifyMediaRequest(MediaRequestType.IMAGE_UPLOAD, null);
}
});

this.addActionItem("File Chooser", new Runnable()
{
@Override
public void run()
{
DevSettingsFragment.this.notifyMediaRequest(MediaRequestType.FILE_CHOOSER, null);
}
});

this.addLabel("Hintergrunddienst");
this.addActionItem("Aufwecken (Alarm)", new Runnable()
{
@Override
public void run()
{
Context context = DevSettingsFragment.this.getContext();
if (context == null) {
return;
}
// Schedules an alarm 3000 ms from now, then posts a reminder notification naming the manual alarm
// trigger.
long schedule = System.currentTimeMillis() + 3000L;
AlarmScheduler.schedule(context, schedule);
Notifications.showLogoutReminder(context, "Hintergrunddienst (Alarm): manuell");
}
});
this.addActionItem("Aufwecken (Event)", new Runnable()
{
@Override
public void run()
{
Context context = DevSettingsFragment.this.getContext();
if (context == null) {
return;
}
// Requests the reminder job with the device-event trigger instead of an alarm.
ReminderJobs.scheduleJob(context, ReminderJobs.JobTrigger.DEVICE_EVENT);
Notifications.showLogoutReminder(context, "Hintergrunddienst (Event): manuell");
}
});

this.addSeparator();
// Redraws the list once, after every entry above has been appended.
this.refreshList();
}

/**
 * Accepts exactly three dot-separated runs of lowercase ASCII letters, because matches must cover
 * the whole string. "abc.def.ghi" passes, while "abc.def", "Abc.def.ghi" and "abc.de1.ghi" fail.
 * Null or blank input returns false before the pattern is tried.
 */
private boolean isValidAppId(String value)
{
if ((value == null) || (value.trim().length() == 0)) {
return false;
}
return value.matches("[a-z]+\\.[a-z]+\\.[a-z]+");
}
/**
 * Returns the host activity as the callback only if it implements the interface; otherwise, or
 * when detached, returns null.
 */
private MediaRequestCallback getMediaCallback()
{
FragmentActivity activity = this.getActivity();
return (!(activity instanceof DevMenuFragment.MediaRequestCallback)) ?
null :
((DevMenuFragment.MediaRequestCallback)activity)
;
}
/**
 * The value is passed through unchanged; every demo entry passes null.
 */
private void notifyMediaRequest(MediaRequestType requestType, String requestValue)
{
DevMenuFragment.MediaRequestCallback callback = this.getMediaCallback();
if (callback == null) {
return;
}
callback.onScannerAction(requestType, requestValue);
}
}

/**
 * Kinds of media request that the demo entries forward to the activity.
 */
public enum
MediaRequestType
{
SCAN_BARCODE,
IMAGE_UPLOAD,
FILE_CHOOSER,
;
}
/**
 * Implemented by the hosting activity to receive demo media requests.
 */
public
interface MediaRequestCallback
{
public abstract void onScannerAction(MediaRequestType requestType, String requestValue);
}
}
