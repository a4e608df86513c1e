/*
 * Exercises ConfigManager, AuthFlow, DeletedLocations, NewsInfo, Diagnostics and ServerUrls
 * against the server that StandInTest provides, all through the shared app context. The
 * asynchronous calls fetchAsync and checkAuth are made blocking: their callback value goes into an
 * AtomicReference, and waitFor polls until it is set. update and reset return their Result
 * directly. loadData from the base class returns a ConfigManager whose data has already been
 * downloaded. A restart is modeled by building a new ConfigManager with ConfigManager.create,
 * which can only see what was persisted. Tests that change a server config key put it back in a
 * finally block so later tests see the default.
 */
package app.config;

import android.webkit.CookieManager;

import org.junit.Test;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import app.R;
import app.StandInTest;
import app.base.BaseApplication;
import app.config.ConfigManager.FetchResult;
import app.config.ConfigManager.Result;
import app.config.ConfigManager.UpdateResult;
import app.diagnose.Diagnostics;
import app.locations.DeletedLocations;
import app.model.pickup.NewsInfo;
import app.model.pickup.Pickup;
import app.model.pickup.PickupLocation;
import app.plist.PlistReader;
import app.stubs.server.DataSet;
import app.stubs.server.StandInServer;
import app.support.Preferences;
import app.support.ServerUrls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The data jobs against the stand-in: config, data set, update checks, login check, reset, locations, news, diagnostics, host. */
public class DataJobsTest extends StandInTest {

    /**
     * The callback may run on another thread; the AtomicReference makes its value visible to the
     * test thread polling in waitFor.
     */
    private FetchResult fetch(ConfigManager cm) {
        AtomicReference<FetchResult> result = new AtomicReference<>();
        cm.fetchAsync(app, result::set);
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /**
     * Uses the same blocking pattern for AuthFlow.checkAuth and returns the AuthState it reports.
     */
    private AuthFlow.AuthState auth() {
        AtomicReference<AuthFlow.AuthState> state = new AtomicReference<>();
        AuthFlow.checkAuth(app, state::set);
        waitFor(() -> state.get() != null);
        return state.get();
    }

    /**
     * A config key set on the server is applied to the store after one fetch. A ConfigManager
     * built with create must then report the store as loaded, with the same flag and base start
     * color, so the fetched config was persisted and not only held in memory.
     */
    @Test
    public void configFetchedAppliedAndCachedAcrossRestart() {
        server.setConfig("common.show_past_dates", "true");
        try {
            ConfigManager cm = BaseApplication.from(app).getComponent();
            // a stored entry that is no cookie is left out of the request
            CookieManager.getInstance().setCookie(ServerUrls.getUrl(ServerUrls.UrlType.CONFIG_URL), "kaputt");
            assertEquals(FetchResult.SUCCESS, fetch(cm));
            assertEquals("Abfallkalender", cm.getStore().getTitle());
            assertTrue(cm.getStore().isShowPastDates());
            // create stands for a restart here: it sees only what the earlier fetch stored.
            ConfigManager restarted = ConfigManager.create(app);
            assertTrue(restarted.getStore().isLoaded() && restarted.getStore().isShowPastDates());
            assertEquals(0xFF2E7D32, restarted.getStore().getBaseStartColor());
        } finally {
            server.setConfig("common.show_past_dates", "false");
        }
    }

    /**
     * After loadData the data set must be on disk as source.db. A new ConfigManager must restore
     * the server's last-changed time in epoch milliseconds and every pickup from DataSet.pickups,
     * matched by uuid on category name and day. The final size check makes sure the reload holds
     * no dates beyond those counted.
     */
    @Test
    public void dataDownloadedSavedAndReloadedAfterRestart() throws Exception {
        loadData();
        assertTrue(Arrays.asList(app.fileList()).contains("source.db"));
        ConfigManager restarted = ConfigManager.create(app);
        assertEquals(server.lastChanged().toInstant().toEpochMilli(), restarted.getLastChanged());
        int count = 0;
        for (DataSet.Pickup p : DataSet.pickups(LocalDate.now(), ZoneId.systemDefault())) {
            Pickup loaded = restarted.getDataset().getDate(p.uuid);
            assertEquals(p.category.name, loaded.getCategory().getName());
            // the day key is the local midnight of the pickup's day
            assertEquals(p.date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), loaded.getPickupTime());
            count++;
        }
        assertEquals(count, restarted.getDataset().getDates().size());
    }

