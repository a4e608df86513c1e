package app.ui;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.text.Collator;
import java.util.*;

import app.resources2.Ids;
import app.start.*;
import app.ui.lap.LapClassificationFragment;
import app.ui.lap.LapDetailFragment;
import app.ui.list2.NavFragment;

import static org.junit.Assert.*;

/** The waste A–Z index and the nav lists. */
public class ListScreensTest extends ScreenTest {

    @Test
    public void indexLoadsGroupsFiltersAndOpensAnEntry() throws Exception {
        loadData();
        ListScreen screen = openFromMenu("", "Abfall-ABC");
        LapClassificationFragment index = find(screen, LapClassificationFragment.class);
        RecyclerView list = recycler(find(screen, LapClassificationFragment.ResultsFragment.class));
        // The list fills asynchronously, so the test waits until it holds more than one item.
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        // the 27 terms in alphabetical order, each under its first letter, with the letter sidebar
        List<String> rows = groupedRows(list), sorted = new ArrayList<>(rows);
        // The German collator is used for the expected order, so umlauts sort with their base
        // letters.
        sorted.sort(Collator.getInstance(Locale.GERMAN));
        // Wrapping both pairs in lists checks the row count and the order in one assertion.
        assertEquals(List.of(27, sorted), List.of(rows.size(), rows));
        // Each row reads "K: Kartons", so character 0 is the group letter and character 3 is the
        // term's first letter; the two must match.
        for (String row : rows) assertEquals(row.charAt(0), row.charAt(3));
        assertEquals(View.VISIBLE, index.getView().findViewById(Ids.index_sidebar).getVisibility());
        search(index, "kart");
        // "kart" matches inside terms and regardless of case, so "Eierkartons" and "Kartons" both
        // stay.
        assertEquals(List.of("E: Eierkartons", "G: Getränkekartons", "K: Kartons"), groupedRows(list));

        // an entry's detail: the term, then its classification with its links
        click(list, "Kartons");
        // The click starts a Card activity; start(started(screen)) launches that intent, and the
        // rows of its detail loader are read.
        rows = texts(recycler(find((Card) start(started(screen)), LapDetailFragment.LapDetailLoaderFragment.class)));
        assertEquals(List.of("Abfall", "Kartons | Papier", "Entsorgung", "Papier | blaue Tonne"), rows.subList(0, 4));
        // The detail has seven rows in all: the four fixed rows, the pickup row and two more.
        assertEquals(7, rows.size());
        // The pickup date depends on today, so only the prefix with the default street is
        // compared.
        assertTrue(rows.get(4).startsWith("Nächste Abfuhr Hauptstraße, Musterstadt: "));
        search(index, "altholz");
        click(list, "Altholz");
        // The detail of Altholz ends in a web row, which reads as the server URL it loads.
        assertEquals(List.of("Abfall", "Altholz | Wertstoffhof", "Entsorgung", "Wertstoffhof | Abgabe vor Ort", server.url("info/")),
                texts(recycler(find((Card) start(started(screen)), LapDetailFragment.LapDetailLoaderFragment.class))));
    }

    /** Opens an item of the nav list and checks the screen it starts. */
    private static void opens(Nav nav, RecyclerView list, String title) {
        click(list, title);
        // The intent is taken from the nav activity's queue of started activities; it must target
        // Web and carry the clicked title as "lap_title".
        Intent target = started(nav);
        assertEquals(Web.class.getName(), target.getComponent().getClassName());
        assertEquals(title, target.getStringExtra("lap_title"));
    }

    @Test
    public void navListAlphabeticalWithIndexOrChronologicalCards() throws Exception {
        loadData();
        Nav nav = openFromMenu("", "Straßenverzeichnis");
        // The alphabetical fragment is added later than the activity, so the test waits for it
        // before reading its recycler.
        waitFor(() -> find(nav, NavFragment.AlphabeticalListFragment.class) != null);
        RecyclerView list = recycler(find(nav, NavFragment.AlphabeticalListFragment.class));
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        assertEquals(List.of("B: Bahnhofstraße", "H: Hauptstraße", "K: Kirchweg", "W: Wertstoffhof Beispieldorf",
                "W: Wertstoffhof Musterstadt"), groupedRows(list));
        // A lower-case suffix matches as well: both streets end in "straße".
        search(find(nav, NavFragment.class), "straße");
        assertEquals(List.of("B: Bahnhofstraße", "H: Hauptstraße"), groupedRows(list));
        // as a keyboard capitalises it
        search(find(nav, NavFragment.class), "Haupt");
        assertEquals(List.of("H: Hauptstraße"), groupedRows(list));
        opens(nav, list, "Hauptstraße");

        // a list without index: cards
        Nav centres = openFromMenu("service", "Wertstoffhöfe");
        waitFor(() -> find(centres, NavFragment.ChronologicalListFragment.class) != null);
        RecyclerView cards = recycler(find(centres, NavFragment.ChronologicalListFragment.class));
        // Each card reads as title | address. The order follows the list itself, not the alphabet.
        assertEquals(List.of("Wertstoffhof Musterstadt | Industriestraße 5, Musterstadt",
                "Wertstoffhof Beispieldorf | Industriestraße 5, Beispieldorf"), texts(cards));
        opens(centres, cards, "Wertstoffhof Beispieldorf");
    }
}
