/*
 * Parses one piece of query text into a weighted result. parseTime looks for a date unit and a
 * relation word, and matchLocation picks every option whose name and the text contain one another.
 * Each returns null when nothing is found, and the weight passed in is kept as the result's
 * priority for the caller to rank.
 */
package app.voice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class QueryParser {

    abstract class ParseResult<E> {
        private final int priority;

        ParseResult(int priority) {
            this.priority = priority;
        }

        abstract E getValue();

        public int getPriority() { return priority; }
    }

    class TimeResult extends ParseResult<SearchQuery.TimeSpec> {

        private final SearchQuery.TimeSpec timeSpec;

        TimeResult(SearchQuery.DateUnit day, SearchQuery.TimeRelation relation, int priority) {
            super(priority);
            this.timeSpec = new SearchQuery.TimeSpec(day, relation);
        }

        @Override
        public SearchQuery.TimeSpec getValue() {
            return this.timeSpec;
        }
    }

    class LocationResult extends ParseResult<SearchQuery.StringMatches> {

        private final SearchQuery.StringMatches matches;

        LocationResult(List<String> keys, List<String> values, int priority) {
            super(priority);
            this.matches = new SearchQuery.StringMatches(keys, values);
        }

        @Override
        public SearchQuery.StringMatches getValue() {
            return this.matches;
        }
    }

    /**
     * Matching is case-insensitive and goes both ways: hint "bonn nord" matches option "Bonn", and
     * hint "bon" matches "Bonn" too. Keys and names are added together, so index i of each list
     * refers to the same option. An empty hint matches every option.
     */
    LocationResult matchLocation(String hint, Map<String, String> places, int priority) {

        List<String> names = new ArrayList<>();
        List<String> keys = new ArrayList<>();

        hint = hint.toLowerCase();
        for (Map.Entry<String, String> entry : places.entrySet()) {
            String place = entry.getValue().toLowerCase();
            if (hint.contains(place) || place.contains(hint)) {
                keys.add(entry.getKey());
                names.add(entry.getValue());
            }
        }
        if(keys.size() == 0) {
            return null;
        }
        return new LocationResult(keys, names, priority);
    }

    TimeResult parseTime(String input, int priority) {
        SearchQuery.DateUnit day = SearchQuery.DateUnit.NONE;
        for(SearchQuery.DateUnit unit : SearchQuery.DateUnit.values()) {
            // The label must start a word. The loop stops at the first unit that matches.
            if(unit.label != null && (" " + input).contains(" " + unit.label)) {
                day = unit;
                break;
            }
        }
        // Relation words are also matched at word starts, with PRECEDING checked before UPCOMING.
        // CURRENT's label is never searched, so without either word the relation stays DEFAULT.
        // Example: "letzten montag" gives MONDAY with PRECEDING.
        SearchQuery.TimeRelation rel = SearchQuery.TimeRelation.DEFAULT;

        SearchQuery.TimeRelation relTime = SearchQuery.TimeRelation.PRECEDING;
        if((" " + input).contains(" " + relTime.label)) {
            rel = relTime;
        }
        else {
            relTime = SearchQuery.TimeRelation.UPCOMING;
            if((" " + input).contains(" " + relTime.label)) {
                rel = relTime;
            }
        }
        if(day == SearchQuery.DateUnit.NONE && rel == SearchQuery.TimeRelation.DEFAULT) {
            return null;
        }
        return new TimeResult(day, rel, priority);
    }

}
