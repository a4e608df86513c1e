/*
 * Robolectric tests that drive the web screens as a user does: a link screen opened from the menu,
 * HTML items of the menu and the nav list, how a web view's client routes each kind of link, and
 * the settings page with its menu. Each test loads the stub server's data, opens a screen through
 * the app's own intents and checks the WebView, its client's decisions and the activities started
 * in reply. The WebView shadow from WebTest records the settings page's POST in static fields,
 * which the settings test replays to get the server's answer. The helpers below build a link
 * screen for a URL, follow a link through the client and log a fresh user in to reach settings
 * from the home menu.
 */
package app.webview;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.webkit.*;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.devmenu.StorageCache;
import app.reminder.core.ReminderJobs;
import app.resources2.Ids;
import app.resources2.Strings;
import app.start.*;
import app.support.DeviceInfo;
import app.support.ServerUrls;
import app.tabbar.StackActivity;
import app.ui.lap2.AspectMenuFragment;
import app.ui.list2.NavFragment;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WebScreensTest extends WebTest {

    /**
     * Builds a Web activity whose intent names WebLinkScreen as its fragment and carries the URL
     * under "lap_linkurl" in the fragment arguments; setup() takes it through create, start and
     * resume, so the fragment and its WebView exist on return.
     */
    private Web webScreen(String url) {
        Bundle arguments = new Bundle();
        arguments.putString("lap_linkurl", url);
        return Robolectric.buildActivity(Web.class, new Intent(app, Web.class).putExtra("lap_fragment", WebLinkScreen.class)
                .putExtra("lap_fragment_arguments", arguments)).setup().get();
    }

    /**
     * The client must take the link over (true means the WebView does not load it itself); the URL
     * is the assertion message, so a failing link is named, and the intent that started() reports
     * for the activity is returned.
     */
    private static Intent follow(Activity activity, WebView view, String url) {
        assertTrue(url, client(view).shouldOverrideUrlLoading(view, url));
        return started(activity);
    }

    /** The settings page opened from the home screen's menu, for a user of its own. */
    private ActivityController<app.start.Settings> settings(String user) throws Exception {
        loadData();
        server.addUser(user, "pw");
        logIn(user, "pw");
        Home home = start(StackActivity.getHomeIntent(app));
        home.onMenuAction(AspectMenuFragment.MenuListener.MenuAction.SHOW_SETTINGS);
        // The settings activity is built from the intent Home started, so the real menu path is
        // used; the controller is returned rather than the activity so a caller can pause and stop
        // it later.
        return Robolectric.buildActivity(app.start.Settings.class, started(home)).setup();
    }

    @Test
    public void webLinkScreenForWebsiteItemAndAppHttpLinkTakesThePageTitle() throws Exception {
        loadData();
        Web web = openFromMenu("service", "Informationen");
        WebView view = webView(root(web));
        assertEquals(server.url("info/"), shadowOf(view).getLastLoadedUrl());
        // Robolectric's WebView loads nothing, so load() fetches the page itself and reports it
        // loaded; only then does the title asserted on the next line arrive.
        assertTrue(load(view, server.url("info/"), null).contains("Musterstadt"));
        assertEquals("Informationen", web.getTitle().toString());
        // a page on the server's host is not the settings page, which is found with or without its last slash
        assertFalse(ServerUrls.isSameHost(server.url("info/"), ServerUrls.UrlType.SETTINGS_URL));
        assertTrue(ServerUrls.isSameHost(server.url("einstellungen"), ServerUrls.UrlType.SETTINGS_URL));

        // the view made again, as on the way back from the back stack, keeps the page the user went on to
        view.loadUrl(server.url("service/"));
        // Detaching and attaching the fragment with commitNow runs the teardown and the rebuild of
        // its view at once, and the same WebView instance must come back with the later page.
        CommandLauncher launcher = find(web, CommandLauncher.class);
        launcher.getParentFragmentManager().beginTransaction().detach(launcher).commitNow();
        launcher.getParentFragmentManager().beginTransaction().attach(launcher).commitNow();
        assertSame(view, webView(root(web)));
        assertEquals(server.url("service/"), shadowOf(view).getLastLoadedUrl());

        // The "app-" prefix makes the client start a new Web activity, which loads the URL without
        // the prefix and takes the page title for both its window title and the detail title view.
        Web linked = Robolectric.buildActivity(Web.class, follow(web, view, "app-" + server.url("service/"))).setup().get();
        WebView linkedView = webView(root(linked));
        assertEquals(server.url("service/"), shadowOf(linkedView).getLastLoadedUrl());
        load(linkedView, server.url("service/"), null);
        assertEquals("Service", linked.getTitle().toString());
        assertEquals("Service", ((TextView) linked.findViewById(Ids.detailTitle)).getText().toString());
    }

    @Test
    public void htmlItemsOfTheMenuAndTheNavListShowTheirHtml() throws Exception {
        loadData();
        assertTrue(shownHtml(openFromMenu("service", "Hinweise")).contains("Bitte stellen Sie die Behälter am Abfuhrtag"));
        // The empty screen id is the main menu, where the street directory is a nav item.
        Nav nav = openFromMenu("", "Straßenverzeichnis");
        // The list fragment and its rows arrive asynchronously, hence both waits; more than one
        // row means the server's list has been read.
        waitFor(() -> find(nav, NavFragment.AlphabeticalListFragment.class) != null);
        RecyclerView list = recycler(find(nav, NavFragment.AlphabeticalListFragment.class));
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        click(list, "Kirchweg");
        // The row's HTML starts a list item right after the heading, so at least one upcoming
        // pickup for Kirchweg is listed.
        assertTrue(shownHtml(start(started(nav))).contains("<h2>Kirchweg, Beispieldorf</h2><ul><li>"));
    }

    /**
     * Waits for the screen's loadDataWithBaseURL call and returns the HTML it passed.
     */
    private static String shownHtml(Activity web) {
        WebView view = webView(root(web));
        waitFor(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void mailTelAndExternalLinksLeaveTheAppOwnLinksStay() throws Exception {
        loadData();
        Web web = webScreen(server.url("info/"));
        WebView view = webView(root(web));
        // Each pair is a link and the intent action it must produce; a PDF on the app's own server
        // still leaves the app.
        String[][] links = {{"mailto:abfall@example.org", Intent.ACTION_SENDTO}, {"tel:+49301234", Intent.ACTION_DIAL},
                {"https://www.example.org/abfall", Intent.ACTION_VIEW}, {server.url("info/plan.pdf"), Intent.ACTION_VIEW},
                {server.url("akkuopt/"), Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS}};
        for (String[] link : links) {
            Intent out = follow(web, view, link[0]);
            assertEquals(link[1], out.getAction());
            // An intent that carries no data is checked by its action alone.
            if (out.getData() != null) assertEquals(Uri.parse(link[0]), out.getData());
        }
        // own pages load in place; without system commands logout/ and service/ are plain pages
        for (String own : new String[]{server.url("nav.xml"), server.url("logout/"), server.url("service/")})
            assertFalse(own, client(view).shouldOverrideUrlLoading(view, own));
        // follow() already took each started intent, so this proves that none of the own pages
        // started anything.
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void settingsPagePostsDeviceDataAndItsLinksRunTheirCommands() throws Exception {
        app.start.Settings settings = settings("web-settings").get();
        WebView view = webView(root(settings));
        String url = ServerUrls.getUrl(ServerUrls.UrlType.SETTINGS_URL);
        // The settings page is posted rather than loaded; the recorded body is sent again so the
        // test sees what the server answered to it.
        assertEquals(url, RecordingWebView.posted);
        String page = load(view, url, RecordingWebView.body);
        assertTrue(page, page.contains("Angemeldet als web-settings.") && page.contains("<th>device</th>")
                && page.contains("<th>appid</th><td>" + DeviceInfo.getAppId(app) + "</td>"));
        // The loading indicator is hidden once load() has reported the page finished.
        assertFalse(settings.findViewById(Ids.loading).isShown());

        // On the settings screen the same service/ and logout/ URLs that stay plain pages in a
        // link screen run commands: the storage cache screen, a logout flag on the returned
        // intent, and a relaunch that also finishes settings.
        assertEquals(StorageCache.class.getName(), follow(settings, view, server.url("service/")).getComponent().getClassName());
        assertTrue(follow(settings, view, server.url("logout/")).getBooleanExtra("lap_logout", false));
        assertEquals(Launch.class.getName(), follow(settings, view, server.url("relaunch/")).getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void settingsMenuLogsOutAfterConfirmingOpensTheLicencesAndUpdatesOnClose() throws Exception {
        ActivityController<app.start.Settings> controller = settings("web-logout");
        app.start.Settings settings = controller.get();
        selectMenu(settings, settings.getString(Strings.licenses));
        assertEquals("Lizenzen", next(settings, OssLicensesMenuActivity.class).getTitle().toString());

        // Logout only asks first: after idling the main looper nothing has started and the user is
        // still logged in on the server until the dialog is confirmed.
        selectMenu(settings, settings.getString(Strings.logout));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertTrue(server.loggedInUsers().contains("web-logout"));
        answer(null);
        next(settings, Launch.class);
        // the logout ends by scheduling the clear job; by then the server's session and the cookies are gone
        waitFor(() -> pendingJob(ReminderJobs.JobTrigger.CLEAR_DATASOURCE) != null);
        assertFalse(server.loggedInUsers().contains("web-logout"));
        assertNull(CookieManager.getInstance().getCookie(server.url("version.xml")));

        assertTrue(settings.isFinishing());
        // The update job is not scheduled while settings is only finishing; it appears once the
        // activity is paused and stopped.
        assertFalse(updateScheduled());
        controller.pause().stop();
        assertTrue(updateScheduled());
    }

    /**
     * Looks for a pending job whose "type" extra equals the code of the update trigger.
     */
    private boolean updateScheduled() {
        return ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().stream()
                .anyMatch(job -> ReminderJobs.JobTrigger.UPDATE_DATASOURCE.code.equals(job.getExtras().getString("type")));
    }
}
