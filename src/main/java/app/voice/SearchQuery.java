/*
 * Holds the result of parsing a spoken query: the input text, a time spec of unit and relation,
 * and catalog matches for location and category as parallel lists of ids and names. The enum
 * labels are the lowercase words QueryParser searches for in the lowercased text.
 */
package app.voice;

import java.util.Collections;
import java.util.List;

public class SearchQuery {

    public static class StringMatches {

        private final List<String> keys;
        private final List<String> values;

        /**
         * The lists are wrapped in read-only views, not copied, so changes by whoever still holds
         * the originals show through.
         */
        public StringMatches(List<String> keys, List<String> values) {
            this.keys = Collections.unmodifiableList(keys);
            this.values = Collections.unmodifiableList(values);
        }

        public List<String> getKeys() {
            return keys;
        }

        public List<String> getValues() {
            return values;
        }
    }

    /**
     * weekday is true only for the seven named days; NONE has no label and is skipped by the
     * parser.
     */
    public enum DateUnit {

        NONE(null, false),
        MONDAY("montag", true),
        TUESDAY("dienstag", true),
        WEDNESDAY("mittwoch", true),
        THURSDAY("donnerstag", true),
        FRIDAY("freitag", true),
        SATURDAY("samstag", true),
        SUNDAY("sonntag", true),
        WEEK("woche", false),
        MONTH("monat", false);

        final String label;
        private final boolean weekday;

        DateUnit(String label, boolean weekday) {
            this.label = label;
            this.weekday = weekday;
        }

        public boolean getWeekday() {
            return this.weekday;
        }
    }

    public enum TimeRelation {

        PRECEDING("letzte"),
        CURRENT("dies"),
        UPCOMING("n\u00e4chste");

        /**
         * A query gets DEFAULT when it names neither PRECEDING nor UPCOMING.
         */
        public static final TimeRelation DEFAULT = CURRENT;

        final String label;

        TimeRelation(String label) {
            this.label = label;
        }
    }

    public static class TimeSpec {

        private final DateUnit day;
        private final TimeRelation relation;

        public TimeSpec(DateUnit day, TimeRelation relation) {
            this.day = day;
            this.relation = relation;
        }

        public DateUnit getDay() {
            return day;
        }

        public TimeRelation getRelation() {
            return relation;
        }
    }

    private final String query;
    private final TimeSpec timeSpec;
    private final StringMatches location;
    private final StringMatches category;

    public SearchQuery(String query, TimeSpec timeSpec, StringMatches location, StringMatches category) {
        this.query = query;
        this.timeSpec = timeSpec;
        this.location = location;
        this.category = category;
    }

    public StringMatches getCategory() {
        return category;
    }
    public TimeSpec getTimeSpec() { return timeSpec; }
    public StringMatches getLocation() { return location; }

}
