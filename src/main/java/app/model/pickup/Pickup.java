package app.model.pickup;

import app.agenda.model.ConfigNode;
import app.agenda.model.ConfigReader;
import app.agenda.model.ContentCatalog;
import app.agenda.model.PlistPathException;
import app.plist.ContentSource;
import app.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * a single waste pickup instance
 */
public final class Pickup extends ConfigNode implements Comparable<Pickup> {
    private final String locationId;
    private final PickupLocation location;
    private final String categoryId;
    private final WasteCategory category;
    private final Date pickupDate;
    private final long pickupTime;
    private final String uuid;
    private final String ownDescription;
    private final List<Date> notificationDates;
    private final String notificationFullMessage;
    private final String notificationMessage;
    private final boolean locationHidden;

    public Pickup(ContentSource dict, ConfigReader parent, ContentCatalog context) throws PlistPathException {
        super(dict, parent);

        // resources
        locationId = getString(dict, "location_id");
        // Location and category are resolved once here, so the catalog must already hold them
        // before pickups are parsed.
        location = context.getLocation(locationId);
        categoryId = getString(dict, "category_id");
        category = context.getCategory(categoryId);

        // this pickup description and the time stamp require no special parsing
        uuid = getString(dict, "uuid");
        ownDescription = getString(dict, "description");
        pickupDate = getDate(dict, "pickup_date");
        // pickupTime is derived once from pickupDate; the filter groups pickups by equal values of
        // it.
        pickupTime = DateUtils.toTimestamp(pickupDate);

        // notifications are taken from two lists and merged - a single "notification_date"
        // and "notification_dates" being a list of strings
        List<Date> notificationDatesBuf = new ArrayList<>();
        // The single notification_date comes first, then the list entries in order. Empty strings
        // are skipped and duplicates are kept.
        String dateStr = getString(dict, "notification_date");
        if (dateStr != null && dateStr.length() > 0)
            notificationDatesBuf.add(parseDate(dateStr, dict));
        List<String> notificationDatesStr = getStringList(dict, "notification_dates", null, true);
        if (notificationDatesStr != null && notificationDatesStr.size() > 0) {
            for (String dateStr2 : notificationDatesStr) {
                if (dateStr2.length() > 0)
                    notificationDatesBuf.add(parseDate(dateStr2, dict));
            }
        }
        // Both branches yield a read-only list, never null.
        notificationDates = (notificationDatesBuf.size() > 0) ?
                Collections.unmodifiableList(notificationDatesBuf) :
                Collections.<Date>emptyList();

        // two notification options: a full message or a body message
        String fullMessage = getStringValue(dict, "notification_full_message", null, true);
        // A non-empty full message wins and leaves notificationMessage null, so at most one of the
        // two is set. Empty strings count as absent.
        if (fullMessage != null && fullMessage.length() > 0) {
            // notification contains title and body
            notificationFullMessage = fullMessage;
            notificationMessage = null;
        } else {
            // just body with plain pickup description
            notificationFullMessage = null;
            String message = getStringValue(dict, "notification_message", null, true);
            notificationMessage = (message != null && message.length() > 0) ? message : null;
        }

        // determines whether we want to use an address string in this event
        locationHidden = getBoolean(dict, "location_hidden", false, true);
    }

    @Override
    public int compareTo(Pickup another) {
        // Orders by date, then category name. Pickups with the same date and category compare
        // equal even at different locations.
        int posDate = getPickupDate().compareTo(another.getPickupDate());
        return (posDate == 0)
                ? getCategory().getName().compareTo(another.getCategory().getName())
                : posDate;
    }

    /**
     * will fallback to waste category's default description if this pickup has no custom
     * description
     */
    public String getDisplayDescription() {
        // An empty own description counts as absent and falls back to the category text.
        return (hasOwnDescription())
                ? ownDescription
                : getCategory().getDescriptionText();
    }

    /**
     * looks up the waste category for the model
     */
    public WasteCategory getCategory() {
        return category;
    }

    /**
     * determines the ID of the waste category
     */
    public String getCategoryId() {
        return categoryId;
    }

    /**
     * preformatted date text
     */
    public String getFormattedDate() {
        return DateUtils.formatPickupDate(getPickupDate());
    }

    public PickupLocation getLocation() {
        return location;
    }

    public String getLocationId() {
        return locationId;
    }

    public List<Date> getNotificationDates() {
        return notificationDates;
    }

    public String getNotificationFullMessage() {
        return notificationFullMessage;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public Date getPickupDate() {
        return pickupDate;
    }

    public long getPickupTime() {
        return pickupTime;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * checks whether any description is available
     */
    public boolean hasDescription() {
        // True when either the own or the category description is non-empty.
        String description = getDisplayDescription();
        return (description != null && description.length() > 0);
    }

    /**
     * checks whether the pickup has a custom description string
     */
    public boolean hasOwnDescription() {
        return (ownDescription != null && ownDescription.length() > 0);
    }

    public boolean isLocationHidden() {
        return locationHidden;
    }

    @Override
    public String toString() {
        return super.toString() + "(" + categoryId + "/" + locationId + ") / " + pickupDate.toString();
    }

    /**
     * content factory
     */
    public static ModelFactory<Pickup> factory(final ContentCatalog catalog) {
        // Every pickup built by this factory resolves its ids against the captured catalog.
        return new ModelFactory<Pickup>() {
            @Override
            public Pickup create(ContentSource dict, ConfigReader parent) throws PlistPathException {

                return new Pickup(dict, parent, catalog);
            }
        };
    }
}