    /**
     * While the server's last-changed time is unchanged, a non-forced update reports
     * SUCCESS_UNMODIFIED. touch advances that time, so the next update downloads and records it,
     * and the update after that is unmodified again.
     */
    @Test
    public void updateUnmodifiedUntilServerTouched() throws Exception {
        ConfigManager cm = loadData();
        assertEquals(UpdateResult.SUCCESS_UNMODIFIED, cm.update(app, false, false).status);
        server.touch();
        assertEquals(UpdateResult.SUCCESS_MODIFIED, cm.update(app, false, false).status);
        assertEquals(server.lastChanged().toInstant().toEpochMilli(), cm.getLastChanged());
        assertEquals(UpdateResult.SUCCESS_UNMODIFIED, cm.update(app, false, false).status);
        // forced: downloaded whatever the version
        assertEquals(UpdateResult.SUCCESS_MODIFIED, cm.update(app, true, false).status);
    }

    /**
     * In maintenance even a forced update reports ERROR_UNMODIFIED, with showMaintenance set and
     * the maintenance message, and the data set loaded earlier is kept. The config fetch reports
     * MAINTENANCE too.
     */
    @Test
    public void maintenanceKeepsDataAndReportsMaintenance() throws Exception {
        ConfigManager cm = loadData();
        server.setMaintenance(true);
        Result result = cm.update(app, true, false);
        assertEquals(UpdateResult.ERROR_UNMODIFIED, result.status);
        assertTrue(result.showMaintenance);
        assertEquals(app.getString(R.string.message_data_update_maintenance), result.detail);
        assertFalse(cm.getDataset().isEmpty());
        assertEquals(FetchResult.MAINTENANCE, fetch(cm));
    }

    /**
     * Without loadData there is no session. The config still fetches, but a forced data update is
     * ERROR_UNAVAILABLE with the server-error message, is marked retryable, and leaves the data
     * set empty.
     */
    @Test
    public void withoutSessionDataIsRefused() {
        ConfigManager cm = BaseApplication.from(app).getComponent();
        assertEquals(FetchResult.SUCCESS, fetch(cm));
        Result result = cm.update(app, true, false);
        assertEquals(UpdateResult.ERROR_UNAVAILABLE, result.status);
        assertEquals(app.getString(R.string.message_data_update_server_error), result.detail);
        assertTrue(result.retryable && cm.getDataset().isEmpty());
    }

    /**
     * A 6000-character title makes the fetch report UNREACHABLE and leaves the store unloaded; the
     * title is put back afterwards. The test then maps an extra path under the host to the
     * invalid-data message. A host nothing answers on gives UNREACHABLE for the fetch and
     * ERROR_UNAVAILABLE for the update.
     */
    @Test
    public void lengthLimitAndStatusMapping() {
        ConfigManager cm = BaseApplication.from(app).getComponent();
        char[] title = new char[6000];
        Arrays.fill(title, 'x');
        server.setConfig("common.title", new String(title));
        try {
            assertEquals(FetchResult.UNREACHABLE, fetch(cm));
            assertFalse(cm.getStore().isLoaded());
        } finally {
            server.setConfig("common.title", "Abfallkalender");
        }
        ServerUrls.configureHost(app, server.host() + "/fehlt");
        assertEquals(app.getString(R.string.message_data_update_invalid), cm.update(app, true, false).detail);
        // This host stays configured for the rest of the test and is not reset here.
        ServerUrls.configureHost(app, "127.0.0.1:1");
        assertEquals(FetchResult.UNREACHABLE, fetch(cm));
        assertEquals(UpdateResult.ERROR_UNAVAILABLE, cm.update(app, true, false).status);
    }

    /**
     * checkAuth reports UNAUTHENTICATED with no session and MAINTENANCE once the server is in
     * maintenance, even though still no one is logged in.
     */
    @Test
    public void loginCheckWithoutSessionAndInMaintenance() {
        assertEquals(AuthFlow.AuthState.UNAUTHENTICATED, auth());
        server.setMaintenance(true);
        assertEquals(AuthFlow.AuthState.MAINTENANCE, auth());
    }

    /**
     * reset reports SUCCESS_MODIFIED and leaves an empty data set, an unloaded store and a
     * last-changed time of 0. A newly created ConfigManager also comes up empty, so the stored
     * copy was cleared too.
     */
    @Test
    public void resetAfterLogoutEmptiesDataAndConfig() throws Exception {
        ConfigManager cm = loadData();
        assertEquals(UpdateResult.SUCCESS_MODIFIED, cm.reset(app).status);
        assertTrue(cm.getDataset().isEmpty());
        assertFalse(cm.getStore().isLoaded());
        assertEquals(0L, cm.getLastChanged());
        assertTrue(ConfigManager.create(app).getDataset().isEmpty());
    }

