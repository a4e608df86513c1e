/*
 * Month calendar with a list below or beside it that shows the selected day's events. A ViewPager
 * shows 24 month grids built by MonthPagerAdapter, and every grid reads the same DayGrouper and
 * marks the day held in selectionHolder. A tap on a day sets selectionHolder and pushes it into
 * the AspectSheet child, which reloads its list. Receivers registered in onAttach and removed in
 * onDetach react to config changes (week start, marker style) and to data changes (grouping again,
 * refreshing live grids). onCreateView must run before onViewCreated, since resetToToday and the
 * header need the pager and labels it builds.
 */
package app.ui.lap2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.resources2.Ids;
import app.resources2.Layouts;
import app.resources2.Strings;
import app.base.BaseApplication;
import app.calendar.DayEventsSection;
import app.calendar.DayGroup;
import app.calendar.DayGrouper;
import app.agenda.model.AppConfig;
import app.agenda.model.EventPeriod;
import app.support.BroadcastAction;
import app.util.DateUtils;
import app.ui.fragment.base.BaseMenuFragment;
import app.calendar.ui.grid.MonthGridView;
import app.ui.widget.ViewUtils;

public class CalendarFragment extends BaseMenuFragment {

    /**
     * Its aspect is the parent's selectionHolder object itself, so once set, each reload lists
     * whatever day that holder carries at that moment.
     */
    public static class AspectSheet extends LapListFragment {

        private EventPeriod aspect;

        private void setAspect(final EventPeriod aspect) {
            this.aspect = aspect;
            if (this.aspect != null) loadEntries();
        }

        @Override
        protected void loadEntries() {
            // A load requested before any aspect is set makes the parent push its selection, which
            // calls setAspect with the non-null holder and so loads once; without a
            // CalendarFragment parent nothing loads.
            if (this.aspect == null) {
                Fragment parent = getParentFragment();
                if (parent instanceof CalendarFragment) {
                    CalendarFragment calFragment = (CalendarFragment) parent;
                    calFragment.pushSelectionToAspect();
                }
                return;
            }
            super.loadEntries();
        }

        @Override
        protected Pair<EventPeriod, Integer> getLapArgs() {
            return new Pair<>(aspect, 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DayGroup group = selectionHolder.getGroup();
        if (group != null) {
            // Only the selected group's time is kept; onViewCreated looks the group up again from
            // it and falls back to today.
            outState.putLong("ASPECT_CALENDAR_DATE_STATE_KEY", group.getTimeMillis());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState == null) {
            Fragment aspectFragment = new AspectSheet();
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(
                            Ids.fragmentContainer,
                            aspectFragment,
                            Tags.lapAspectFragment)
                    .commit();
            // Running the transaction now lets pushSelectionToAspect at the end of this method
            // find the sheet by tag on the very first creation.
            getChildFragmentManager().executePendingTransactions();
        }

        // Groups the data before getBucket below needs it, and puts the pager on the current
        // month.
        resetToToday();

        long millis = DateUtils.todayMillis();
        if (savedInstanceState != null) {
            millis = savedInstanceState.getLong("ASPECT_CALENDAR_DATE_STATE_KEY", millis);
        }
        DayGroup group = dataSource.getBucket(millis);
        selectionHolder.setGroup(group);

        pushSelectionToAspect();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Registered only while null and cleared in onDetach, so attaching again adds no second
        // receiver.
        if (configReceiver == null) {
            configReceiver = BroadcastAction.CONFIG_CHANGED
                    .registerReceiver(context, new BroadcastAction.ActionReceiver() {
                        @Override
                        public void onIntent(Intent intent) {
                            if (!CalendarFragment.this.isDetached()) refreshSettings();
                        }
                    });
        }

        // Read before onCreateView, so the first adapter builds its pages with these values;
        // refreshSettings compares later values against them.
        AppConfig cfg = BaseApplication.from(context).getComponent().getStore();
        sundayFirst = cfg.isWeekStartsWithSunday();
        fullButtonMarkers = cfg.isCalendarUsesFullButtonCategoryMarkers();

        if (dataReceiver == null) {
            dataReceiver = BroadcastAction.DATAVIEW_CHANGED
                    .registerReceiver(context, new BroadcastAction.ActionReceiver() {
                        @Override
                        public void onIntent(Intent intent) {
                            // New data is grouped again and the selected day looked up in it;
                            // the pages that exist now are refreshed, keeping their selection.
                            dataSource.groupByDay(context);
                            DayGroup group = selectionHolder.getGroup();
                            if (group != null) selectionHolder.setGroup(dataSource.getBucket(group.getTimeMillis()));
                            refreshMonthViews();
                        }
                    });
        }
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState
    ) {
        View root = inflater.inflate(Layouts.calendarLayout, container, false);
        final LinearLayout content = (LinearLayout) root.findViewById(Ids.contentLayout);

        addWeekdayLabels(inflater, (ViewGroup) root.findViewById(Ids.weekdayContainer));
        monthLabel = (TextView) root.findViewById(Ids.monthLabel);

        root.findViewById(Ids.previousButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { showPreviousMonth(); }
        });
        root.findViewById(Ids.nextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { showNextMonth(); }
        });

