/*
 * Loads menu content from the data set that loadData provides. A classification list goes through
 * loadData, with progress reports and a CatalogIndex. Nav lists go through loadItems and are
 * reduced to their titles by the load helper. The helper keeps waiting 300 ms after the first
 * report, so a second report would be counted and fail the exactly-once check.
 */
package app.menu.item;

import android.content.Context;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.StandInTest;
import app.catalog.CatalogIndex;
import app.config.ConfigManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Classification and nav lists fetched from their URLs (or inline); each load reported once. */
public class MenuLoadTest extends StandInTest {

    /** The titles loaded, or null on failure; fails unless exactly one report came. */
    private static String load(MenuItem2 item, Context context) {
        // Reports are counted rather than flagged, so a repeated onItemsLoaded call shows up as 2.
        AtomicInteger reports = new AtomicInteger();
        AtomicReference<String> titles = new AtomicReference<>();
        item.loadItems(context, new MenuItem2.ItemsCallback() {
            public void onProgress(int progress) {
            }

            public void onItemsLoaded(boolean success, List<MenuItem2> items) {
                List<String> list = new ArrayList<>();
                if (success) for (MenuItem2 i : items) list.add(i.getTitle());
                titles.set(success ? list.toString() : null);
                reports.incrementAndGet();
            }
        });
        // The deadline is set before the wait, so waitFor returns only once a report has come and
        // 300 ms have passed.
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> reports.get() > 0 && System.currentTimeMillis() > end);
        assertEquals(1, reports.get());
        return titles.get();
    }

    @Test
    public void classificationListFetchedAndSearched() throws Exception {
        ConfigManager cm = loadData();
        AtomicReference<CatalogIndex> index = new AtomicReference<>();
        List<Integer> progress = new CopyOnWriteArrayList<>();
        ((MenuItem2) cm.getDataset().getItem(app, "abc").getContent()).loadData(app, new MenuItem2.LoadCallback() {
            public void onProgress(int percent) {
                progress.add(percent);
            }

            public void onLoaded(boolean success, CatalogIndex data) {
                index.set(data);
            }
        });
        waitFor(() -> index.get() != null);
        // after the connection (50 %) the percentage rises while the body is read, up to 100
        for (int i = 2; i < progress.size(); i++) assertTrue(progress.toString(), progress.get(i) >= progress.get(i - 1));
        assertEquals(100, (int) progress.get(progress.size() - 1));
        int count = 0;
        // The sizes of all groups returned for a single space are summed and must come to 27.
        for (List<?> group : index.get().search(" ").getGroups()) count += group.size();
        assertEquals(27, count);
        // a synonym admits its entry; one letter matches at the start only
        assertEquals("[G]", index.get().search("milch").getTitles().toString());
        // A one-letter query must give 4 entries in its first group.
        assertEquals(4, index.get().search("a").getGroups().get(0).size());
    }

    @Test
    public void navListsFetchedOrInlineAndFailureReported() throws Exception {
        ConfigManager cm = loadData();
        assertEquals("[Bahnhofstraße, Hauptstraße, Kirchweg, Wertstoffhof Beispieldorf, Wertstoffhof Musterstadt]",
                load((MenuItem2) cm.getDataset().getItem(app, "strassen").getContent(), app));
        MenuItem2 centres = (MenuItem2) cm.getDataset().getItem(app, "service").getChildren().get(3).getContent();
        assertEquals("[Wertstoffhof Musterstadt, Wertstoffhof Beispieldorf]", load(centres, app));
        MenuItem2 missing = cm.getRecord(server.url("fehlt.xml"), "Fehlt", false);
        assertEquals(null, load(missing, app));
        assertSame(missing, cm.findItem(missing.getPath()));
    }
}
