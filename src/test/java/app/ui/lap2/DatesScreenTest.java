package app.ui.lap2;

import android.app.job.*;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.*;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.*;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.sql.Date;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.*;
import java.util.*;

import app.agenda.model.EventPeriod;
import app.calendar.ui.grid.*;
import app.config.ConfigManager;
import app.navigation.NavigableActivity;
import app.resources2.Ids;
import app.start.Aspect;
import app.stubs.server.DataSet;
import app.ui.ScreenTest;
import app.ui.list.*;
import app.util.DateUtils;

import static org.junit.Assert.*;

/** The dates screen: period tabs and pages, pickup detail, locations, calendar. */
public class DatesScreenTest extends ScreenTest {

    private Aspect openDates(EventPeriod.PeriodType type) throws Exception {
        // The destination has the title "Abfuhrtermine" and a period type; openCalendar passes
        // null as the type.
        return start(NavigableActivity.createIntent(app, NavigableActivity.createAspectDestination(app, "Abfuhrtermine", type), null));
    }

    private static void pickMenuItem(Aspect aspect, String title) {
        AspectMenuFragment fragment = find(aspect, AspectMenuFragment.class);
        MenuBuilder menu = new MenuBuilder(aspect);
        fragment.onCreateOptionsMenu(menu, aspect.getMenuInflater());
        // Menu titles are CharSequences, hence contentEquals. Every item with the title is
        // dispatched to the fragment.
        for (int i = 0; i < menu.size(); i++) if (title.contentEquals(menu.getItem(i).getTitle())) fragment.onOptionsItemSelected(menu.getItem(i));
    }

    /** Checks the tabs' counts: the stand-in's pickups of today, tomorrow, the week, the month, all; not at hidden locations. */
    private static void checkCounts(Aspect aspect, String... hidden) {
        LocalDate today = LocalDate.now();
        // The tabs in order are today, tomorrow, week, month and all; the entries of from and to
        // with the same index bound one tab.
        LocalDate[] from = {today, today.plusDays(1), today, today, today};
        // TemporalAdjusters.next is strictly after today, so the week ends at the next first
        // weekday. A Wednesday with a Monday start runs to the following Monday, and a Monday
        // itself to the Monday a week later. The month ends at the 1st of the next month, and
        // "all" ends a year ahead.
        LocalDate[] to = {today.plusDays(1), today.plusDays(2), today.with(TemporalAdjusters.next(WeekFields.of(Locale.getDefault()).getFirstDayOfWeek())),
                today.withDayOfMonth(1).plusMonths(1), today.plusYears(1)};
        ViewGroup items = aspect.findViewById(Ids.lapTabItems);
        for (int i = 0; i < 5; i++) {
            int n = 0;
            // Pickups whose location id is among the hidden ids are not counted.
            for (DataSet.Pickup p : served(from[i], to[i])) if (!List.of(hidden).contains(p.location.id)) n++;
            // Both sides are turned into strings, so the count label's text is compared exactly.
            assertEquals("" + n, ((TextView) items.getChildAt(i).findViewById(Ids.lapTabCount)).getText() + "");
        }
    }

