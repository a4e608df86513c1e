package app.voice;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.sql.Date;
import java.time.*;
import java.time.format.*;
import java.time.temporal.*;
import java.util.*;

import app.resources2.Ids;
import app.stubs.server.DataSet;
import app.ui.ScreenTest;
import app.util.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class VoiceSearchTest extends ScreenTest {

    /**
     * This pattern formats the range ends in the title line: two-digit day and month and a
     * four-digit year.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    /** Runs the search the assistant sends, with the spoken text as "query"; returns the result title and rows. */
    private List<String> search(String query) {
        return shown(Robolectric.buildActivity(VoiceSearchActivity.class, searchIntent(query)).setup().get());
    }

    private Intent searchIntent(String query) {
        // The action is the Google actions search action; the class is set explicitly so the test
        // activity receives it.
        return new Intent("com.google.android.gms.actions.SEARCH_ACTION").setClass(app, VoiceSearchActivity.class).putExtra("query", query);
    }

    private static List<String> shown(VoiceSearchActivity voice) {
        // Element 0 is the title text, and the result rows follow it.
        List<String> shown = new ArrayList<>(List.of(((TextView) voice.findViewById(Ids.voice_result_text)).getText() + ""));
        shown.addAll(texts(recycler(find(voice, VoiceResultFragment.ResultAspectFragment.class))));
        return shown;
    }

    @Test
    public void spokenCategoryAndWeekShowTheirPickupsWithTheRange() throws Exception {
        loadData();
        List<String> shown = search("Wann ist die Abfuhr für Restmüll in der nächsten Woche");
        // "nächsten Woche" starts at the next first weekday; the title spans it and the sixth day
        // after it, then "für Restmüll" on a new line.
        LocalDate from = LocalDate.now().with(TemporalAdjusters.next(WeekFields.of(Locale.getDefault()).getFirstDayOfWeek()));
        assertEquals(DAY.format(from) + " – " + DAY.format(from.plusDays(6)) + "\nfür Restmüll", shown.get(0));
        List<DataSet.Pickup> expected = new ArrayList<>();
        // Only pickups of category id "rest" in those seven days are expected.
        for (DataSet.Pickup p : served(from, from.plusDays(7))) if (p.category.id.equals("rest")) expected.add(p);
        // Row 1 is the date label of the earliest expected pickup.
        assertEquals(DateUtils.formatPickupDate(Date.valueOf(expected.get(0).date)), shown.get(1));
        assertEquals(titles(expected), titles(shown));

        // a weekday with "letzten": that day before today (the stand-in has pickups 3 days back)
        LocalDate day = LocalDate.now().minusDays(3);
        // The weekday's German name combined with "letzten" resolves to that day three days back,
        // so the title's range starts and ends on the same day.
        shown = search("Abfuhr am letzten " + day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.GERMAN));
        assertEquals(List.of(DAY.format(day) + " – " + DAY.format(day), DateUtils.formatPickupDate(Date.valueOf(day))), shown.subList(0, 2));
        assertEquals(titles(DataSet.due(day)), titles(shown));
    }

    @Test
    public void aSearchWithoutQueryTextShowsTheFailure() throws Exception {
        loadData();
        // A null query shows only the failure text, with no rows.
        assertEquals(List.of("Die Anfrage wurde nicht verstanden."), search(null));
        // the same when it reaches the screen while that is open with another search
        ActivityController<VoiceSearchActivity> voice = Robolectric.buildActivity(VoiceSearchActivity.class, searchIntent("Abfuhr für Restmüll in der nächsten Woche")).setup();
        assertTrue(shown(voice.get()).get(0).endsWith("\nfür Restmüll"));
        // The new intent reaches the running activity and replaces its title with the failure
        // text.
        voice.newIntent(searchIntent(null));
        assertEquals("Die Anfrage wurde nicht verstanden.", shown(voice.get()).get(0));
    }
}
