/*
 * Base for catalog items read from a plist ContentSource. The constructor reads the id under the
 * key that getIdKey returns, the title, an optional subtitle and an optional list of LinkEntry
 * descriptions, and keeps them in final fields.
 */
package app.catalog;

import app.agenda.model.ConfigNode;
import app.agenda.model.ConfigReader;
import app.agenda.model.PlistPathException;
import app.plist.ContentSource;

import java.util.List;

public abstract class CatalogEntry extends ConfigNode {

    private final String entryId;
    private final String title;
    private final String subtitle;
    private final List<LinkEntry> descriptions;

    public CatalogEntry(ContentSource file, ConfigReader parent) throws PlistPathException {
        super(file, parent);
        // getIdKey is called from this constructor before any subclass fields are set, so an
        // override must return its key without relying on its own fields, as the constant in
        // OccurrenceEntry does.
        this.entryId = ConfigReader.getString(file, this.getIdKey());
        this.title = ConfigReader.getString(file, "title");
        this.subtitle = ConfigReader.getStringValue(file, "subtitle", null, true);
        this.descriptions = this.parseDescriptions(file);
    }


    private List<LinkEntry> parseDescriptions(ContentSource file) throws PlistPathException {
        // Each item of the descriptions array becomes a LinkEntry with this entry as its parent.
        return ConfigReader.getModelsOptional(LinkEntry.factory(), "descriptions", file, this, true);
    }



    public String getEntryId() {
        return entryId;
    }


    public List<LinkEntry> getDescriptions() {
        return descriptions;
    }


    protected String getIdKey() {
        return "id";
    }


    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }
}
