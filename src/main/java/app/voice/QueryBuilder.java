/*
 * Turns a spoken search sentence into a SearchQuery of time, location and category. tokenize cuts
 * the lowercased text at each keyword in turn. It tags every piece with the keyword before it, or
 * with the default rule for the first piece. For each field, pickBest lets each piece whose
 * keyword allows that field try to parse, via QueryParser against time words or catalog names, and
 * keeps the result with the lowest weight.
 */
package app.voice;

import app.agenda.model.ContentCatalog;
import app.model.pickup.PickupLocation;
import app.model.pickup.WasteCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class QueryBuilder {

    private enum Field { NONE, TIME, LOCATION, CATEGORY }

    /**
     * A lower weight makes a parse of this keyword's text win over other pieces for the same
     * field.
     */
    private class Constraint {

        final Field field;
        final int weight;

        Constraint(Field field, int weight) {
            this.field = field;
            this.weight = weight;
        }
    }

    /**
     * If a field appears twice in the list, the later constraint replaces the earlier one in the
     * map.
     */
    private class Keyword {

        private final String word;
        private final Map<Field, Constraint> constraints;

        Keyword(String word, List<Constraint> constraints) {

            this.word = word;
            HashMap<Field, Constraint> map = new HashMap<>();
            for(Constraint cons : constraints) {
                map.put(cons.field, cons);
            }
            this.constraints = Collections.unmodifiableMap(map);
        }

        Constraint findConstraint(Field field) {
            return constraints.get(field);
        }

        boolean supportsField(Field field) {
            return constraints.containsKey(field);
        }
    }

    /**
     * constraint is set by pickBest when the piece parses for a field, so after parse it holds the
     * constraint of the last field it parsed for.
     */
    private class Token {
        private final Keyword rule;
        private final String text;
        private Constraint constraint;

        Token(Keyword rule, String text) {
            this.rule = rule;
            this.text = text;
        }
    }

    private final ContentCatalog dataSource;
    /**
     * Text before the first keyword only counts as time, at the weakest weight 5.
     */
    private final Keyword defaultRule;
    private final List<Keyword> keywords;
    private final QueryParser parser = new QueryParser();

    public QueryBuilder(ContentCatalog dataSource) {
        defaultRule = new Keyword(null, Arrays.asList(
                new Constraint(Field.TIME, 5)
        ));
        // tokenize splits in this order. For TIME, am (0) outranks vom, im, in and für, and von
        // ties the default at 5.
        keywords = Arrays.asList(
                new Keyword("am", Arrays.asList(
                        new Constraint(Field.TIME, 0)
                )),

                new Keyword("vom", Arrays.asList(
                        new Constraint(Field.TIME, 1)
                )),

                new Keyword("mit", Arrays.asList(
                        new Constraint(Field.CATEGORY, 1)
                )),

                new Keyword("im", Arrays.asList(
                        new Constraint(Field.TIME, 2)
                )),

                new Keyword("in", Arrays.asList(
                        new Constraint(Field.LOCATION, 0),
                        new Constraint(Field.TIME, 3)
                )),

                new Keyword("f\u00fcr", Arrays.asList(
                        new Constraint(Field.CATEGORY, 0),
                        new Constraint(Field.LOCATION, 1),
                        new Constraint(Field.TIME, 4))),

                new Keyword("von", Arrays.asList(
                        new Constraint(Field.CATEGORY, 2),
                        new Constraint(Field.LOCATION, 2),
                        new Constraint(Field.TIME, 5)
                ))
        );
        this.dataSource = dataSource;
    }

    private List<Token> filterByField(Field field, List<Token> tokens) {
        List<Token> result = new ArrayList<>();
        for(Token token : tokens) {
            if(token.rule.supportsField(field)) {
                result.add(token);
            }
        }
        return result;
    }

    /**
     * Example: "abfuhr in bonn am montag" splits at " am " into default "abfuhr in bonn" and am
     * "montag". It then splits at " in " into default "abfuhr" and in "bonn", keeping text order.
     */
    private List<Token> tokenize(String input) {

        // default rule
        List<Token> result = Collections.singletonList(new Token(defaultRule, input));

        // keywords
        for(Keyword keyword : keywords) {
            result = splitByKeyword(result, keyword);
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * A null return means no candidate. Location and category both use substring matching over
     * maps of catalog id to city or category name, skipping entries without a name.
     */
    private QueryParser.ParseResult<?> createResult(Field field, String text, int priority) {

        switch(field) {

            case TIME: {
                return parser.parseTime(text, priority);
            }

            case LOCATION: {
                HashMap<String, String> options = new HashMap<>();
                for(PickupLocation loc : dataSource.getLocations()) {
                    String city = loc.getCity();
                    if(city == null) continue;
                    options.put(loc.getLocationId(), city);
                }
                return parser.matchLocation(text, options, priority);
            }

            case CATEGORY: {
                HashMap<String, String> options = new HashMap<>();
                for(WasteCategory cat : dataSource.getCategories()) {
                    String name = cat.getName();
                    if(name == null) continue;
                    options.put(cat.getId(), name);
                }
                return parser.matchLocation(text, options, priority);
            }

            default: return null;
        }
    }

    /**
     * The class must match exactly; any other value type yields null.
     */
    @SuppressWarnings("unchecked")
    private <E> E extractValue(QueryParser.ParseResult<?> result, Class<E> cls) {
        Object value = result.getValue();
        if(value != null && cls == value.getClass()) {
            return (E) value;
        }
        return null;
    }

    /**
     * Continuing the example for TIME: "abfuhr" (5) and "bonn" (3) parse to null, and "montag" (0)
     * gives MONDAY, which wins. Returns null when nothing parses.
     */
    private <E> E pickBest(Field field, List<Token> tokens, Class<E> cls) {

        List<Token> tok = filterByField(field, tokens);
        List<QueryParser.ParseResult<?>> results = new ArrayList<>();
        for(Token t : tok) {
            Constraint c = t.rule.findConstraint(field);
            QueryParser.ParseResult<?> result = createResult(field, t.text, c.weight);
                if(result != null) {
                t.constraint = c;
                results.add(result);
            }
        }
        if(results.size() == 0) {
            return null;
        }
        // the result with the lowest priority value wins
        Collections.sort(results, new Comparator<QueryParser.ParseResult<?>>() {
            @Override
            public int compare(QueryParser.ParseResult<?> a, QueryParser.ParseResult<?> b) {
                return Integer.compare(a.getPriority(), b.getPriority());
            }
        });
        return extractValue(results.get(0), cls);
    }

    private List<Token> splitByKeyword(List<Token> tokens, Keyword keyword) {

        List<Token> result = new ArrayList<>();
        for(Token token : tokens) {
            // The keyword is a regex with a space on each side, so one at the very start is no
            // split point: "am montag" stays one default piece, still parsed as time at weight 5.
            // The part before keeps the old rule, and each later part gets this keyword.
            String[] parts = token.text.split(" " + keyword.word + " ");
            if(parts.length < 2) {
                result.add(token);
                continue;
            }
            result.add(new Token(token.rule, parts[0]));
            for(int i = 1; i < parts.length; i++) {
                result.add(new Token(keyword, parts[i]));
            }
        }
        return result;
    }

    SearchQuery parse(String input) {

        if(input == null) return null;
        List<Token> tokens = tokenize(input.toLowerCase());

        SearchQuery.TimeSpec ts = pickBest(Field.TIME, tokens, SearchQuery.TimeSpec.class);
        // Time always gets a spec, falling back to no unit with the default relation; location and
        // category stay null when nothing matched.
        if(ts == null) ts = new SearchQuery.TimeSpec(SearchQuery.DateUnit.NONE, SearchQuery.TimeRelation.DEFAULT);
        SearchQuery.StringMatches loc = pickBest(Field.LOCATION, tokens, SearchQuery.StringMatches.class);
        SearchQuery.StringMatches cat = pickBest(Field.CATEGORY, tokens, SearchQuery.StringMatches.class);

        return new SearchQuery(input, ts, loc, cat);
    }
}
