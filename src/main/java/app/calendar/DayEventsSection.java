/*
 * Event period that shows a single DayGroup. Its title uses the group's day of month, and its
 * events are the group's pickups without those whose location is selected. With no group set, it
 * shows a fallback title and an empty list.
 */
package app.calendar;

import android.content.Context;
import app.resources2.Strings;
import app.agenda.model.EventPeriod;
import app.model.pickup.Pickup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DayEventsSection extends EventPeriod {

    private DayGroup group;


    public DayEventsSection() {
        super(PeriodType.UNDEFINED);
    }


    @Override
    public String getShortTitle(Context context) {
        // Reuses the full title, so the short and long forms are always the same.
        return getTitle(context);
    }

    @Override
    public String getTitle(Context context) {
        if (group != null) {
            int day = group.getDayOfMonth();
            // The day of month is passed into the format as a string, e.g. day 7 gives "7".
            return context.getString(Strings.calendar_day_section_title_format, "" + day);
        }
        return context.getString(Strings.calendar_day_section_unknown);
    }

    public DayGroup getGroup() {
        return group;
    }

    public void setGroup(DayGroup group) {
        this.group = group;
    }



    @Override
    public List<Pickup> getEvents(Context context, int offset) {
        DayGroup group = this.group;
        if (group == null) {
            return Collections.emptyList();
        }

        List<Pickup> dayItems = group.getEntries();

        List<Pickup> list = new ArrayList<>();
        for (Pickup item: dayItems) {
            // skip no garbage locations
            if (item.getLocation().isSelected())
                continue;
            list.add(item);
        }
        return list;
    }

    @Override
    public String getDescription(Context context) {
        return context.getString(Strings.calendar_day_section_description);
    }
}
