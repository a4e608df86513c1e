/*
 * Exercises MessageService, DeepLink and CloudMessaging. Push messages are built as RemoteMessage
 * bundles with notification fields. The single notification shown is read from the shadow
 * NotificationManager, and a tap replays its content intent into DeepLink to see which screen
 * opens. Token tests call onNewToken, then wait for the stored registration id or, when nothing
 * should be stored, for the AsyncTask queue to drain. CONFIG_CHANGED broadcasts are delivered by
 * idling the main looper.
 */
package app.messaging;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.StandInTest;
import app.base.BaseApplication;
import app.config.CloudMessaging;
import app.start.DeepLink;
import app.start.Launch;
import app.start.Web;
import app.support.BroadcastAction;
import app.webview.WebLinkScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagingTest extends StandInTest {

    /**
     * Each call builds and creates a new service instance.
     */
    private MessageService service() {
        return Robolectric.buildService(MessageService.class).create().get();
    }

    /** Delivers a push message with a notification payload; returns the one notification shown. */
    private Notification receive(String title, String body, String link) {
        // The gcm.n. keys carry the notification fields RemoteMessage reads; link_url is added
        // only when a link is given.
        Bundle data = new Bundle();
        data.putString("from", "/topics/alle");
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", title);
        data.putString("gcm.n.body", body);
        if (link != null) data.putString("link_url", link);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Clearing first makes the expected count of one refer to this message alone.
        nm.cancelAll();
        service().onMessageReceived(new RemoteMessage(data));
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    /** Taps the notification: starts DeepLink with its intent and returns what DeepLink opens. */
    private Intent tap(Notification notification) {
        // getSavedIntent gives the intent the PendingIntent wraps. DeepLink must finish right
        // after create, having started the screen that is returned.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        DeepLink link = Robolectric.buildActivity(DeepLink.class, intent).create().get();
        assertTrue(link.isFinishing());
        return shadowOf(link).getNextStartedActivity();
    }

    /** Waits until the AsyncTasks queued so far (they run one after another) are done. */
    private static void drainTasks() {
        // Relies on AsyncTask.execute running tasks one after another: this task runs after those
        // queued before it, so once done is set they have finished.
        AtomicBoolean done = new AtomicBoolean();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... v) {
                done.set(true);
                return null;
            }
        }.execute();
        waitFor(done::get);
    }

    /**
     * A link_url opens Web with WebLinkScreen as the fragment and the link under lap_linkurl in
     * its arguments; the title and text come from the payload.
     */
    @Test
    public void pushWithLinkOpensThatPage() {
        Notification shown = receive("Neu", "Geänderte Termine", "https://example.org/termine");
        assertEquals("Neu", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Geänderte Termine", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent page = tap(shown);
        assertEquals(Web.class.getName(), page.getComponent().getClassName());
        assertEquals(WebLinkScreen.class, page.getSerializableExtra("lap_fragment"));
        assertEquals("https://example.org/termine",
                page.getBundleExtra("lap_fragment_arguments").getString("lap_linkurl"));
    }

    /**
     * Without a title the notification falls back to "Abfuhrkalender". Without a link the tap
     * starts Launch with CLEAR_TOP set.
     */
    @Test
    public void pushWithoutLinkShowsDefaultNotification() {
        Notification shown = receive(null, "Hallo", null);
        assertEquals("Abfuhrkalender", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hallo", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent start = tap(shown);
        assertEquals(Launch.class.getName(), start.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * After loadData, onNewToken registers the token with the server for the user muster and
     * stores it. A CONFIG_CHANGED broadcast with use_gcm off drops the stored id. Calling
     * unregister directly removes the token on the server.
     */
    @Test
    public void newTokenIsRegisteredAndStoredAndDisablingDropsIt() throws Exception {
        loadData();
        service().onNewToken("token-1");
        waitFor(() -> "token-1".equals(CloudMessaging.getRegistrationId(app)));
        assertTrue(server.tokens("muster").contains("token-1"));

        // use_gcm is off: the config broadcast disables messaging, which forgets the stored token
        BroadcastAction.CONFIG_CHANGED.send(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(CloudMessaging.getRegistrationId(app));
        // the backend unregister that disableMessaging sends where Play services are present
        CloudMessaging.unregister(app, "token-1");
        waitFor(() -> !server.tokens("muster").contains("token-1"));
    }

    /**
     * Without loadData there is no session, so the server refuses the token. drainTasks makes sure
     * the background registration has finished before nothing stored is checked.
     */
    @Test
    public void tokenRefusedWithoutSessionIsNotStored() {
        service().onNewToken("token-2");
        drainTasks();
        assertNull(CloudMessaging.getRegistrationId(app));
        assertFalse(server.tokens("muster").contains("token-2"));
    }

    /**
     * With use_gcm on, the store reports messaging enabled, but isAvailable is false here, so
     * verifyRegistration stores no id. The key is reset in the finally block.
     */
    @Test
    public void withoutPlayServicesVerifyRegistrationRegistersNothing() throws Exception {
        server.setConfig("android.use_gcm", "true");
        try {
            loadData(); // the loaded config sends CONFIG_CHANGED, which calls verifyRegistration
        } finally {
            server.setConfig("android.use_gcm", "false");
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BaseApplication.from(app).getComponent().getStore().isUseGcm());
        assertFalse(CloudMessaging.isAvailable(app));
        drainTasks();
        assertNull(CloudMessaging.getRegistrationId(app));
    }
}
