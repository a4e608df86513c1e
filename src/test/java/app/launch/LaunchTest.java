/*
 * Starts Launch under Robolectric against the server from StandInTest and checks what it shows or
 * starts. Error dialogs are read through ShadowAlertDialog for maintenance and for an unreachable
 * host. The logout path is driven by the lap_logout extra, and a referrer from the search app
 * leads to a hand-off to voice search. In the logout case Launch queues the CLEAR_DATASOURCE job;
 * the test waits for it and runs it with runJob, and only then does the login dialog appear.
 */
package app.launch;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

import app.StandInTest;
import app.base.BaseApplication;
import app.reminder.core.ReminderJobs;
import app.resources2.Strings;
import app.start.Launch;
import app.support.ServerUrls;
import app.voice.VoiceSearchActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's error dialogs and its logout. */
public class LaunchTest extends StandInTest {

    /**
     * Strings.V is the message expected in maintenance. Turning maintenance off before tapping the
     * neutral button lets the retry go on to the login dialog.
     */
    @Test
    public void maintenanceShowsErrorDialogWhoseRetryGoesOnToLogin() {
        server.setMaintenance(true);
        Launch launch = Robolectric.buildActivity(Launch.class).setup().get();
        AlertDialog dialog = dialog();
        assertEquals(launch.getString(Strings.V), shadowOf(dialog).getMessage());
        server.setMaintenance(false);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> launch.getSupportFragmentManager().findFragmentByTag("lap_login_dialog") != null);
    }

    /**
     * With the host unreachable, the dialog carries Strings.L instead.
     */
    @Test
    public void unreachableServerShowsConnectionError() {
        ServerUrls.configureHost(app, "127.0.0.1:1");
        Launch launch = Robolectric.buildActivity(Launch.class).setup().get();
        assertEquals(launch.getString(Strings.L), shadowOf(dialog()).getMessage());
    }

    /**
     * A logged-in server user is needed so that ending the session is visible on the server. The
     * domain extra must be ignored and the current host kept, and lap_logout must be removed from
     * the activity's intent. After the clear job runs, the data set is empty, the login dialog
     * shows, and no other activity has been started.
     */
    @Test
    public void logoutExtraEndsSessionClearsDataAndAsksForLogin() throws IOException {
        loadData();
        server.addUser("abmelden", "geheim");
        logIn("abmelden", "geheim");
        assertTrue(server.loggedInUsers().contains("abmelden"));
        // as another app could send it: the logout is done, the host it names is not taken
        Intent logout = new Intent(app, Launch.class).putExtra("lap_logout", true).putExtra("lap_set_server_domain", "fremd.example");
        Launch launch = Robolectric.buildActivity(Launch.class, logout).setup().get();
        waitFor(() -> pendingJob(ReminderJobs.JobTrigger.CLEAR_DATASOURCE) != null);
        assertFalse(server.loggedInUsers().contains("abmelden"));
        assertEquals(server.host(), ServerUrls.getHost());
        assertFalse(launch.getIntent().hasExtra("lap_logout"));
        // the clear job, run as the system would, empties the data set; the launcher then asks for login
        runJob(ReminderJobs.JobTrigger.CLEAR_DATASOURCE);
        waitFor(() -> launch.getSupportFragmentManager().findFragmentByTag("lap_login_dialog") != null);
        assertTrue(BaseApplication.from(app).getComponent().getDataset().isEmpty());
        assertNull(shadowOf(launch).getNextStartedActivity());
    }

    /**
     * A referrer naming the quick search box makes Launch start VoiceSearchActivity with
     * LAUNCHED_BY_GS_TAG set and finish itself.
     */
    @Test
    public void launchFromSearchOpensVoiceSearch() throws IOException {
        loadData();
        Intent intent = new Intent(app, Launch.class).putExtra(Intent.EXTRA_REFERRER_NAME, "android-app://com.android.quicksearchbox");
        Launch launch = Robolectric.buildActivity(Launch.class, intent).setup().get();
        waitFor(launch::isFinishing);
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(VoiceSearchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("LAUNCHED_BY_GS_TAG", false));
    }

    /**
     * Waits until an AlertDialog has been shown and returns the one Robolectric recorded last.
     */
    static AlertDialog dialog() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
