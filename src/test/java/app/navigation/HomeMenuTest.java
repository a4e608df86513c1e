/*
 * Drives the Home activity under Robolectric and reads its state back through the fragment tree.
 * menuStack() finds the menu stack inside the tabbar fragment tagged "lap_master", and grid()
 * picks the page in front of the ViewPager. titles() reads the item titles shown in that grid.
 * openHome() and startHome() wait until the grid shows titles, so menus built in the background
 * are ready before any assertion. Server config a test changes is put back in a finally block. The
 * tests with the sw600dp qualifier get the wide layout, with a separate detail stack and a dialog.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.R;
import app.config.ConfigManager;
import app.menu.screen.MenuLinkFragment;
import app.menu.screen.MenuPageFragment;
import app.menu.screen.MenuPagerFragment;
import app.menu.screen.MenuStackFragment;
import app.reminder.core.ReminderJobs;
import app.resources2.Ids;
import app.resources2.Strings;
import app.start.Home;
import app.start.ListScreen;
import app.start.Nav;
import app.support.BroadcastAction;
import app.tabbar.BackgroundFragment;
import app.tabbar.TabbarFragment;
import app.ui.list2.NavFragment;
import app.voice.VoiceSearchActivity;
import app.webview.CommandLauncher;
import app.webview.SettingsFragment;
import app.webview.WebLinkScreen;
import app.webview.WebTest;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home screen and what it opens: menu grid and pages, sub-menus and back, tabs, detail screens, search, media requests. */
public class HomeMenuTest extends WebTest {

    /**
     * The root menu titles in grid order; a test compares titles() with this list to tell that the
     * menu is back at its root.
     */
    static final List<String> MAIN = Arrays.asList("Abfuhrtermine", "Abfall-ABC", "Straßenverzeichnis", "Service", "Einstellungen");

    /**
     * Set by startHome() or directly by a test; every helper reads the activity from it.
     */
    ActivityController<Home> home;

    @Test
    public void homeShowsTheMainMenuAsGrid() throws IOException {
        // Set before Home starts, so the header image is configured when Home builds its screen.
        server.setConfig("android.start_screen_background_image", server.url("img/E8F5E9.png"));
        try {
            openHome();
            assertEquals(MAIN, titles());
            assertEquals(1, viewPager().getAdapter().getCount());
            // With a single page there is no page title.
            assertNull(viewPager().getAdapter().getPageTitle(0));
            // the start image fills its frame as the config's layout says: scale_aspect_fill crops
            assertEquals(ImageView.ScaleType.CENTER_CROP, ((ImageView) home.get().findViewById(Ids.headerImage)).getScaleType());
        } finally {
            // Cleared even when an assertion fails, so later tests start without the image.
            server.setConfig("android.start_screen_background_image", null);
        }
    }

    @Test
    public void moreThanNineItemsGoOnNumberedPages() throws IOException {
        // Loads first because restartWith() rewrites the source.db that loading stores.
        loadData();
        StringBuilder items = new StringBuilder();
        // Seven extras plus the five main items make twelve. With nine per page that gives two
        // pages, and the second holds the last three main items.
        for (int i = 1; i <= 7; i++) items.append(item("title", "Extra " + i, "type", "html", "html", "<p>" + i + "</p>"));
        restartWith(items.toString());
        startHome();
        assertEquals(2, viewPager().getAdapter().getCount());
        assertEquals("Seite 2", viewPager().getAdapter().getPageTitle(1));
        assertEquals(9, titles().size());
        viewPager().setCurrentItem(1);
        // The second page is built after the switch, so the test waits until the grid in front
        // shows its three items.
        waitFor(() -> titles().size() == 3);
        assertEquals(Arrays.asList("Straßenverzeichnis", "Service", "Einstellungen"), titles());
    }

