/*
 * Reads an advertisement slot from a content dictionary: a space id, optional HTML, a URL whose
 * lookup receives whether HTML is present, and a display height kept within a fixed bound.
 */
package app.model.pickup;

import app.agenda.model.ConfigReader;
import app.agenda.model.PlistPathException;
import app.plist.ContentSource;

/**
 * advertisement content
 */
public final class AdBanner extends ConfigReader {
    private final String spaceId;
    private final String html;
    private final String url;
    private int height;

    public AdBanner(ContentSource dict, ConfigReader parent) throws PlistPathException {
        super(parent);

        spaceId = getString(dict, "space_id");
        html = getString(dict, "html");
        // html must be assigned before this line, because hasHtml() reads it.
        url = getStringValue(dict, "url", null, hasHtml());

        // An unparsable height counts as 0, and 0 or anything above 150 becomes 100, so "200" and
        // "abc" both give 100.
        String strHeight = getString(dict, "height");
        int heightValue;
        try {
            heightValue = Integer.parseInt(strHeight);
        } catch (NumberFormatException e) {
            heightValue = 0;
        }
        height = heightValue;
        if (height == 0 || height > 150)
            height = 100;
    }

    /**
     * content factory
     */
    public static ModelFactory<AdBanner> factory() {
        return new ModelFactory<AdBanner>() {
            @Override
            public AdBanner create(ContentSource dict, ConfigReader parent) throws PlistPathException {
                return new AdBanner(dict, parent);
            }
        };
    }

    public String getSpaceId() {
        return spaceId;
    }

    public boolean hasHtml() {
        return (html != null && html.length() > 0);
    }
}
