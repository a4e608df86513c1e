package app.calendar;

import app.model.pickup.Pickup;
import app.model.pickup.WasteCategory;

import java.util.Calendar;
import java.util.List;

/**
 * One day's pickups; entries may include no-garbage locations, which callers filter out
 * themselves.
 */
public interface DayGroup {

    Calendar getCalendar();

    /**
     * Gets the timestamp of the represented day
     * @return time in milliseconds
     */
    long getTimeMillis();

    /**
     * Gets the day of month (1..31) of the represented day (LOCAL)
     * @return day of month
     */
    int getDayOfMonth();

    List<Pickup> getEntries();


    List<WasteCategory> getUniqueItems();
}