    @Test
    public void itemWithChildrenPushesItsMenuAndBackPopsIt() throws IOException {
        openHome();
        click("Service");
        waitFor(() -> titles().contains("Hinweise"));
        assertEquals(Arrays.asList("Alle", "Informationen", "Hinweise", "Wertstoffhöfe"), titles());
        assertEquals("Service", home.get().getSupportActionBar().getTitle());
        // The first back pops the Service menu without finishing Home; the second, at the root,
        // finishes it.
        home.get().onBackPressed();
        waitFor(() -> titles().equals(MAIN));
        assertFalse(home.get().isFinishing());
        home.get().onBackPressed();
        assertTrue(home.get().isFinishing());
    }

    @Test
    public void recreatedHomeKeepsItsMenu() throws IOException {
        openHome();
        click("Service");
        waitFor(() -> titles().contains("Hinweise"));
        // The activity is rebuilt, and the pushed Service menu and its action bar title come back
        // with it.
        home.recreate();
        waitFor(() -> titles().contains("Hinweise"));
        assertEquals("Service", home.get().getSupportActionBar().getTitle());
        home.get().onBackPressed();
        waitFor(() -> titles().equals(MAIN));
    }

    @Test
    public void configChangeRecoloursTheOpenScreen() throws IOException {
        ConfigManager config = loadData();
        startHome();
        // Kept so the wait below can detect the recolouring.
        int before = home.get().getWindow().getStatusBarColor();
        server.setConfig("android.base_start_color", "#C62828");
        try {
            // The callback does nothing; the test waits on the status bar colour instead.
            config.fetchAsync(app, result -> { });
            waitFor(() -> home.get().getWindow().getStatusBarColor() != before);
            // The expected colour is the store's system bar colour, not the raw config string.
            assertEquals(config.getStore().getSystemBarColor(), home.get().getWindow().getStatusBarColor());
        } finally {
            // Puts back the start colour so later tests read the same config.
            server.setConfig("android.base_start_color", "#2E7D32");
        }
    }

    @Test
    public void tabOpensItsItem() throws IOException {
        openHome();
        tab("Straßen");
        // The tab starts Nav with the fragment class and title as extras rather than pushing a
        // menu.
        Intent nav = started(home.get());
        assertEquals(Nav.class.getName(), nav.getComponent().getClassName());
        assertEquals(NavFragment.class, nav.getSerializableExtra("lap_fragment"));
        assertEquals("Straßen", nav.getStringExtra("lap_title"));
        tab("Abfall-ABC");
        // The Abfall-ABC tab starts ListScreen instead of Nav.
        assertEquals(ListScreen.class.getName(), started(home.get()).getComponent().getClassName());
    }

    @Test
    public void itemWithoutChildrenOpensInDetailActivityWhoseSearchItemFilters() throws IOException {
        Nav nav = openNav();
        NavFragment fragment = (NavFragment) nav.getSupportFragmentManager().getFragments().get(0);
        assertEquals("Straßenverzeichnis", fragment.getTitle());
        View window = root(nav);
        // The street list fills asynchronously, so the test waits for both streets before testing
        // the filter.
        waitFor(() -> texts(window).contains("Kirchweg") && texts(window).contains("Hauptstraße"));
        // Masks out the single flag, so other display options do not matter.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, nav.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        Menu menu = new MenuBuilder(nav);
        // A standalone MenuBuilder gets the options menu from the activity without drawing a
        // toolbar.
        nav.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem search = menu.findItem(Ids.searchMenuItem);
        assertTrue(search.isVisible());
        ((SearchView) search.getActionView()).setQuery("kirch", false);
        // Filtering happens later, so the test waits until Hauptstraße is gone and then checks
        // that Kirchweg remains.
        waitFor(() -> !texts(window).contains("Hauptstraße"));
        assertTrue(texts(window).contains("Kirchweg"));
    }

