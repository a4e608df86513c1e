/*
 * Drives the developer screens DevMenu, StorageCache, Reminders, ReminderDetail and Status through
 * the WebTest helpers. rows is called with a title to pick a row, or with null to collect the
 * screen's text; answer responds to the dialog a row opens; next follows the activity that was
 * started. Results are read through Robolectric shadows: started intents, toasts, the alarm
 * manager and posted notifications. Domain, app id and reset rows end by starting Launch with
 * extras, and running that Launch is what makes a new value current.
 */
package app.devmenu;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.base.BaseApplication;
import app.reminder.core.ReminderEntry;
import app.reminder.core.ReminderJobs;
import app.start.*;
import app.stubs.server.StandInServer;
import app.support.DeviceInfo;
import app.support.EventLog;
import app.support.ServerUrls;
import app.webview.WebTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DevMenuTest extends WebTest {

    /**
     * True if any posted notification has this text extra. String.valueOf turns a missing extra
     * into the string "null", so the comparison never gets a null.
     */
    private boolean notified(String text) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().stream()
                .anyMatch(n -> text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))));
    }

    /**
     * Checks the menu shows the version name and the current host, then that a reused card holder
     * runs no stale action. Each input is either refused, starting no activity, or accepted,
     * starting Launch with lap_logout, the value under its key and lap_clear_prefs false. Running
     * that Launch must make the value current. The padded mixed-case domain is expected to come
     * back trimmed and in lower case.
     */
    @Test
    public void devMenuSetsDomainAndAppIdOnlyWhenValidAndResets() {
        DevMenu menu = Robolectric.buildActivity(DevMenu.class).setup().get();
        String rows = rows(root(menu), null);
        assertTrue(rows, rows.contains(BaseApplication.from(app).getVersionName()) && rows.contains(ServerUrls.getHost()));
        // a card holder that showed an action and then shows the version runs no action when tapped
        RecyclerView list = views(root(menu), RecyclerView.class).get(0);
        // getAdapter returns a wildcard type, so binding holders by hand needs this unchecked
        // cast.
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        int action = position(list, "Domain wählen"), version = position(list, "Version");
        // One holder is bound first to an action row and then to the version row. A click listener
        // left over from the first bind would run the action, so the absence of a toast afterwards
        // shows the listener was replaced.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(action));
        adapter.bindViewHolder(holder, action);
        adapter.bindViewHolder(holder, version);
        holder.itemView.performClick();
        assertNull(ShadowToast.getTextOfLatestToast());

        // (no row twice in a row: the list drops a repeated tap within 250 ms)
        String[][] inputs = {{"App ID eingeben", "abc.def", null, null}, {"Domain eingeben", "kein domain!", null, null},
                {"App ID eingeben", "app.muster.abfall", "lap_set_package_name", "app.muster.abfall"},
                {"Domain eingeben", " Abfall.Example.ORG ", "lap_set_server_domain", "abfall.example.org"}};
        // Each row holds the title, the input, the extra key expected on the Launch intent and the
        // expected value; a null key means the input must be refused.
        for (String[] in : inputs) {
            rows(root(menu), in[0]);
            answer(in[1]);
            Intent logout = shadowOf(menu).getNextStartedActivity();
            // A refused input starts no activity; answer(null) is then sent to the dialog before
            // the next input is tried.
            if (in[2] == null) {
                assertNull(in[1], logout);
                answer(null);
                continue;
            }
            assertEquals(Launch.class.getName(), logout.getComponent().getClassName());
            assertTrue(logout.getBooleanExtra("lap_logout", false));
            assertEquals(in[3], logout.getStringExtra(in[2]));
            assertFalse(logout.getBooleanExtra("lap_clear_prefs", true));
            // Running Launch with the intent applies the value. waitFor polls the host or the app
            // id, chosen by whether the key ends in domain, until it matches.
            Robolectric.buildActivity(Launch.class, logout).setup();
            waitFor(() -> in[3].equals(in[2].endsWith("domain") ? ServerUrls.getHost() : DeviceInfo.getAppId(app)));
        }
        // Reset is the one action here that sends lap_clear_prefs as true.
        rows(root(menu), "Zurücksetzen");
        answer(null);
        assertTrue(shadowOf(menu).getNextStartedActivity().getBooleanExtra("lap_clear_prefs", false));
        // the "choose" entries have nothing to offer and say so
        rows(root(menu), "Domain wählen");
        assertEquals("Keine Auswahl verfügbar", ShadowToast.getTextOfLatestToast());
    }

    /** The adapter position of the laid-out row whose text starts with title. */
    private static int position(RecyclerView list, String title) {
        // Only laid-out children are searched, so a row outside the visible area is not found and
        // the AssertionError names the missing title.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).startsWith(title)) return list.getChildAdapterPosition(list.getChildAt(i));
        }
        throw new AssertionError(title);
    }

    /**
     * The wake-up row must schedule an alarm about three seconds ahead, so its trigger time lies
     * between the clock before the tap plus 3000 ms and the clock after the read plus 3000 ms; it
     * must also post a manual-run notification. The cache file survives until the confirmation is
     * answered, then it is gone, Launch is started and the menu is finishing.
     */
    @Test
    public void devMenuSetsTheWakeUpAlarmAndClearsTheFileCache() throws Exception {
        DevMenu menu = Robolectric.buildActivity(DevMenu.class).setup().get();
        long before = System.currentTimeMillis();
        rows(root(menu), "Aufwecken (Alarm)");
        long at = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().triggerAtTime;
        assertTrue(at >= before + 3000 && at <= System.currentTimeMillis() + 3000);
        assertTrue(notified("Hintergrunddienst (Alarm): manuell"));

        // An empty file in the cache directory is enough to see the deletion.
        File cached = new File(app.getCacheDir(), "bild.png");
        new FileOutputStream(cached).close();
        rows(root(menu), "Dateicache löschen");
        assertTrue(cached.exists());
        answer(null);
        assertFalse(cached.exists());
        assertEquals(Launch.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }

    /**
     * On StorageCache the test row posts a reminder notification. The diagnosis row uploads with a
     * null mcode and reports by toast; comparing the upload by reference proves a new one arrived.
     * With an unreachable host, a new screen reports failure. The toasts are reset first so
     * waitFor only sees the new one.
     */
    @Test
    public void maintenanceShowsTestNoticeAndSendsDiagnosticsOrSaysItFailed() {
        View root = root(Robolectric.buildActivity(StorageCache.class).setup().get());
        rows(root, "Testen");
        assertTrue(notified("Test Erinnerung"));

        StandInServer.Upload before = server.lastUpload();
        rows(root, "Diagnose durchführen");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Diagosedaten wurden übermittelt", ShadowToast.getTextOfLatestToast());
        assertTrue(server.lastUpload() != before && server.lastUpload().mcode == null);

        ServerUrls.configureHost(app, "127.0.0.1:1");
        ShadowToast.reset();
        rows(root(Robolectric.buildActivity(StorageCache.class).setup().get()), "Diagnose durchführen");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Diagosedaten konnten nicht übermittelt werden", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Runs the Reminder service once for APPLICATION_LAUNCH so reminders exist, and waits until a
     * service cycle is logged. Reminders must then list them as #0 to #n-1 with a pending state.
     * ReminderDetail must show the first reminder's uuid and a message equal to the linked pickup
     * line. Status must show launch as the last run and no FCM id.
     */
    @Test
    public void reminderListOpensItsDetailAndTheServiceStatus() throws Exception {
        loadData();
        ServiceController<Reminder> service = Robolectric.buildService(Reminder.class,
                new Intent().putExtra("type", ReminderJobs.JobTrigger.APPLICATION_LAUNCH.code)).create().startCommand(0, 1);
        waitFor(() -> EventLog.getEventTime(app, EventLog.EventKind.SERVICE_CYCLE_RUN) > 0);
        service.destroy();
        List<ReminderEntry> all = ReminderJobs.loadAllReminders(app);

        DevMenu devMenu = Robolectric.buildActivity(DevMenu.class).setup().get();
        selectMenu(devMenu, "Erinnerungsstatus");
        Reminders reminders = next(devMenu, Reminders.class);
        String rows = rows(root(reminders), null);
        assertTrue(rows, all.size() > 1 && rows.startsWith("#0\n") && rows.contains("\n#" + (all.size() - 1) + "\n"));
        assertTrue(rows, rows.contains("AUSSTEHEND"));

        rows(root(reminders), "#0");
        String detail = rows(root(next(reminders, ReminderDetail.class)), null);
        assertTrue(detail, detail.contains("NUUID\n" + all.get(0).getUuid() + "\n"));
        // 24 is the length of the heading "Zugehöriger Abholtermin" (23 characters) plus its
        // newline, so pickup starts on the line after the heading; that line must reappear under
        // the "Nachricht" heading.
        String pickup = detail.substring(detail.indexOf("Zugehöriger Abholtermin\n") + 24);
        assertTrue(detail, detail.contains("Nachricht\n" + pickup.substring(0, pickup.indexOf('\n'))));

        selectMenu(reminders, "Dienste");
        String status = rows(root(next(reminders, Status.class)), null);
        assertTrue(status, status.startsWith("Samsung Smart Manager installiert?\nNein\n"));
        // (?s) lets .* span lines. The pattern requires one line after the last-activity heading,
        // then "launch (LNCH)", and "-" as the FCM ID value.
        assertTrue(status, status.matches("(?s).*Letzte Dienstaktivität\n[^\n]+\nlaunch \\(LNCH\\)\n.*FCM ID\n-\n.*"));
    }
}
