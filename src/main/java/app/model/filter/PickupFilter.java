/*
 * Turns a voice search query into an event period. It narrows the pickups from the base period by
 * category and location keys and computes the date range the query names. getRange either picks a
 * single weekday, stepped from the given calendar in the query's direction, or hands a week or
 * month to the base class with that direction as offset. getTitle renders that range plus the
 * chosen locations and categories, and when no day is named getEvents trims the list to the
 * earliest pickup times. A null query leaves events unfiltered and makes the title fall back to
 * the no-events text.
 */
package app.model.filter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import app.agenda.model.EventPeriod;
import app.model.pickup.Pickup;
import app.resources2.Strings;
import app.util.DateUtils;
import app.voice.SearchQuery;
import app.voice.SearchQuery.DateUnit;
import app.voice.SearchQuery.TimeRelation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * filters pickups by the locations, categories and time span of a search query
 */
public class PickupFilter extends EventPeriod {
    /**
     * May be null; getTitle, getEvents and getRange each check it first and then fall back to the
     * description, the unfiltered list or a null range.
     */
    private final SearchQuery settings;

    public PickupFilter(SearchQuery settings) {
        super(PeriodType.UNDEFINED);
        this.settings = settings;
    }

    /**
     * Maps only WEEK and MONTH to their period types; any other unit, weekday or not, yields ALL.
     */
    private PeriodType toFilterPeriod(DateUnit unit) {
        switch (unit) {
            case WEEK:
                return PeriodType.WEEK;
            case MONTH:
                return PeriodType.MONTH;
        }
        return PeriodType.ALL;
    }

    /**
     * Gives the java.util.Calendar constant for a weekday unit and 0 for any other unit, which
     * matches no DAY_OF_WEEK value; getRange calls it only after unit.getWeekday() holds.
     */
    private int toCalendarDay(DateUnit unit) {
        switch (unit) {
            case SUNDAY:
                return Calendar.SUNDAY;
            case MONDAY:
                return Calendar.MONDAY;
            case TUESDAY:
                return Calendar.TUESDAY;
            case WEDNESDAY:
                return Calendar.WEDNESDAY;
            case THURSDAY:
                return Calendar.THURSDAY;
            case FRIDAY:
                return Calendar.FRIDAY;
            case SATURDAY:
                return Calendar.SATURDAY;
        }
        return 0;
    }

    /**
     * The result is both the step for the weekday search and the offset passed to the base range:
     * UPCOMING gives +1, PRECEDING gives -1 and any other relation gives 0.
     */
    private int toDayOffset(TimeRelation relation) {
        switch (relation) {
            case UPCOMING:
                return 1;
            case PRECEDING:
                return -1;
        }
        return 0;
    }

    @Override
    public String getShortTitle(Context context) {
        return getTitle(context);
    }

    @Override
    public String getTitle(Context context) {
        if (settings == null) {
            return getDescription(context);
        }

        // The period argument does not matter here, because getRange replaces it or, for a
        // weekday, ignores it.
        Pair<Calendar, Calendar> range = getRange(context, PeriodType.UNDEFINED, getBaseCalendar(), 0, false);
        Calendar begin = range.first;
        Calendar end = range.second;
        // The range end is exclusive, so one second is taken off to show the last moment inside
        // the range rather than the start of the following day.
        end.add(Calendar.SECOND, -1);

        String beginStr = DateUtils.formatRangeDate(begin.getTime());
        String endStr = DateUtils.formatRangeDate(end.getTime());
        StringBuilder result = new StringBuilder(beginStr + " – " + endStr);
        // Each filter adds its display values as a comma-separated line under the date span.
        if (settings.getLocation() != null) {
            result.append("\nin ");
            result.append(TextUtils.join(", ", settings.getLocation().getValues()));
        }
        if (settings.getCategory() != null) {
            result.append("\nfür ");
            result.append(TextUtils.join(", ", settings.getCategory().getValues()));
        }
        return result.toString();
    }

