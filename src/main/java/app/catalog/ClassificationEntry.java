/*
 * Catalog entry read with the default id key, created through factory when CatalogIndex reads its
 * classifications list.
 */
package app.catalog;

import app.agenda.model.ConfigReader;
import app.agenda.model.PlistPathException;
import app.plist.ContentSource;

public class ClassificationEntry extends CatalogEntry {


    public ClassificationEntry(ContentSource file, ConfigReader parent) throws PlistPathException {
        super(file, parent);
    }

    /**
     * Gives ConfigReader a way to build one entry per plist item.
     */
    static ConfigReader.ModelFactory<ClassificationEntry> factory() {
        return new ConfigReader.ModelFactory<ClassificationEntry>() {
            @Override
            public ClassificationEntry create(ContentSource file, ConfigReader parent) throws PlistPathException {
                return new ClassificationEntry(file, parent);
            }
        };
    }
}
