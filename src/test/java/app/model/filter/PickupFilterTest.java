/*
 * Checks PickupFilter against expectations worked out directly from DataSet's pickups. Each test
 * calls loadData() so the filter has data, builds a SearchQuery through filter(), and collects the
 * filter's event uuids with events(). It then compares them with what due() or served() derive
 * from DataSet for the same rule. All sides are TreeSets, so the comparison ignores order and
 * duplicates.
 */
package app.model.filter;

import org.junit.Test;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Predicate;

import app.StandInTest;
import app.model.pickup.Pickup;
import app.resources2.Strings;
import app.stubs.server.DataSet;
import app.voice.SearchQuery;
import app.voice.SearchQuery.DateUnit;
import app.voice.SearchQuery.StringMatches;
import app.voice.SearchQuery.TimeRelation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The voice filter's rules on the stand-in's data: today's weekday, category and location, "next ten" (a week: VoiceSearchTest). */
public class PickupFilterTest extends StandInTest {

    /**
     * Format of each day in a range title, as "dd.MM.yyyy".
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    /**
     * Read once when the instance is built, so every expectation in a test uses the same day.
     */
    private final LocalDate today = LocalDate.now();

    private static PickupFilter filter(DateUnit unit, TimeRelation relation, StringMatches location, StringMatches category) {
        // The query text is empty, so only the time spec and the two matches shape the filter;
        // null matches pass straight into the query.
        return new PickupFilter(new SearchQuery("", new SearchQuery.TimeSpec(unit, relation), location, category));
    }

    private TreeSet<String> events(PickupFilter filter) {
        TreeSet<String> set = new TreeSet<>();
        // The 0 passed to getEvents is used as it stands; only the uuids are kept, in sorted
        // order.
        for (Pickup p : filter.getEvents(app, 0)) set.add(p.getUuid());
        return set;
    }

    /** The served pickups from today on that pass, in order, up to the limit (whole days). */
    private TreeSet<String> served(Predicate<DataSet.Pickup> pass, int limit) {
        List<DataSet.Pickup> list = new ArrayList<>();
        for (DataSet.Pickup p : DataSet.pickups(today, ZoneId.systemDefault())) {
            // Pickups before today and those the predicate rejects are skipped before the limit is
            // checked.
            if (p.date.isBefore(today) || !pass.test(p)) continue;
            // Once the limit is reached, pickups on the same date as the last kept one are still
            // added, and the first later date ends the loop. With limit 10, if the 10th and 11th
            // pickups share a day, both are kept and the next day stops it.
            if (list.size() >= limit && !p.date.equals(list.get(list.size() - 1).date)) break;
            list.add(p);
        }
        TreeSet<String> set = new TreeSet<>();
        for (DataSet.Pickup p : list) set.add(p.uuid);
        return set;
    }

    private static TreeSet<String> due(LocalDate day) {
        TreeSet<String> set = new TreeSet<>();
        for (DataSet.Pickup p : DataSet.due(day)) set.add(p.uuid);
        return set;
    }

    @Test
    public void weekdayOfTodayForEachRelation() throws Exception {
        loadData();
        // The index is the ISO day number, Monday 1 to Sunday 7, so index 0 of DateUnit is never
        // picked here. On a Wednesday, getValue() is 3 and the fourth constant is used.
        DateUnit unit = DateUnit.values()[today.getDayOfWeek().getValue()];
        PickupFilter current = filter(unit, TimeRelation.CURRENT, null, null);
        assertEquals(due(today), events(current));
        // A single-day range still shows two dates, the same day on each side of the dash.
        assertEquals(DAY.format(today) + " – " + DAY.format(today), current.getTitle(app));
        // UPCOMING moves the weekday one week ahead and PRECEDING one week back.
        assertEquals(due(today.plusDays(7)), events(filter(unit, TimeRelation.UPCOMING, null, null)));
        assertEquals(due(today.minusDays(7)), events(filter(unit, TimeRelation.PRECEDING, null, null)));
    }

    @Test
    public void categoryAndLocationBothApplyAndNextTenEndsWithADay() throws Exception {
        loadData();
        // Two location ids carry the same name, so the title lists that name twice.
        StringMatches town = new StringMatches(Arrays.asList("l1", "l2"), Arrays.asList("Musterstadt", "Musterstadt"));
        StringMatches rest = new StringMatches(Arrays.asList("rest"), Arrays.asList("Restmüll"));
        PickupFilter filter = filter(DateUnit.NONE, TimeRelation.CURRENT, town, rest);
        // The expectation keeps only "rest" pickups and drops location l3, the id town does not
        // list. It uses the same ten-day limit as a query without a date unit.
        assertEquals(served(p -> p.category.id.equals("rest") && !p.location.id.equals("l3"), 10), events(filter));
        // The location line and the category line follow the range, each after a newline.
        assertTrue(filter.getTitle(app).endsWith("\nin Musterstadt, Musterstadt\nfür Restmüll"));
        // Without any match, every served pickup counts, up to ten whole days.
        assertEquals(served(p -> true, 10), events(filter(DateUnit.NONE, TimeRelation.CURRENT, null, null)));
        // without a query there is no range: the title says so
        assertEquals(app.getString(Strings.noEventsText), new PickupFilter(null).getTitle(app));
    }
}
