/*
 * Catalog item listed by CatalogIndex.search, whose id comes from classification_id. It carries
 * optional synonyms that the search also matches, and an icon URL chosen by screen density.
 */
package app.catalog;

import app.base.BaseApplication;
import app.agenda.model.ConfigReader;
import app.agenda.model.PlistPathException;
import app.plist.ContentSource;

import java.util.List;

public class OccurrenceEntry extends CatalogEntry {

    private String iconUrl;
    private final List<String> synonyms;


    public OccurrenceEntry(ContentSource file, ConfigReader parent) throws PlistPathException {
        super(file, parent);

        // Reads the static density flags, so BaseApplication.onCreate must already have run.
        if (BaseApplication.isXxhighDensity()) {
            this.iconUrl = ConfigReader.getStringValue(file, "icon_xxhigh_url", null, true);
        }
        else if (BaseApplication.isXhighDensity()) {
            this.iconUrl = ConfigReader.getStringValue(file, "icon_xhigh_url", null, true);
        }

        // A missing or blank density URL falls back to icon_high_url on high-density screens and
        // icon_low_url otherwise, and a blank fallback becomes null. E.g. at 320 dpi a blank
        // icon_xhigh_url leads to icon_high_url.
        if (this.iconUrl == null || this.iconUrl.trim().length() == 0) {
            this.iconUrl = ConfigReader.getStringValue(file, BaseApplication.isHighDensity() ? "icon_high_url" : "icon_low_url", null, true);
            if (this.iconUrl != null && this.iconUrl.trim().length() == 0) {
                this.iconUrl = null;
            }
        }

        this.synonyms = ConfigReader.getStringList(file, "synonyms", null, true);
    }

    static ConfigReader.ModelFactory<OccurrenceEntry> factory() {
        return new ConfigReader.ModelFactory<OccurrenceEntry>() {
            @Override
            public OccurrenceEntry create(ContentSource file, ConfigReader parent) throws PlistPathException {
                return new OccurrenceEntry(file, parent);
            }
        };
    }


    @Override
    protected String getIdKey() {
        return "classification_id";
    }

    /**
     * The cast is valid only when the parent is a CatalogIndex, as it is when CatalogIndex builds
     * its occurrences.
     */
    public CatalogIndex getIndex() {
        return (CatalogIndex) this.parent;
    }


    public List<String> getSynonyms() {
        return synonyms;
    }

    /**
     * Returns false for both a missing list and an empty one.
     */
    public boolean hasSynonyms() {
        return this.synonyms != null && this.synonyms.size() > 0;
    }


}
