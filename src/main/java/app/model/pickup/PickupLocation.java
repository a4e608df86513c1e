/*
 * Represents a location read from a content dictionary with id, city, street and zip, plus a
 * display name built from city and street. Locations sort by city, then zip, street, display name
 * and id, and carry a mutable selected flag. getDefault returns one shared placeholder whose
 * selection can never be changed.
 */
package app.model.pickup;

import app.agenda.model.ConfigReader;
import app.agenda.model.PlistPathException;
import app.plist.ContentSource;

/**
 * a pickup location with city, street and zip code
 */
public class PickupLocation extends ConfigReader implements Comparable<PickupLocation> {
    private final String locationId;
    private final String city;
    private final String street;
    private final String zip;
    private final String displayName;
    /**
     * The only mutable state; the placeholder's override keeps it false.
     */
    private boolean selected;

    public PickupLocation(ContentSource dict, ConfigReader parent) throws PlistPathException {
        super(parent);
        locationId = getString(dict, "id");
        city = getString(dict, "city");
        street = getString(dict, "street");
        zip = getString(dict, "zip");

        // For city "Bonn" and street "Main" the name is "Bonn (Main)"; without a street it is just
        // the city, and surrounding spaces are trimmed.
        String name = city;
        if (street != null && street.length() > 0) {
            name = city + " (" + street + ")";
        }
        this.displayName = (name != null ? name.trim() : name);
    }

    /**
     * content factory
     */
    public static ModelFactory<PickupLocation> factory() {
        return new ModelFactory<PickupLocation>() {
            @Override
            public PickupLocation create(ContentSource dict, ConfigReader parent) throws PlistPathException {

                return new PickupLocation(dict, parent);
            }
        };
    }

    /**
     * Fills every field with a placeholder instead of reading a dictionary, and has no parent.
     */
    private PickupLocation() {
        super(null);
        locationId = "";
        city = "?";
        street = "?";
        zip = "?";
        displayName = "?";
    }

    private static PickupLocation defaultInstance;

    /**
     * The placeholder is created on the first call, and the same instance is returned after that.
     */
    public static PickupLocation getDefault() {
        if (defaultInstance == null) {
            defaultInstance = new PickupLocation() {
                @Override
                public void setSelected(boolean value) {
                    // do nothing
                }
            };
        }

        return defaultInstance;
    }

    /**
     * UI display text
     */
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public int compareTo(PickupLocation another) {
        // Keys are compared in the order city, zip, street, display name, id, each breaking ties
        // only. A missing value sorts before any given one.
        int sort;
        sort = compareKey(city, another.city);
        sort = (sort == 0) ? compareKey(zip, another.zip) : sort;
        sort = (sort == 0) ? compareKey(street, another.street) : sort;
        sort = (sort == 0) ? compareKey(displayName, another.displayName) : sort;
        sort = (sort == 0) ? compareKey(locationId, another.locationId) : sort;
        return sort;
    }

    /**
     * When either side is null, the result is -1, 0 or 1 from the null markers; for example, null
     * against "Bonn" gives 0 - 1 = -1. Otherwise it is plain String.compareTo, which is
     * case-sensitive.
     */
    private static int compareKey(String value, String other) {
        if (value == null || other == null) {
            return (value == null ? 0 : 1) - (other == null ? 0 : 1);
        }
        return value.compareTo(other);
    }

    public String getCity() {
        return city;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getStreet() {
        return street;
    }

    public String getZip() {
        return zip;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