    @Test
    public void periodTabsWithCountsPagesAndCards() throws Exception {
        loadData();
        Aspect aspect = openDates(EventPeriod.PeriodType.TODAY);
        LapTabsFragment tabs = find(aspect, LapTabsFragment.class);
        TabLayout tabLayout = aspect.findViewById(Ids.lapTabLayout);
        checkCounts(aspect);
        // today's page: the date label, then a card per pickup
        List<String> rows = texts(recycler(find(aspect, LapListFragment.class)));
        // Row 0 is the date label for today; the cards follow it.
        assertEquals(DateUtils.formatPickupDate(Date.valueOf(LocalDate.now())), rows.get(0));
        assertEquals(titles(DataSet.due(LocalDate.now())), titles(rows));

        // the week tab shows its pager instead: 54 weeks, titled by their distance
        tabLayout.getTabAt(2).select();
        // Idling commits the tab switch before its fragment is looked up.
        idle();
        // Tab fragments are tagged "lab_tab_fragment_" plus the tab index. Switching hides the old
        // one instead of removing it, so tab 0 is still found and is hidden.
        LapPagerFragment week = (LapPagerFragment) tabs.getChildFragmentManager().findFragmentByTag("lab_tab_fragment_2");
        assertTrue(!week.isHidden() && tabs.getChildFragmentManager().findFragmentByTag("lab_tab_fragment_0").isHidden());
        PagerAdapter pages = ((ViewPager) week.getView().findViewById(Ids.lapViewPager)).getAdapter();
        assertEquals(54, pages.getCount());
        assertEquals(List.of("Diese Woche", "Nächste Woche", "In 2 Wochen"), List.of(pages.getPageTitle(0), pages.getPageTitle(1), pages.getPageTitle(2)));

        // pull-to-refresh asks the job scheduler for a forced update
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(find(aspect, LapListFragment.class).getView())).onRefresh();
        boolean asked = false;
        // Any pending job whose extras have the type "UPDR" counts as the forced update.
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) asked |= "UPDR".equals(job.getExtras().getString("type"));
        assertTrue(asked);
    }

    @Test
    public void cardOpensPickupDetailAndStaleKeyShowsNotFound() throws Exception {
        ConfigManager data = loadData();
        Aspect aspect = openDates(EventPeriod.PeriodType.TOMORROW);
        DataSet.Pickup p = DataSet.due(LocalDate.now().plusDays(1)).get(0);
        // Cards contain the pickup's street, so clicking by street opens this pickup.
        click(recycler(find(aspect, LapListFragment.class)), p.location.street);
        Intent detail = started(aspect);
        // The detail reads as label and value pairs: type, date, place as "city (street) | zip",
        // and description.
        assertEquals(List.of("Abfallart", p.category.name + " | " + p.category.subtitle, "Datum", DateUtils.formatPickupDate(Date.valueOf(p.date)),
                "Ort", p.location.city + " (" + p.location.street + ") | " + p.location.zip, "Beschreibung", p.category.description),
                texts(recycler(find((SimpleScreenFragment) start(detail), LapDetailFragment.LapDetailContent.class))));
        // after an update the pickups are new nodes: the old key finds nothing
        server.touch();
        data.update(app, true, false);
        assertEquals(List.of("Abfuhr nicht gefunden"), texts(recycler(find((SimpleScreenFragment) start(detail), LapDetailFragment.LapDetailContent.class))));
    }

    @Test
    public void streetsByCityAndAnUntickedStreetLeavesEveryList() throws Exception {
        loadData();
        Aspect aspect = openDates(EventPeriod.PeriodType.TODAY);
        pickMenuItem(aspect, "Orte");
        // A controller is kept so the locations screen can be torn down in lifecycle order below.
        ActivityController<ItemListActivity> locations = Robolectric.buildActivity(ItemListActivity.class, started(aspect)).setup();
        idle();
        ItemListFragment.ItemLoader list = find(locations.get(), ItemListFragment.ItemLoader.class);
        // Cities appear as header rows, each followed by its streets with their zip codes.
        assertEquals(List.of("Beispieldorf", "Kirchweg | 54321", "Musterstadt", "Bahnhofstraße | 12345", "Hauptstraße | 12345"), texts(recycler(list)));
        click(recycler(list), "Kirchweg");
        locations.get().finish();
        locations.pause().stop().destroy();
        // Idling after the teardown lets the unticked street reach the dates lists before they are
        // counted.
        idle();
        // Pickups at location id "l3" must now be missing from every tab count.
        checkCounts(aspect, "l3");
        assertFalse(texts(recycler(find(aspect, LapListFragment.class))).toString().contains("Kirchweg"));
    }

    private CalendarFragment openCalendar() throws Exception {
        Aspect aspect = openDates(null);
        pickMenuItem(aspect, "Kalender");
        // Choosing "Kalender" finishes the dates activity and starts another Aspect that holds the
        // calendar.
        assertTrue(aspect.isFinishing());
        return find((Aspect) start(started(aspect)), CalendarFragment.class);
    }

    /** Checks that the shown month's days run from the 1st, in its weekday's column; returns the cells. */
    private static List<View> checkMonth(CalendarFragment calendar, LocalDate first, int firstDayOfWeek) {
        assertEquals(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.GERMAN).format(first), ((TextView) calendar.getView().findViewById(Ids.monthLabel)).getText() + "");
        ViewPager pager = calendar.getView().findViewById(Ids.pager);
        List<View> cells = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            MonthGridView grid = (MonthGridView) pager.getChildAt(i);
            // The pager holds several month grids. The one whose start month matches is picked,
            // and Calendar.MONTH counts from 0, hence the -1.
            if (grid.getStartDate().get(Calendar.MONTH) == first.getMonthValue() - 1) cells = views(grid, BaseDayCell.class::isInstance, new ArrayList<>());
        }
        // DayOfWeek values run Monday=1 to Sunday=7, and %7+1 turns them into Calendar constants,
        // Sunday=1 to Saturday=7. For a Wednesday 1st that gives 4, and with a Monday start (2)
        // the offset is (4-2+7)%7=2, the third column. A Sunday 1st gives 1 and an offset of 6.
        int offset = (first.getDayOfWeek().getValue() % 7 + 1 - firstDayOfWeek + 7) % 7;
        // The message carries the date and the day, so a failing cell can be identified.
        for (int d = 1; d <= first.lengthOfMonth(); d++) assertEquals(first + " +" + d, "" + d, text(cells.get(offset + d - 1)));
        // Only the month's own cells are returned, so index day-1 is that day's cell.
        return cells.subList(offset, offset + first.lengthOfMonth());
    }

    @Test
    public void monthGridWithMarkersPagingAndTheTappedDaysPickups() throws Exception {
        ConfigManager data = loadData();
        CalendarFragment calendar = openCalendar();
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        checkMonth(calendar, first, Calendar.getInstance().getFirstDayOfWeek());
        // today is chosen at the start: its pickups show under the grid
        CalendarFragment.AspectSheet sheet = find(calendar.getChildFragmentManager(), CalendarFragment.AspectSheet.class);
        // The sheet under the grid starts with today's pickups.
        assertEquals(titles(DataSet.due(LocalDate.now())), titles(texts(recycler(sheet))));

        // the next month: a day with pickups shows their colours; tapped, it lists them
        calendar.getView().findViewById(Ids.nextButton).performClick();
        idle();
        first = first.plusMonths(1);
        LocalDate day = served(first, first.plusMonths(1)).get(0).date;
        View cell = checkMonth(calendar, first, Calendar.getInstance().getFirstDayOfWeek()).get(day.getDayOfMonth() - 1);
        Set<Integer> colours = new HashSet<>(), markers = new HashSet<>();
        for (DataSet.Pickup p : DataSet.due(day)) colours.add(Color.parseColor(p.category.color));
        // Marker views are taken to be those with a plain colour background whose parent has
        // exactly five children. Their colours are compared as a set with the pickups' category
        // colours.
        for (View v : views(cell, v -> v.getBackground() instanceof ColorDrawable && ((ViewGroup) v.getParent()).getChildCount() == 5, new ArrayList<>())) {
            markers.add(((ColorDrawable) v.getBackground()).getColor());
        }
        assertEquals(colours, markers);
        // Tapping the cell loads that day into the sheet: its date label first, then its cards.
        cell.performClick();
        List<String> rows = texts(recycler(sheet));
        assertEquals(DateUtils.formatPickupDate(Date.valueOf(day)), rows.get(0));
        assertEquals(titles(DataSet.due(day)), titles(rows));
        // after an update a tapped card still finds its pickup
        server.touch();
        data.update(app, true, false);
        // After the forced update, idling lets the sheet reload. A card clicked then must still
        // open a detail that starts with "Abfallart".
        idle();
        click(recycler(sheet), DataSet.due(day).get(0).location.street);
        assertEquals("Abfallart", texts(recycler(find((SimpleScreenFragment) start(started(calendar.getActivity())), LapDetailFragment.LapDetailContent.class))).get(0));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void weekStartChangeMovesTheGridsOnScreen() throws Exception {
        ConfigManager data = loadData();
        CalendarFragment calendar = openCalendar();
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        checkMonth(calendar, first, Calendar.MONDAY);
        // The flag is reset in finally, so a failed assertion does not leave later tests with a
        // Sunday start.
        server.setConfig("common.week_starts_with_sunday", "true");
        try {
            // The fetch runs asynchronously. The test waits until the weekday header starts with
            // "So" before checking the shifted grid.
            data.fetchAsync(app, r -> { });
            ViewGroup weekdays = calendar.getView().findViewById(Ids.weekdayContainer);
            waitFor(() -> "So".contentEquals(((TextView) weekdays.getChildAt(0)).getText()));
            checkMonth(calendar, first, Calendar.SUNDAY);
        } finally {
            server.setConfig("common.week_starts_with_sunday", "false");
        }
    }
}
