/*
 * Describes a waste category read from a content dictionary: id, code, name, subtitle and
 * description texts, a color given as a hex string and parsed into an int, and an optional
 * high-resolution icon URL. getIcon builds its drawable from that parsed color. getDefault
 * supplies one shared placeholder instance.
 */
package app.model.pickup;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import app.agenda.model.ConfigReader;
import app.agenda.model.PlistPathException;
import app.plist.ContentSource;
import app.util.IconUtils;

/**
 * models a waste category containing details text and icon/color information
 */
public final class WasteCategory extends ConfigReader {
    private final String id;
    private final String code;
    private final String name;
    private final String subtitle;
    private final String description;
    private final String colorHex;
    private final int color;
    private final String iconHighUrl;

    public WasteCategory(ContentSource dict, ConfigReader parent) throws PlistPathException {
        super(parent);
        id = getString(dict, "id");
        code = getString(dict, "code");
        name = getString(dict, "name");
        subtitle = getString(dict, "subtitle");
        description = getString(dict, "description");

        // The raw string is kept alongside the parsed value. A missing color (null) or one that
        // Color.parseColor rejects falls back to black instead of failing construction, so
        // "#FF0000" parses while "xyz" gives Color.BLACK.
        colorHex = getString(dict, "color");
        int calculated;
        try {
            calculated = Color.parseColor(colorHex);
        } catch (IllegalArgumentException | NullPointerException ignored) {
            calculated = Color.BLACK;
        }
        color = calculated;

        iconHighUrl = getStringValue(dict, "icon_high_url", null, true);
    }

    /**
     * content factory
     */
    public static ModelFactory<WasteCategory> factory() {
        return new ModelFactory<WasteCategory>() {
            @Override
            public WasteCategory create(ContentSource dict, ConfigReader parent) throws PlistPathException {
                return new WasteCategory(dict, parent);
            }
        };
    }

    /**
     * Placeholder with "?" texts, empty ids and no icon URL; it has no parent.
     */
    private WasteCategory() {
        super(null);
        id = "";
        code = "";
        name = "?";
        subtitle = "?";
        description = "?";
        colorHex = "#FFFFFF";
        color = Color.BLACK;
        iconHighUrl = null;
    }

    private static WasteCategory defaultInstance;

    /**
     * Created lazily on the first call and reused after that.
     */
    public static WasteCategory getDefault() {
        if (defaultInstance == null)
            defaultInstance = new WasteCategory();

        return defaultInstance;
    }

    /**
     * decides whether the model has a non-empty subtitle text
     */
    public boolean hasSubtitle() {
        // The subtitle must be both non-null and non-empty, so an empty subtitle counts as absent.
        return (getSubtitle() != null && getSubtitle().length() > 0);
    }

    public String getIconHighUrl() {
        return iconHighUrl;
    }

    public String getDescriptionText() {
        return description;
    }

    public boolean hasDescription() {
        return (description != null && description.length() > 0);
    }

    public String getId() {
        return id;
    }

    public int getColor() {
        return color;
    }

    public String getColorHex() {
        return colorHex;
    }

    /**
     * The drawable comes from the parsed color, not from the icon URL.
     */
    public Drawable getIcon() {
        return IconUtils.fromColor(color);
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Only null counts as absent here, so an empty URL string still reports true, unlike the
     * length checks in hasSubtitle and hasDescription.
     */
    public boolean hasIconHighUrl() {
        return iconHighUrl != null;
    }
}