        pager = (ViewPager) root.findViewById(Ids.pager);
        pager.setAdapter(new MonthPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) { updateHeader(position); }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        // Wide, low screens put the calendar beside the list, otherwise it is stacked above it.
        final View calendarView = root.findViewById(Ids.calendarContainer);
        // This wrapper picks the arrangement on each measure pass, from the size it is actually
        // given.
        ViewGroup newRoot = new FrameLayout(container.getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = View.MeasureSpec.getSize(widthMeasureSpec);
                int height = View.MeasureSpec.getSize(heightMeasureSpec);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) calendarView.getLayoutParams();
                int maxHeight = ViewUtils.dpToPx(getContext(), 400);
                // Example at one pixel per dp: maxHeight is 400 and the limit is ceil(400/0.65) =
                // 616; a 900 by 500 area is wider than high and under 616, so it goes side by side
                // with width min(ceil(585), min(400, 900-300)) = 400.
                if (height < (int) Math.ceil(maxHeight / 0.65f) && width > height) {
                    content.setOrientation(LinearLayout.HORIZONTAL);
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;

                    int maxWidth = width - ViewUtils.dpToPx(getContext(),300);
                    int resizeWidth = (int)Math.ceil(width*0.65f);
                    params.width = Math.min(resizeWidth, Math.min(maxHeight, maxWidth));
                }
                else {
                    content.setOrientation(LinearLayout.VERTICAL);
                    // Example: a 500 by 900 area stacks, and the calendar gets min(ceil(900*0.65)
                    // = 585, 400) = 400 pixels of height.
                    params.height = Math.min((int) Math.ceil(height * 0.65f), maxHeight);
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                // Set before super.onMeasure so this same pass already measures with them.
                calendarView.setLayoutParams(params);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        newRoot.addView(root);
        return newRoot;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        BroadcastAction.unregisterReceiver(getContext(), configReceiver);
        configReceiver = null;

        BroadcastAction.unregisterReceiver(getContext(), dataReceiver);
        dataReceiver = null;
    }

    // implementation

    private static final class Tags {
        static final String lapAspectFragment = "lap_aspect_fragment";
    }

    private boolean sundayFirst;
    private boolean fullButtonMarkers;

    private ViewPager pager;
    private TextView monthLabel;
    private final List<TextView> weekdayLabels = new ArrayList<>();
    /**
     * Grids of the pages that exist now, added in instantiateItem and removed in destroyItem, so
     * refresh loops touch only live pages.
     */
    private final Set<MonthGridView> monthViews = new HashSet<>();

    /**
     * Start of the current day, set in resetToToday; every page's month is derived from it.
     */
    private final Calendar today = Calendar.getInstance();
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.GERMAN);
    /**
     * One grouping of events by day, shared by every grid and used to find the selected day's
     * group.
     */
    private final DayGrouper dataSource = new DayGrouper();
    /**
     * Holds the selected day's group; the same object is the aspect of the AspectSheet.
     */
    private final DayEventsSection selectionHolder = new DayEventsSection();

    private BroadcastAction.ActionReceiver configReceiver;
    private BroadcastAction.ActionReceiver dataReceiver;

    // The pager starts in the middle, with as many months before the current one as after it.
    private static final class Offsets {
        static final int preMonth = 12;
        /**
         * Pages run from 0 to 23: page 12 is the current month, page 0 is twelve months back and
         * page 23 eleven months ahead.
         */
        static final int monthCount = preMonth*2;
    }

    private void refreshSettings() {
        Context context = getContext();
        if (context == null) return;

        AppConfig config = BaseApplication.from(context).getComponent().getStore();

        boolean weekStartsWithSunday = config.isWeekStartsWithSunday();
        // Only a changed week start rebuilds the pager and jumps back to today; the marker style
        // is changed in place.
        if (sundayFirst != weekStartsWithSunday) {
            sundayFirst = weekStartsWithSunday;
            // Live pages keep the start they were built with, so they are built again.
            pager.setAdapter(new MonthPagerAdapter());
            resetToToday();
        }

        boolean fullButtonMarkers = config.isCalendarUsesFullButtonCategoryMarkers();
        // New pages get the field through their constructor, live pages through
        // applyFullButtonMarkers.
        if (this.fullButtonMarkers != fullButtonMarkers) applyFullButtonMarkers(fullButtonMarkers);
    }

    private void refreshMonthViews() {
        for (MonthGridView monthView : monthViews) {
            monthView.refreshKeepSelection();
        }
    }

    private void applyFullButtonMarkers(boolean fullButtonMarkers) {
        this.fullButtonMarkers = fullButtonMarkers;
        for (MonthGridView monthView: monthViews) {
            monthView.setUsesFullButtonCategoryMarkers(fullButtonMarkers);
        }
    }

