/*
 * Copies drawable resource ids from R.drawable into constants under the same names, so code can
 * reference them from this one class. Removing or renaming a drawable breaks compilation here,
 * which points to the constant that has to change with it.
 */
package app.resources2;

import app.R;

/**
 * Drawable resource ids, one per name the code reads.
 */
public final class Drawables {

    /**
     * ic_logout and logoutIcon are separate resource names, each copied from its own R.drawable
     * entry. A change to one icon does not carry over to the other.
     */
    public static final int ic_logout = R.drawable.ic_logout;
    public static final int ic_maintenance = R.drawable.ic_maintenance;
    public static final int ic_period_all = R.drawable.ic_period_all;
    public static final int ic_period_month = R.drawable.ic_period_month;
    public static final int ic_period_today = R.drawable.ic_period_today;
    public static final int ic_period_tomorrow = R.drawable.ic_period_tomorrow;
    public static final int ic_period_week = R.drawable.ic_period_week;
    public static final int ic_reminder_status = R.drawable.ic_reminder_status;
    public static final int ic_services = R.drawable.ic_services;
    public static final int iconAlarm = R.drawable.iconAlarm;
    public static final int iconBellLine = R.drawable.iconBellLine;
    public static final int iconBellNormal = R.drawable.iconBellNormal;
    public static final int iconBellRing = R.drawable.iconBellRing;
    public static final int iconBrand = R.drawable.iconBrand;
    public static final int iconCalendar = R.drawable.iconCalendar;
    public static final int iconCheckmark = R.drawable.iconCheckmark;
    public static final int iconDefault = R.drawable.iconDefault;
    public static final int iconDevelopment = R.drawable.iconDevelopment;
    public static final int iconEvent = R.drawable.iconEvent;
    public static final int iconFlash = R.drawable.iconFlash;
    public static final int iconGarbageMan = R.drawable.iconGarbageMan;
    public static final int iconGarbageTruck = R.drawable.iconGarbageTruck;
    public static final int iconLocations = R.drawable.iconLocations;
    public static final int iconMessage = R.drawable.iconMessage;
    public static final int iconRefresh = R.drawable.iconRefresh;
    public static final int iconSettings = R.drawable.iconSettings;
    public static final int iconTrash = R.drawable.iconTrash;
    public static final int licensesIcon = R.drawable.licensesIcon;
    public static final int logoutIcon = R.drawable.logoutIcon;
    public static final int searchIcon = R.drawable.searchIcon;
    /**
     * The checked and unchecked pair are separate drawables, so both need updating when the toggle
     * look changes.
     */
    public static final int toggle_checked = R.drawable.toggle_checked;
    public static final int toggle_unchecked = R.drawable.toggle_unchecked;
    public static final int upIcon = R.drawable.upIcon;
    public static final int voice_menu_icon = R.drawable.voice_menu_icon;
}