    /**
     * Selecting l2 and calling updateLocationSelection records it as hidden. After the server is
     * touched and the data reloaded, l2 is still selected and l1 is not, so the hidden set
     * outlives a new download.
     */
    @Test
    public void hiddenLocationsKeptAcrossLoads() throws Exception {
        ConfigManager cm = loadData();
        cm.getDataset().getLocation("l2").setSelected(true);
        DeletedLocations.updateLocationSelection(app);
        server.touch();
        assertEquals(UpdateResult.SUCCESS_MODIFIED, cm.update(app, false, false).status);
        assertTrue(cm.getDataset().getLocation("l2").isSelected());
        assertFalse(cm.getDataset().getLocation("l1").isSelected());
        // hiding every location hides none
        for (PickupLocation l : cm.getDataset().getLocations()) l.setSelected(true);
        DeletedLocations.updateLocationSelection(app);
        assertTrue(DeletedLocations.getDeletedLocations(app).isEmpty());
        // After every location was selected, a reloaded data set shows l3 unselected, so the empty
        // hidden set is what was stored.
        assertFalse(ConfigManager.create(app).getDataset().getLocation("l3").isSelected());
        // a location with an empty street sorts before one with a street, either way round
        PickupLocation town = location(""), street = location("Hauptstraße");
        assertTrue(town.compareTo(street) < 0 && street.compareTo(town) > 0);
    }

    /**
     * Builds a PickupLocation from an inline plist with a fixed id, city and zip plus the given
     * street, so the two compared locations differ only in street.
     */
    private static PickupLocation location(String street) throws Exception {
        return new PickupLocation(PlistReader.parse("<plist version=\"1.0\"><dict><key>id</key><string>l9</string>"
                + "<key>city</key><string>Musterstadt</string><key>zip</key><string>12345</string>"
                + "<key>street</key><string>" + street + "</string></dict></plist>"), null);
    }

    /**
     * findItem must return the very instance that getNews returns for its path. hasNewVersion
     * stays true until saveVersion stores the version; after that, even the news of a newly
     * created ConfigManager reports nothing new.
     */
    @Test
    public void newsFoundByPathAndShownOncePerVersion() throws Exception {
        ConfigManager cm = loadData();
        NewsInfo news = cm.getNews();
        assertSame(news, cm.findItem(news.getPath()));
        assertTrue(news.hasNewVersion(app));
        news.saveVersion(app);
        assertFalse(ConfigManager.create(app).getNews().hasNewVersion(app));
    }

    /**
     * sendDiagnostics reports success through a Boolean callback. The server's last upload must
     * carry the given code as mcode and exactly the entries in StandInServer.DIAGNOSIS_ENTRIES, in
     * that order, since two lists are compared.
     */
    @Test
    public void diagnosticsZipUploaded() throws Exception {
        loadData();
        AtomicReference<Boolean> sent = new AtomicReference<>();
        Diagnostics.sendDiagnostics(app, "Fall 7", sent::set);
        waitFor(() -> sent.get() != null);
        assertTrue(sent.get());
        assertEquals("Fall 7", server.lastUpload().mcode);
        assertEquals(StandInServer.DIAGNOSIS_ENTRIES, new ArrayList<>(server.lastUpload().entries.keySet()));
    }

    /**
     * configureHost stores the host, and resetHost followed by initialize reads it back, so the
     * config URL is built with https and the configured host and port. After clearPreferences the
     * same reset and initialize fall back to the default host, which shows the configured host is
     * kept in the preferences.
     */
    @Test
    public void configuredHostRestoredAtStartAndClearedWithPreferences() {
        ServerUrls.configureHost(app, "example.org:8443");
        ServerUrls.resetHost();
        ServerUrls.initialize(app);
        assertEquals("https://example.org:8443/config.xml", ServerUrls.getUrl(ServerUrls.UrlType.CONFIG_URL));
        // links to the configured host are its own, port or not
        assertTrue(RemoteApi.isDefaultHost(RemoteApi.getHost(ServerUrls.getUrl(ServerUrls.UrlType.SETTINGS_URL))));
        // A host other than the configured one is not treated as the default host.
        assertFalse(RemoteApi.isDefaultHost("example.com"));
        Preferences.clearPreferences(app);
        ServerUrls.resetHost();
        ServerUrls.initialize(app);
        assertEquals("app.service-host.example", ServerUrls.getHost());
    }
}
