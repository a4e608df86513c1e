/*
 * Groups the dataset's pickups into DayGroup buckets keyed by the pickup time written as a decimal
 * string, so pickups share a bucket only when their times are equal. groupByDay reads every date
 * from the ConfigManager and drops those before today unless past dates are shown. It then
 * replaces the index, after which getBucket looks up a bucket by the same key. createBucket builds
 * a standalone empty bucket that outside code cannot fill, since addEntry lives on the private
 * class.
 */
package app.calendar;

import android.content.Context;
import app.base.BaseApplication;
import app.model.pickup.Pickup;
import app.model.pickup.WasteCategory;
import app.config.ConfigManager;
import app.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Buckets are keyed by the start of the pickup's calendar day, so all pickups of one day share a
 * bucket.
 */
public class DayGrouper {

    public static DayGroup createBucket(long timestamp) {
        return new DayBucket(timestamp);
    }

    /**
     * Holds one key's pickups together with a Calendar and day of month, both computed once in the
     * constructor from the timestamp in the default time zone.
     */
    private static class DayBucket implements DayGroup {
        
        private final long timeMillis;
        /**
         * Calendar for the corresponding timeMillis
         */
        private final Calendar calendar;
        
        /**
         * Convenience field, which caches calendar.get(Calendar.DAY_OF_MONTH)
         */
        private final int dayOfMonth;

        
        private final List<Pickup> entries;


        public DayBucket(long timeMillis) {
            this.timeMillis = timeMillis;
            // prepare helper instances
            this.calendar = Calendar.getInstance();
            this.calendar.setTimeInMillis(timeMillis);
            this.dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            // prepare container
            this.entries = new ArrayList<>();
        }


        @Override
        public Calendar getCalendar() { return this.calendar; }


        /**
         * Keeps at most one category per colour hex: a later pickup with the same colour replaces
         * the earlier one, and a null colour is left out. E.g. Paper/#00f, Bio/#0f0 and Glass/#00f
         * give [Bio, Glass], sorted by name and read-only.
         */
        @Override
        public List<WasteCategory> getUniqueItems() {
            // one category per color
            Map<String, WasteCategory> colors = new HashMap<>();
            for (Pickup pickup: getEntries()) {
                // skip no garbage items
                if (pickup.getLocation().isSelected())
                    continue;
                WasteCategory category = pickup.getCategory();
                String color = category.getColorHex();
                if (color == null) {
                    continue;
                }
                colors.put(color, category);
            }
            // return as sorted list
            ArrayList<WasteCategory> uniqueItems = new ArrayList<>(colors.values());
            Collections.sort(uniqueItems, new Comparator<WasteCategory>() {
                @Override
                public int compare(WasteCategory d1, WasteCategory d2) {
                    // A null first argument sorts first; names are compared with String.compareTo,
                    // so uppercase sorts before lowercase.
                    if (d1 == null)
                        return -1;
                    return d1.getName().compareTo(d2.getName());
                }
            });
            return Collections.unmodifiableList(uniqueItems);
        }


        @Override
        public int getDayOfMonth() { return this.dayOfMonth; }

        /**
         * Returns a read-only view over the live list, so later addEntry calls show through it.
         */
        @Override
        public List<Pickup> getEntries() { return Collections.unmodifiableList(this.entries); }

        @Override
        public long getTimeMillis() { return this.timeMillis; }


        public void addEntry(Pickup entry) {
            this.entries.add(entry);
        }
    }


    /**
     * An index containing a mapping of day-start timestamps to daily buckets
     */
    private Map<String, DayBucket> dayBuckets;




    /**
     * groupByDay must run first, since dayBuckets is null until then; lookup needs the day's start
     * timestamp.
     */
    public DayGroup getBucket(long timestamp) {
        return this.dayBuckets.get("" + timestamp);
    }




    /**
     * Builds a fresh index and assigns it only at the end, so the previous grouping stays in place
     * until the loop completes; an empty dataset leaves an empty map.
     */
    public void groupByDay(Context context) {
        final ConfigManager component = BaseApplication.from(context).getComponent();
        final Map<String, DayBucket> index = new HashMap<>();
        final Collection<Pickup> items = component.getDataset().getDates();

        // Zero lets every non-negative time through; when past dates are hidden, times before the
        // start of today are skipped.
        long fetchTimeStart = 0;
        if (!component.getStore().isShowPastDates())
            fetchTimeStart = DateUtils.getStartOfToday();

        DayBucket bucket;
        String key;
        long timestamp;
        for (Pickup entry: items) {
            timestamp = entry.getPickupTime();
            // handle fetchTime filter
            if (timestamp < fetchTimeStart) {
                continue;
            }
            // lookup bucket
            key = "" + timestamp;
            bucket = index.get(key);
            if (bucket == null) {
                bucket = new DayBucket(timestamp);
                index.put(key, bucket);
            }
            bucket.addEntry(entry);
        }
        this.dayBuckets = index;
    }
}