    @Override
    public List<Pickup> getEvents(Context context, int offset) {
        // Null or empty base lists go back unchanged, as does every list when no query is set.
        List<Pickup> allEvents = super.getEvents(context, offset);
        if (settings == null || allEvents == null || allEvents.size() <= 0) {
            return allEvents;
        }

        // filter by category
        if (settings.getCategory() != null) {
            List<Pickup> filteredEvents = new ArrayList<>();
            // Keys go into a set for fast lookup; since the location pass below runs on this
            // result, a pickup has to match both filters to remain.
            Set<String> selectedCategories = new HashSet<>(settings.getCategory().getKeys());
            for (Pickup p : allEvents) {
                if (selectedCategories.contains(p.getCategoryId())) {
                    filteredEvents.add(p);
                }
            }
            allEvents = Collections.unmodifiableList(filteredEvents);
        }

        // filter by location
        if (settings.getLocation() != null) {
            List<Pickup> filteredEvents = new ArrayList<>();
            Set<String> selectedLocations = new HashSet<>(settings.getLocation().getKeys());
            for (Pickup p : allEvents) {
                if (selectedLocations.contains(p.getLocationId())) {
                    filteredEvents.add(p);
                }
            }
            allEvents = Collections.unmodifiableList(filteredEvents);
        }

        // return "next x" events (lookup a period with up to 10 events)
        if (settings.getTimeSpec().getDay() == DateUnit.NONE && !allEvents.isEmpty()) {
            List<Pickup> filteredEvents = new ArrayList<>();
            // The isEmpty check above guards this line, since both filters may have removed every
            // pickup.
            long timestamp = allEvents.get(0).getPickupTime();
            for (Pickup p : allEvents) {
                if (timestamp != p.getPickupTime()) {
                    if (filteredEvents.size() >= 10)
                        break;
                    timestamp = p.getPickupTime();
                }
                filteredEvents.add(p);
            }
            allEvents = Collections.unmodifiableList(filteredEvents);
        }

        return allEvents;
    }

    @Override
    protected Pair<Calendar, Calendar> getRange(Context context, PeriodType period, Calendar calendar, int offset, boolean showPast) {
        if (settings == null) {
            return null;
        }

        // A negative direction, meaning PRECEDING, also asks the base range to look into the past.
        int direction = toDayOffset(settings.getTimeSpec().getRelation());
        DateUnit unit = settings.getTimeSpec().getDay();
        boolean relativeToPast = (direction < 0);

        // handle specific weekday
        if (unit.getWeekday()) {
            // The passed calendar itself is stepped one day at a time. With a direction, the first
            // step always leaves the starting day, so "next Monday" asked on a Monday lands a week
            // later. For example, from a Wednesday, FRIDAY takes +2 days with UPCOMING and -5 days
            // with PRECEDING.
            int dayOfWeek = toCalendarDay(unit);

            // align our anchor to the preferred weekday
            Calendar anchor = (Calendar) calendar.clone();
            // Without a direction the search runs forward and may stop at today.
            while ((direction != 0 && calendar.equals(anchor)) || calendar.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
                // Without a direction the step is forward, so the search never goes into the past.
                calendar.add(Calendar.DATE, direction == 0 ? 1 : direction);
            }

            // result is the next/previous day
            Calendar end = (Calendar) calendar.clone();
            // The range is the chosen day.
            end.add(Calendar.DAY_OF_YEAR, 1);
            // Both ends keep the starting calendar's time of day, with the end lying exactly one
            // day later.
            return new Pair<>(calendar, end);
        }

        // week/month
        period = toFilterPeriod(unit);
        // The incoming period is replaced by the one derived from the unit; the direction goes in
        // as the offset and the past flag as showPast.
        return super.getRange(context, period, calendar, direction, relativeToPast);
    }

    @Override
    public String getDescription(Context context) {
        // Used as the title whenever no query is set.
        return context.getString(Strings.noEventsText);
    }
}
