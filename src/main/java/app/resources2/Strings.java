/*
 * Maps each string name the code uses to its id in R.string; the fields are listed alphabetically,
 * capitalised names first, and each is a direct copy of the generated value. Callers turn an id
 * into text for the current locale through the Android resources, so the id here stays the same
 * across languages while the text it yields does not.
 */
package app.resources2;

import app.R;

/**
 * String resource ids, one per name the code reads.
 */
public final class Strings {

    public static final int L = R.string.L;
    public static final int M0 = R.string.M0;
    public static final int V = R.string.V;
    /**
     * A string missing from the resources makes the R.string reference on its line fail to
     * compile, so each line here pins one entry that must exist in the string files.
     */
    public static final int battery_settings_unavailable = R.string.battery_settings_unavailable;
    public static final int calendar_day_section_description = R.string.calendar_day_section_description;
    public static final int calendar_day_section_title_format = R.string.calendar_day_section_title_format;
    public static final int calendar_day_section_unknown = R.string.calendar_day_section_unknown;
    public static final int d0 = R.string.d0;
    public static final int dateLabel = R.string.dateLabel;
    public static final int defaultCategoryLabel = R.string.defaultCategoryLabel;
    public static final int descriptionLabel = R.string.descriptionLabel;
    public static final int development_title = R.string.development_title;
    public static final int k0 = R.string.k0;
    public static final int lateReminderPrefix = R.string.lateReminderPrefix;
    public static final int licenses = R.string.licenses;
    public static final int locationLabel = R.string.locationLabel;
    public static final int locationPermissionRationale = R.string.locationPermissionRationale;
    public static final int locations_title = R.string.locations_title;
    public static final int logout = R.string.logout;
    public static final int logoutConfirmMessage = R.string.logoutConfirmMessage;
    public static final int logoutConfirmTitle = R.string.logoutConfirmTitle;
    public static final int maintenance = R.string.maintenance;
    /**
     * The five menu titles (calendar, development, locations, refresh, settings) are separate ids;
     * adding a menu entry needs both a new string resource and a line here.
     */
    public static final int menuCalendar = R.string.menuCalendar;
    public static final int menuDevelopment = R.string.menuDevelopment;
    public static final int menuLocations = R.string.menuLocations;
    public static final int menuRefresh = R.string.menuRefresh;
    public static final int menuSettings = R.string.menuSettings;
    public static final int n = R.string.n;
    public static final int news_title = R.string.news_title;
    public static final int noEventsText = R.string.noEventsText;
    /**
     * offset_future_prefix and offset_past_prefix are two separate ids, one for each direction of
     * an offset.
     */
    public static final int offset_future_prefix = R.string.offset_future_prefix;
    public static final int offset_past_prefix = R.string.offset_past_prefix;
    public static final int outdatedData = R.string.outdatedData;
    public static final int outdated_data = R.string.outdated_data;
    /**
     * The period ids come in sets: all, month and week each have a label, a description and a
     * short form; today and tomorrow have a label and a description; next and previous month and
     * week have only a label. A new period with a description needs both lines.
     */
    public static final int period_all = R.string.period_all;
    public static final int period_all_description = R.string.period_all_description;
    public static final int period_all_short = R.string.period_all_short;
    public static final int period_month = R.string.period_month;
    public static final int period_month_description = R.string.period_month_description;
    public static final int period_month_short = R.string.period_month_short;
    public static final int period_next_month = R.string.period_next_month;
    public static final int period_next_week = R.string.period_next_week;
    public static final int period_previous_month = R.string.period_previous_month;
    public static final int period_previous_week = R.string.period_previous_week;
    public static final int period_today = R.string.period_today;
    public static final int period_today_description = R.string.period_today_description;
    public static final int period_tomorrow = R.string.period_tomorrow;
    public static final int period_tomorrow_description = R.string.period_tomorrow_description;
    public static final int period_week = R.string.period_week;
    public static final int period_week_description = R.string.period_week_description;
    public static final int period_week_short = R.string.period_week_short;
    public static final int pickupNotFound = R.string.pickupNotFound;
    public static final int reminderTitleSuffix = R.string.reminderTitleSuffix;
    public static final int reminder_details = R.string.reminder_details;
    public static final int reminder_status = R.string.reminder_status;
    public static final int reminders_title = R.string.reminders_title;
    public static final int s0 = R.string.s0;
    public static final int searchHint = R.string.searchHint;
    public static final int service_status = R.string.service_status;
    public static final int services = R.string.services;
    public static final int settings_title = R.string.settings_title;
    /**
     * The unit names cover months and weeks only; there is no day unit among these ids.
     */
    public static final int unit_months = R.string.unit_months;
    public static final int unit_weeks = R.string.unit_weeks;
    public static final int upTitle = R.string.upTitle;
    public static final int urlError = R.string.urlError;
    /**
     * The four voice ids cover the menu entry, the search screen title, the waiting status and a
     * failed query.
     */
    public static final int voice_menu_item = R.string.voice_menu_item;
    public static final int voice_query_failed = R.string.voice_query_failed;
    public static final int voice_search_title = R.string.voice_search_title;
    public static final int voice_status_waiting = R.string.voice_status_waiting;
    public static final int w = R.string.w;
    /**
     * The seven weekday ids appear in alphabetical order, Friday first, not in week order, so code
     * needing the week sequence has to list them itself rather than follow this file.
     */
    public static final int weekdayFriday = R.string.weekdayFriday;
    public static final int weekdayMonday = R.string.weekdayMonday;
    public static final int weekdaySaturday = R.string.weekdaySaturday;
    public static final int weekdaySunday = R.string.weekdaySunday;
    public static final int weekdayThursday = R.string.weekdayThursday;
    public static final int weekdayTuesday = R.string.weekdayTuesday;
    public static final int weekdayWednesday = R.string.weekdayWednesday;
    public static final int y0 = R.string.y0;
}
