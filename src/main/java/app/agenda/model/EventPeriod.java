/*
 * Describes the five selectable time spans for listing pickup dates (today, tomorrow, week, month,
 * all) with their string and icon resources, and selects the pickups that fall in a span. getAll
 * builds one instance per type once and keeps them in a static list, which ofType searches.
 * getEvents reads the dataset's dates and the store's show-past setting, asks getRange for a
 * half-open window anchored at midnight of the current day and shifted by a page offset, and
 * returns the matching pickups sorted. Week and month periods are paged: getOffset and
 * getStartOffset give the furthest page forward and back, and getPageCount adds them up.
 */
package app.agenda.model;

import android.content.Context;
import android.util.Pair;

import app.base.BaseApplication;
import app.config.ConfigManager;
import app.model.pickup.Pickup;
import app.resources2.Drawables;
import app.resources2.Strings;
import app.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class EventPeriod extends ConfigReader {

    /**
     * Filled lazily by getAll and then shared; every caller receives this same list.
     */
    private static List<EventPeriod> cachedValues;

    public enum PeriodType {
        TODAY("today"),
        TOMORROW("tomorrow"),
        WEEK("week"),
        MONTH("month"),
        ALL("all"),
        UNDEFINED("undefined");

        public final String key;

        PeriodType(final String key) {
            this.key = key;
        }

        /**
         * Unknown or null keys map to UNDEFINED rather than throwing.
         */
        public static PeriodType fromKey(final String key) {
            for (final PeriodType item : values()) {
                if (item.key.equals(key)) {
                    return item;
                }
            }
            return UNDEFINED;
        }
    }

    private final PeriodType period;
    private int titleRes;
    private int shortTitleRes;
    private int iconRes;
    private int descriptionRes;

    /**
     * Set only for WEEK and MONTH, the periods getTitleForOffset pages through; other types leave
     * them 0.
     */
    private int rangeUnitRes;
    private int previousRes;
    private int nextRes;

    private String key;

    protected EventPeriod(final PeriodType period) {
        this.period = period;

        // UNDEFINED matches no case, so its resources stay 0 and key stays null; getAll never
        // creates it.
        switch (period) {
            case TODAY:
                shortTitleRes = titleRes = Strings.period_today;
                iconRes = Drawables.ic_period_today;
                descriptionRes = Strings.period_today_description;
                key = "0";
                break;
            case TOMORROW:
                shortTitleRes = titleRes = Strings.period_tomorrow;
                iconRes = Drawables.ic_period_tomorrow;
                descriptionRes = Strings.period_tomorrow_description;
                key = "1";
                break;
            case WEEK:
                titleRes = Strings.period_week;
                shortTitleRes = Strings.period_week_short;
                rangeUnitRes = Strings.unit_weeks;
                previousRes = Strings.period_previous_week;
                nextRes = Strings.period_next_week;
                iconRes = Drawables.ic_period_week;
                descriptionRes = Strings.period_week_description;
                key = "2";
                break;
            case MONTH:
                titleRes = Strings.period_month;
                shortTitleRes = Strings.period_month_short;
                rangeUnitRes = Strings.unit_months;
                previousRes = Strings.period_previous_month;
                nextRes = Strings.period_next_month;
                iconRes = Drawables.ic_period_month;
                descriptionRes = Strings.period_month_description;
                key = "3";
                break;
            case ALL:
                titleRes = Strings.period_all;
                shortTitleRes = Strings.period_all_short;
                iconRes = Drawables.ic_period_all;
                descriptionRes = Strings.period_all_description;
                key = "4";
                break;
        }
    }

    public static EventPeriod ofType(final PeriodType type) {
        // Returns null for UNDEFINED, the one type getAll leaves out.
        for (final EventPeriod period : getAll()) {
            if (period.getType() == type) {
                return period;
            }
        }
        return null;
    }

    public static List<EventPeriod> getAll() {
        if (cachedValues == null) {
            cachedValues = new ArrayList<>();
            for (final PeriodType type : PeriodType.values()) {
                if (type == PeriodType.UNDEFINED) {
                    continue;
                }
                cachedValues.add(new EventPeriod(type));
            }
        }
        return cachedValues;
    }

    private int getMaxOffset() {
        // Weeks page up to 53 steps and months 12, roughly a year each way; only relative periods
        // use this.
        return (period == PeriodType.WEEK ? 53 : 12);
    }

    public int getPageCount(final Context context) {
        if (isRelative()) {
            // Pages run from getStartOffset to getOffset inclusive. A week list without past dates
            // has 53 + 0 + 1 = 54 pages and with past dates 53 + 53 + 1 = 107; a month list has 13
            // or 25.
            return Math.abs(getOffset()) + Math.abs(getStartOffset(context)) + 1;
        } else {
            return 1;
        }
    }

    public String getShortTitle(final Context context) {
        return context.getString(shortTitleRes);
    }

    public int getIcon() {
        return iconRes;
    }

    public String getTitle(final Context context) {
        return context.getString(titleRes);
    }

    public String getTitleForOffset(final Context context, final int offset) {
        if (offset == 0) {
            return getTitle(context);
        }

        // Neighbouring pages get their own wording, while further pages combine a prefix, the
        // distance and the unit. For example, offset -3 on WEEK gives the past prefix, "3" and the
        // weeks unit.
        if (offset == -1) {
            return context.getString(previousRes);
        } else if (offset == 1) {
            return context.getString(nextRes);
        } else if (offset < -1) {
            return context.getString(Strings.offset_past_prefix) + " " +
                    (-offset) + " " + context.getString(rangeUnitRes);
        } else if (offset > 1) {
            return context.getString(Strings.offset_future_prefix) + " " +
                    offset + " " + context.getString(rangeUnitRes);
        }
        return getTitle(context);
    }

    protected Calendar getBaseCalendar() {
        // Midnight of the current day in the default time zone, the anchor every range is measured
        // from.
        final Calendar ret = Calendar.getInstance();
        ret.set(Calendar.MILLISECOND, 0);
        ret.set(Calendar.SECOND, 0);
        ret.set(Calendar.MINUTE, 0);
        ret.set(Calendar.HOUR_OF_DAY, 0);
        return ret;
    }

    public PeriodType getType() {
        return period;
    }

    public boolean isRelative() {
        return this.period == PeriodType.MONTH || this.period == PeriodType.WEEK;
    }

    public List<Pickup> getEvents(final Context context, final int offset) {
        final ConfigManager dataSet = BaseApplication.from(context).getComponent();
        final Collection<Pickup> dates = dataSet.getDataset().getDates();
        final boolean showPast = dataSet.getStore().isShowPastDates();

        final Calendar base = getBaseCalendar();
        final Pair<Calendar, Calendar> range = getRange(context, this.period, base, offset, showPast);
        if (range == null) {
            return Collections.emptyList();
        }
        final Calendar minDate = range.first;
        final Calendar maxDate = range.second;

        final long minT = minDate.getTimeInMillis();
        final long maxT = maxDate.getTimeInMillis();

        final List<Pickup> ret = new ArrayList<>();
        for (final Pickup date : dates) {
            if (date.getLocation().isSelected()) {
                continue;
            }
            final long forT = date.getPickupDate().getTime();
            // The window is half-open: a pickup exactly at maxDate belongs to the next page.
            if (forT >= minT && forT < maxT) {
                ret.add(date);
            }
        }
        // Relies on Pickup's own Comparable ordering.
        Collections.sort(ret);
        return ret;
    }

    // Returns the [start, end) range; the start stays at the base day unless past dates or a later page are shown.
    protected Pair<Calendar, Calendar> getRange(final Context context, final PeriodType period, final Calendar base, final int offset, final boolean showPast) {
        Calendar minDate = base;
        Calendar maxDate = null;
        switch (period) {
            case TODAY: {
                // TODAY spans one day from midnight; showPast only swaps in an equal copy of base,
                // so the window does not widen.
                maxDate = (Calendar) base.clone();
                maxDate.add(Calendar.DAY_OF_YEAR, 1);
                if (showPast) {
                    minDate = (Calendar) base.clone();
                }
                break;
            }
            case TOMORROW: {
                // TOMORROW is the whole day after base, with no paging or past handling.
                minDate = (Calendar) base.clone();
                minDate.add(Calendar.DAY_OF_YEAR, 1);
                maxDate = (Calendar) base.clone();
                maxDate.add(Calendar.DAY_OF_YEAR, 2);
                break;
            }
            case WEEK: {
                final AppConfig dataStore = BaseApplication.from(context).getComponent().getStore();

                maxDate = (Calendar) base.clone();

                final boolean weekSundayFirst = dataStore.isWeekStartsWithSunday();
                if (weekSundayFirst) {
                    maxDate.setFirstDayOfWeek(Calendar.SUNDAY);
                }

                // Jumps offset + 1 weeks ahead, then moves to the first day of that week, which is
                // Sunday when the store asks for it and the locale's default otherwise. So page 0
                // ends where next week starts: from a Wednesday with Monday first, +7 days reaches
                // the next Wednesday and the set gives the Monday of that week.
                maxDate.add(Calendar.DAY_OF_YEAR, (offset + 1) * 7);
                maxDate.set(Calendar.DAY_OF_WEEK, maxDate.getFirstDayOfWeek());

                // Without past dates, page 0 starts at base rather than at the week start, so the
                // earlier days of the current week are cut off. Later pages, and any page when
                // showPast is set, cover exactly the seven days before maxDate.
                if (showPast || offset > 0) {
                    minDate = (Calendar) maxDate.clone();
                    minDate.add(Calendar.DAY_OF_YEAR, -7);
                }
                break;
            }
            case MONTH: {
                maxDate = (Calendar) base.clone();
                // The end is the first day of the month offset + 1 months after base. From day 15
                // with offset 0 that is day 1 of the next month, and with showPast the start
                // becomes day 1 of the current month.
                maxDate.add(Calendar.MONTH, offset + 1);
                maxDate.set(Calendar.DAY_OF_MONTH, maxDate.getMinimum(Calendar.DAY_OF_MONTH));
                if (showPast || offset > 0) {
                    minDate = (Calendar) maxDate.clone();
                    minDate.add(Calendar.MONTH, -1);
                }
                break;
            }
            case ALL:
            default: {
                // ALL covers base up to one year ahead; showPast moves the start to one year
                // before base by stepping two years back from the end.
                maxDate = (Calendar) base.clone();
                maxDate.add(Calendar.YEAR, 1);
                if (showPast) {
                    minDate = (Calendar) maxDate.clone();
                    minDate.add(Calendar.YEAR, -2);
                }
                break;
            }
        }
        return new Pair<>(minDate, maxDate);
    }

    public String getEventCountText(final Context context) {
        // Counts only page 0, so for weeks and months it covers the current span only.
        return getEvents(context, 0).size() + "";
    }

    public String getDayNumberText() {
        switch (this.period) {
            case TODAY:
                return DateUtils.getTodayNumber() + "";
            case TOMORROW:
                return DateUtils.getTomorrowNumber() + "";
            case UNDEFINED:
            case WEEK:
            case MONTH:
            case ALL:
            default:
                break;
        }
        // Periods longer than a day have no single day number, so null is returned.
        return null;
    }

    public int getOffset() {
        if (isRelative()) {
            return getMaxOffset();
        } else {
            return 0;
        }
    }

    public int getStartOffset(final Context context) {
        // Negative only for weeks or months when past dates are shown, letting pages go as far
        // back as forward.
        return (isRelative() && BaseApplication.from(context).getComponent().getStore().isShowPastDates() ? -getMaxOffset() : 0);
    }

    public String getDescription(final Context context) {
        return context.getString(descriptionRes);
    }
}