    private void pushSelectionToAspect() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(Tags.lapAspectFragment);
        if (fragment instanceof AspectSheet) {
            AspectSheet sheet = (AspectSheet) fragment;
            // The holder itself is passed, so setAspect gets a non-null value and loads the list.
            sheet.setAspect(selectionHolder);
        }
    }

    private void addWeekdayLabels(final LayoutInflater inflater, final ViewGroup container) {
        for (int i = 0; i < 7; i++) {
            // The equal weights below share the row width among the seven labels; their text is
            // set in updateHeader.
            TextView label = (TextView) inflater.inflate(Layouts.weekdayLabel, null);
            container.addView(label);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            params.weight = 1.0f;
            label.setLayoutParams(params);

            weekdayLabels.add(label);
        }
    }

    private Calendar monthForPage(int position) {
        int monthOffset = position - Offsets.preMonth;
        // The clone leaves today unchanged; without sundayFirst the first weekday is the default
        // locale's.
        Calendar calendar = (Calendar) today.clone();
        if (sundayFirst) {
            calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        }
        // Day 1 is set before adding months, so each page starts on its month's first day; page 13
        // gives offset 1, the next month, and page 0 gives offset -12.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, monthOffset);
        return calendar;
    }

    private void showNextMonth() {
        movePager(1);
    }

    private void showPreviousMonth() {
        movePager(-1);
    }

    private void movePager(int direction) {
        // ViewPager keeps the index within 0 to 23, so at either end the arrow does nothing.
        pager.setCurrentItem(pager.getCurrentItem() + direction, true);
    }

    private void resetToToday() {
        Context context = getContext();
        if (context == null) return;

        // Recomputed on each call, so a reset after midnight moves today forward.
        long todayMillis = DateUtils.startOfDayMillis(new Date());
        today.setTimeInMillis(todayMillis);
        dataSource.groupByDay(context);

        int page = Offsets.preMonth;
        // No animation; updateHeader is then called directly because onPageSelected need not fire
        // when the pager is already on this page.
        pager.setCurrentItem(page, false);

        refreshMonthViews();
        updateHeader(page);
    }

    private void updateHeader(int position) {
        Context context = getContext();
        if (context == null) return;

        Calendar calendar = monthForPage(position);
        String title = monthFormat.format(calendar.getTime());
        monthLabel.setText(title);

        int[] weekdayResources = new int[] {
                Strings.weekdaySunday,
                Strings.weekdayMonday,
                Strings.weekdayTuesday,
                Strings.weekdayWednesday,
                Strings.weekdayThursday,
                Strings.weekdayFriday,
                Strings.weekdaySaturday
        };
        // Calendar numbers Sunday as 1, so subtracting 1 indexes weekdayResources; with Monday
        // first, startIndex is 1 and the last label gets (1+6)%7 = 0, Sunday.
        int startIndex = calendar.getFirstDayOfWeek() - 1;
        for (int i = 0; i < weekdayLabels.size(); i++) {
            int weekdayIndex = (startIndex + i) % 7;
            weekdayLabels.get(i).setText(context.getString(weekdayResources[weekdayIndex]));
        }
    }

    private void selectDateInMonths(DayGroup dayGroup) {
        for (MonthGridView monthView : monthViews) {
            monthView.setSelectedDate(dayGroup.getCalendar());
        }
    }

    private class MonthPagerAdapter extends PagerAdapter {

        @Override public int getCount() { return Offsets.monthCount; }

        /**
         * instantiateItem returns the grid itself as the page key, so identity comparison is
         * enough.
         */
        @Override public boolean isViewFromObject(View view, Object object) { return view == object; }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = container.getContext();
            // Each page gets the current marker style, the shared data source, its own month start
            // and the current selection, and stays in monthViews until destroyed.
            MonthGridView monthView = new MonthGridView(context, fullButtonMarkers);
            container.addView(monthView);

            monthView.setOnSelectionListener(new MonthGridView.OnDaySelectedListener() {
                @Override
                public void onDaySelected(DayGroup dayGroup, boolean inDisplayedMonth, boolean beforeDisplayedMonth) {
                    // A tap on a day of the previous or next month first turns the pager there and
                    // marks that day in every live grid; in every case the holder and the sheet
                    // then follow the tap.
                    if (!inDisplayedMonth) {
                        if (beforeDisplayedMonth) {
                            showPreviousMonth();
                        }
                        else {
                            showNextMonth();
                        }
                        selectDateInMonths(dayGroup);
                    }

                    selectionHolder.setGroup(dayGroup);
                    pushSelectionToAspect();
                }
            });

            monthView.setDataSource(dataSource);
            monthView.setStartDate(monthForPage(position));
            monthView.refreshKeepSelection();

            DayGroup selectedGroup = selectionHolder.getGroup();
            if (selectedGroup != null) {
                monthView.setSelectedDate(selectedGroup.getCalendar());
            }

            monthViews.add(monthView);
            return monthView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
            monthViews.remove(object);
        }
    }
}
