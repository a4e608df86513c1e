/*
 * Root of the catalog, which reads its display labels, an optional custom button, the search_only
 * flag, the classifications indexed by id and the occurrences from the plist. search filters the
 * occurrences by title or synonym. It returns them grouped under an uppercase first letter, with
 * each group sorted by German collation. getChildren reports only the occurrences.
 */
package app.catalog;

import app.agenda.model.ConfigNode;
import app.agenda.model.ConfigReader;
import app.agenda.model.PlistPathException;
import app.plist.ContentSource;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class CatalogIndex extends ConfigNode {

    private final String htmlDefault;

    private final String classificationLabel;
    private final String occurrenceLabel;

    private final String customButtonLabel;
    private final String customButtonUrl;

    private final Map<String, ClassificationEntry> classificationsByKey;
    private final List<OccurrenceEntry> occurrences;

    private final boolean searchOnly;


    public CatalogIndex(ContentSource file, ConfigReader parent) throws PlistPathException {
        super(file, parent);

        this.htmlDefault = ConfigReader.getStringValue(file, "html_default", null, true);

        this.classificationLabel = ConfigReader.getStringValue(file, "details_label_classification", null, true);
        this.occurrenceLabel = ConfigReader.getStringValue(file, "details_label_occurrence", null, true);

        this.customButtonLabel = ConfigReader.getStringValue(file, "details_custom_button_label", null, true);
        this.customButtonUrl = ConfigReader.getStringValue(file, "details_custom_button_url", null, true);

        this.searchOnly = ConfigReader.getBoolean(file, "search_only", false, true);


        List<ClassificationEntry> classList = ConfigReader.getModels(ClassificationEntry.factory(), "classifications", file, this);
        // A later classification with the same id replaces an earlier one, and the finished map is
        // wrapped read-only.
        HashMap<String, ClassificationEntry> map = new HashMap<>();
        for (ClassificationEntry e : classList) {
            map.put(e.getEntryId(), e);
        }
        this.classificationsByKey = Collections.unmodifiableMap(map);

        this.occurrences = ConfigReader.getModels(OccurrenceEntry.factory(), "occurrences", file, this);
    }


    /**
     * Returns null for an unknown id.
     */
    public ClassificationEntry getClassification(String classificationId) {
        return this.classificationsByKey.get(classificationId);
    }

    public String getCustomButtonLabel() {
        return customButtonLabel;
    }

    public String getCustomButtonUrl() {
        return customButtonUrl;
    }

    public String getHtmlDefault() {
        return htmlDefault;
    }

    public String getClassificationLabel() {
        return classificationLabel;
    }

    public String getOccurrenceLabel() {
        return occurrenceLabel;
    }



    public CatalogIndex.SearchResult search(String query) {

        // A blank input counts as no query, but a non-blank query keeps its leading and trailing
        // spaces in the pattern.
        if (query != null) {
            String queryTrimmed = query.trim();
            if (queryTrimmed.length() == 0) {
                query = null;
            }
        }


        // In search-only mode with no query, the result holds null titles and groups rather than
        // empty lists.
        if (query == null && this.searchOnly) {
            return new CatalogIndex.SearchResult(null, null);
        }

        String pattern = null;

        if (query != null) {
            boolean wordSearch = query.length() > 1;

            // The query is quoted, so regex characters match literally, and (?i) makes it
            // case-insensitive. A one-character query matches only at the start, e.g. "a" matches
            // Apfel but not Banane, while a longer query matches anywhere, e.g. "pf" matches
            // Apfel.
            pattern = "(?i)" + Pattern.quote(query);
            pattern = (wordSearch ? ".*" : "") + pattern + ".*";
        }

        // Without a pattern, every occurrence is taken.
        boolean unconditional = pattern == null;

        Collator collator = Collator.getInstance(Locale.GERMAN);
        // SECONDARY strength ignores case but not accents, so Apfel and apfel compare equal.
        collator.setStrength(Collator.SECONDARY);

        // entries grouped by their (normalized) first letter
        TreeMap<String, TreeSet<OccurrenceEntry>> clusters = new TreeMap<>();
        // Because each TreeSet uses this comparator, an entry whose title compares equal to one
        // already in the cluster is not added.
        Comparator<OccurrenceEntry> entryComparator = new Comparator<OccurrenceEntry>() {
            @Override
            public int compare(OccurrenceEntry o1, OccurrenceEntry o2) {
                return collator.compare(o1.getTitle(), o2.getTitle());
            }
        };

        String cluster;
        TreeSet<OccurrenceEntry> values;

        String orgtitle;
        boolean exact;

        ArrayList<String> titles = new ArrayList<>();
        ArrayList<List<OccurrenceEntry>> groups = new ArrayList<>();

        for (OccurrenceEntry entry : this.occurrences) {
            orgtitle = entry.getTitle();

            exact = unconditional;
            if (!exact) {
                // matches needs the whole string to fit the pattern, which is why the pattern is
                // padded with .*.
                exact = orgtitle.matches(pattern);
            }

            if (!exact && entry.hasSynonyms()) {
                for (String synonym : entry.getSynonyms()) {
                    exact = synonym.matches(pattern);
                    if (exact) {
                        break;
                    }
                }
            }

            if (!exact) {
                continue;
            }

            // The title must be non-empty here. Its uppercased first letter names the cluster,
            // with Ä, Ü and Ö folded to A, U and O, so Äpfel files under A.
            cluster = orgtitle.substring(0, 1).toUpperCase(Locale.GERMAN);
            cluster = cluster.replace("\u00c4", "A").replace("\u00dc", "U").replace("\u00d6", "O");

            values = clusters.get(cluster);
            if (values == null) {
                values = new TreeSet<>(entryComparator);
                clusters.put(cluster, values);
            }
            values.add(entry);
        }

        // TreeMap iterates its keys in String order, so titles and groups come out sorted by
        // letter and aligned by index.
        for (Map.Entry<String, TreeSet<OccurrenceEntry>> clusterEntry : clusters.entrySet()) {
            titles.add(clusterEntry.getKey());

            List<OccurrenceEntry> list = new ArrayList<>();
            list.addAll(clusterEntry.getValue());
            groups.add(Collections.unmodifiableList(list));
        }

        return new SearchResult(titles, groups);
    }

    /**
     * Needs both the label and the URL to be non-null and non-empty.
     */
    public boolean hasCustomButton() {
        return this.customButtonLabel != null && this.customButtonLabel.length() != 0
                && this.customButtonUrl != null && this.customButtonUrl.length() != 0;
    }

    public boolean hasHtmlDefault() {
        return this.htmlDefault != null;
    }

    public boolean isSearchOnly() {
        return searchOnly;
    }


    public static class SearchResult {

        private final List<String> titles;
        private final List<List<OccurrenceEntry>> groups;

        private SearchResult(List<String> titles, List<List<OccurrenceEntry>> groups) {
            // Non-null lists are wrapped read-only; null stays null.
            this.titles = titles != null ? Collections.unmodifiableList(titles) : titles;
            this.groups = groups != null ? Collections.unmodifiableList(groups) : groups;
        }

        public List<String> getTitles() {
            return titles;
        }

        public List<List<OccurrenceEntry>> getGroups() {
            return groups;
        }
    }


    @Override
    protected List<List<? extends ConfigNode>> getChildren() {
        List<List<? extends ConfigNode>> children = new ArrayList<>();
        // Only the occurrences are listed, and a null list is replaced with an empty one.
        children.add(this.occurrences != null ? this.occurrences : new ArrayList<ConfigNode>());
        return children;
    }
}
