/*
 * Text and URL of one description link, built through factory for each item of a catalog entry's
 * descriptions list.
 */
package app.catalog;

import app.agenda.model.ConfigReader;
import app.agenda.model.PlistPathException;
import app.plist.ContentSource;

public class LinkEntry extends ConfigReader {

    private final String linkText;
    private final String linkUrl;


    public LinkEntry(ContentSource file, ConfigReader parent) throws PlistPathException {
        // Unlike CatalogEntry, it extends ConfigReader directly and passes only the parent to
        // super, reading both values from the ContentSource itself.
        super(parent);
        this.linkText = ConfigReader.getStringValue(file, "text", null, true);
        this.linkUrl = ConfigReader.getStringValue(file, "url", null, true);
    }

    static ConfigReader.ModelFactory<LinkEntry> factory() {
        return new ConfigReader.ModelFactory<LinkEntry>() {
            @Override
            public LinkEntry create(ContentSource file, ConfigReader parent) throws PlistPathException {
                return new LinkEntry(file, parent);
            }
        };
    }


    public String getLinkText() {
        return linkText;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
