/*
 * Builds a news menu item from the "news" entry of a parsed plist and tracks in the preferences
 * which news version was last saved. hasNewVersion has to be asked before saveVersion, since after
 * the same version is saved the check returns false.
 */
package app.model.pickup;

import android.content.Context;

import app.agenda.model.ConfigReader;
import app.agenda.model.PlistPathException;
import app.menu.item.MenuItem2;
import app.plist.ContentSource;
import app.plist.PlistException;
import app.plist.PlistReader;
import app.plist.PlistValue;
import app.support.Preferences;

/**
 * a news page whose version is remembered in the preferences once shown
 */
public final class NewsInfo extends MenuItem2 {
    private final String version;

    public NewsInfo(ContentSource dict, ConfigReader parent) throws PlistPathException {
        super(dict, parent);

        version = getString(dict, "version");
    }

    /**
     * Returns null rather than throwing when the entry is not a dictionary, including when
     * getValue yields null.
     */
    public static NewsInfo fromDict(ContentSource dict) throws PlistPathException {
        PlistValue info = dict.getValue("news");
        if (!(info instanceof ContentSource)) {
            return null;
        }

        ContentSource infoDict = (ContentSource) info;
        return new NewsInfo(infoDict, null);
    }

    public static NewsInfo fromXml(String xmlText) throws PlistPathException {
        try {
            // Parse failures surface as PlistPathException, so callers handle one exception type
            // for both bad XML and a bad news entry.
            return fromDict(PlistReader.parse(xmlText));
        } catch (PlistException e) {
            throw new PlistPathException("XML does not contain dict for news", null);
        }
    }

    public void saveVersion(Context context) {
        // Skipping empty versions keeps an earlier stored version from being overwritten with
        // nothing.
        if (version == null || version.length() == 0)
            return;

        Preferences.putString(context, "last_news_version", version);
    }

    /**
     * A missing or empty version never counts as new. Otherwise, any stored value other than this
     * version counts as new, including the empty default before the first save.
     */
    public boolean hasNewVersion(Context context) {
        if (version == null || version.length() == 0)
            return false;

        String lastVersion = Preferences.getString(context, "last_news_version", "");
        return !version.equals(lastVersion);
    }
}