    @Test
    public void detailActivityWithoutFragmentFinishes() {
        // Built without an intent, Nav has no fragment extra and finishes during setup.
        assertTrue(Robolectric.buildActivity(Nav.class).setup().get().isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp")
    public void backPopsTheDetailStackBeforeTheMenu() throws IOException {
        openHome();
        // The detail stack of the wide layout; it shows a BackgroundFragment until an item is
        // chosen.
        StackFragment detail = (StackFragment) home.get().getSupportFragmentManager().findFragmentByTag("lap_master_stack");
        assertTrue(detail.currentFragment() instanceof BackgroundFragment);
        click("Service");
        waitFor(() -> titles().contains("Informationen"));
        click("Informationen");
        assertTrue(detail.currentFragment() instanceof WebLinkScreen);
        // A second detail screen pushed on top, so the detail stack has something to pop.
        home.get().onAction("Hinweise", server.url("info/"));
        assertTrue(detail.canPop());
        // Back takes the detail stack first, then the menu stack, and only then finishes Home.
        home.get().onBackPressed();
        assertFalse(detail.canPop());
        assertTrue(menuStack().canPop());
        home.get().onBackPressed();
        assertFalse(menuStack().canPop());
        home.get().onBackPressed();
        assertTrue(home.get().isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp")
    public void settingsOpenInDetailDialogWhoseCloseStopsRefresh() throws IOException {
        openHome();
        click("Einstellungen");
        // The dialog is added asynchronously, so its tag is polled before the cast.
        waitFor(() -> home.get().getSupportFragmentManager().findFragmentByTag("lap_dialog") != null);
        DetailDialogFragment dialog = (DetailDialogFragment) home.get().getSupportFragmentManager().findFragmentByTag("lap_dialog");
        StackFragment stack = (StackFragment) dialog.getChildFragmentManager().findFragmentByTag("lap_dialog_stack");
        assertTrue(stack.currentFragment() instanceof SettingsFragment);
        assertTrue(texts(dialog.getDialog().getWindow().getDecorView()).contains(app.getString(Strings.settings_title)));
        // Back on the dialog closes it. Once the tag is gone, a job with the UPDATE_DATASOURCE
        // trigger is pending.
        dialog.getDialog().onBackPressed();
        waitFor(() -> home.get().getSupportFragmentManager().findFragmentByTag("lap_dialog") == null);
        assertNotNull(pendingJob(ReminderJobs.JobTrigger.UPDATE_DATASOURCE));
    }

    @Test
    public void mediaRequestsAnswerAsBroadcast() throws IOException {
        openHome();
        Home h = home.get();
        List<Intent> results = new ArrayList<>();
        // Each MEDIA_REQUEST_COMPLETED broadcast is collected in the order it arrives.
        BroadcastAction.MEDIA_REQUEST_COMPLETED.registerReceiver(app, new BroadcastAction.ActionReceiver() {
            @Override
            public void onIntent(Intent intent) {
                results.add(intent);
            }
        });
        Uri file = Uri.parse("content://dokumente/plan.pdf");
        // Each request starts an activity for result. answer() replies before the next request, so
        // every reply reaches the request just made.
        h.onLink(CommandLauncher.LaunchCommand.FILE_CHOOSER, null, null, null);
        answer(h, Activity.RESULT_OK, new Intent().setData(file));
        h.onLink(CommandLauncher.LaunchCommand.SCAN_BARCODE, server.url("scan/"), null, null);
        answer(h, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4006381 333931"));
        h.onLink(CommandLauncher.LaunchCommand.IMAGE_UPLOAD, server.url("bild/"), null, null);
        answer(h, Activity.RESULT_CANCELED, null);
        // The broadcasts arrive asynchronously, so the test waits for all three before reading
        // them.
        waitFor(() -> results.size() == 3);
        assertEquals("file_chooser", results.get(0).getStringExtra("type"));
        assertEquals(file, results.get(0).getParcelableExtra("uri"));
        // The scan result is form-encoded: the space in "4006381 333931" becomes "+".
        assertEquals("barcode=4006381+333931", results.get(1).getStringExtra("post_string"));
        assertEquals(server.url("scan/"), results.get(1).getStringExtra("upload_url"));
        assertEquals("image_upload", results.get(2).getStringExtra("type"));
        // The default true makes a missing extra fail too; a cancelled upload must report false.
        assertFalse(results.get(2).getBooleanExtra("success", true));
    }

    @Test
    public void showHomeRequestPopsTheMenuToItsRoot() throws IOException {
        openHome();
        click("Service");
        waitFor(() -> titles().contains("Hinweise"));
        // Pausing, delivering the intent and resuming follows the way a running Home receives a
        // new intent.
        home.pause().newIntent(new Intent(app, Home.class).putExtra("lap_show_home", true)).resume();
        waitFor(() -> titles().equals(MAIN));
    }

    @Test
    public void startUrlShowsLinkPageWhoseMenuLinksSelectItems() throws IOException {
        // Set before loadData(), so the loaded config already has the start URL.
        server.setConfig("common.start_screen_url", server.url("info/"));
        try {
            loadData();
            // Built directly because startHome() waits on titles(), and grid() would cast this
            // link page to MenuPagerFragment.
            home = Robolectric.buildActivity(Home.class).setup().visible();
            MenuLinkFragment page = (MenuLinkFragment) menuStack().currentFragment();
            WebView web = webView(page.getView());
            waitFor(() -> server.url("info/").equals(shadowOf(web).getLastLoadedUrl()));
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "menu://service"));
            waitFor(() -> menuStack().currentFragment() instanceof MenuPagerFragment && titles().contains("Hinweise"));
            // The Service menu is pushed above the link page, so the stack can pop back to it.
            assertTrue(menuStack().canPop());
        } finally {
            server.setConfig("common.start_screen_url", null);
        }
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp")
    public void optionsMenuOpensVoiceSearchAndTogglesFullScreen() throws IOException {
        // A microphone and an app that answers speech recognition intents let the voice option
        // lead to VoiceSearchActivity.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), new ResolveInfo());
        openHome();
        Menu menu = new MenuBuilder(home.get());
        home.get().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertNull(option(menu, R.string.titleDevelopment)); // internal builds only
        home.get().onOptionsItemSelected(option(menu, R.string.titleVoice));
        assertEquals(VoiceSearchActivity.class.getName(), started(home.get()).getComponent().getClassName());
        MenuItem full = option(menu, R.string.titleFullScreen);
        View pane = home.get().findViewById(Ids.paneId);
        // Full screen hides the pane and swaps the icon; the second selection shows the pane again
        // with the first icon.
        home.get().onOptionsItemSelected(full);
        assertEquals(View.GONE, pane.getVisibility());
        assertEquals(R.drawable.exitFullScreenIcon, shadowOf(full.getIcon()).getCreatedFromResId());
        home.get().onOptionsItemSelected(full);
        assertEquals(View.VISIBLE, pane.getVisibility());
        assertEquals(R.drawable.fullScreenIcon, shadowOf(full.getIcon()).getCreatedFromResId());
    }

    // --- helpers

    Nav openNav() throws IOException {
        openHome();
        click("Straßenverzeichnis");
        // The Straßenverzeichnis item starts Nav with NavFragment, and that same intent builds the
        // Nav returned here.
        Intent intent = started(home.get());
        assertEquals(Nav.class.getName(), intent.getComponent().getClassName());
        assertEquals(NavFragment.class, intent.getSerializableExtra("lap_fragment"));
        return Robolectric.buildActivity(Nav.class, intent).setup().visible().get();
    }

    static void answer(Activity activity, int resultCode, Intent data) {
        // Consumes the next activity started for result and gives it this result, as the system
        // would on return.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Texts of the TextViews that views() finds under the given view, in the order it lists
        // them.
        for (TextView text : views(view, TextView.class)) texts.add(text.getText().toString());
        return texts;
    }

    /**
     * Takes alternating keys and values; for example item("title", "A") gives
     * "<dict><key>title</key><string>A</string></dict>". An odd count reads past the array and
     * throws.
     */
    static String item(String... keysAndValues) {
        StringBuilder b = new StringBuilder("<dict>");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            b.append("<key>").append(keysAndValues[i]).append("</key><string>").append(keysAndValues[i + 1]).append("</string>");
        }
        return b.append("</dict>").toString();
    }

    /** Puts the items first into the start list of the stored data set and starts the app anew on it. */
    void restartWith(String items) throws IOException {
        File source = app.getFileStreamPath("source.db");
        String plist = new String(Files.readAllBytes(source.toPath()), UTF_8);
        // The items go right after the opening of the start array, so they come first. If that
        // text is not in the file, nothing changes.
        Files.write(source.toPath(), plist.replace("<key>start</key><array>", "<key>start</key><array>" + items).getBytes(UTF_8));
        // Re-running onCreate makes the app read the rewritten data set.
        app.onCreate();
    }

    void openHome() throws IOException {
        loadData();
        startHome();
    }

    void startHome() {
        home = Robolectric.buildActivity(Home.class).setup().visible();
        // Home builds its menu after setup, so the wait makes titles() meaningful for the caller.
        waitFor(() -> !titles().isEmpty());
    }

    MenuStackFragment menuStack() {
        TabbarFragment tabbar = (TabbarFragment) home.get().getSupportFragmentManager().findFragmentByTag("lap_master");
        // The menu stack sits inside the tab bar's stack, under the fragment tagged "lap_master".
        return tabbar.getTabbarStack().getMenuStack();
    }

    ViewPager viewPager() {
        // Depends on the ViewPager being the second child of the pager fragment's root view.
        return (ViewPager) ((ViewGroup) menuStack().currentFragment().getView()).getChildAt(1);
    }

    /** The grid of the page in front. */
    RecyclerView grid() {
        MenuPagerFragment pager = (MenuPagerFragment) menuStack().currentFragment();
        for (Fragment page : pager.getChildFragmentManager().getFragments()) {
            // The pager keeps fragments for pages not in front. Only the one whose page argument
            // matches the current item and whose view is attached to the pager is the visible
            // page.
            if (page instanceof MenuPageFragment && page.getArguments().getInt("lap_screen_page") == viewPager().getCurrentItem()
                    && page.getView() != null && page.getView().getParent() == viewPager()) {
                return page.getView().findViewById(Ids.menuGrid);
            }
        }
        // Null while no page fragment matches yet.
        return null;
    }

    List<String> titles() {
        List<String> titles = new ArrayList<>();
        // An empty list until the menu stack and its front fragment exist, which lets waitFor poll
        // titles() safely.
        RecyclerView grid = menuStack() == null || menuStack().currentFragment() == null ? null : grid();
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(Ids.itemTitle)).getText().toString());
        }
        return titles;
    }

    void click(String title) {
        // child() throws an AssertionError naming the title when no item shows it.
        child(grid(), Ids.itemTitle, title).performClick();
    }

    void tab(String title) {
        // The tabs are the children of the tab container's first child.
        child((ViewGroup) ((ViewGroup) home.get().findViewById(Ids.tabContainer)).getChildAt(0), Ids.tabTitle, title).performClick();
    }

    MenuItem option(Menu menu, int title) {
        // Matches by the resolved title string; returns null when no item has it.
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).getTitle().equals(app.getString(title))) return menu.getItem(i);
        return null;
    }

    /** The child of the group whose view of this id shows the text. */
    static View child(ViewGroup group, int id, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            // Each child is expected to hold a TextView with the given id.
            if (text.equals(((TextView) group.getChildAt(i).findViewById(id)).getText().toString())) return group.getChildAt(i);
        }
        throw new AssertionError("no " + text);
    }
}
