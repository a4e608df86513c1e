/*
 * Holds the parsed content of one plist dictionary: waste categories, pickup locations and pickup
 * dates keyed by id, ad banners keyed by space id, a set of internal URLs, and start-screen menu
 * entries grouped by the screen id they appear on. The private constructor reads each section
 * through ConfigReader, passing itself as parent node. On a PlistPathException it records where in
 * the plist the failure sits before rethrowing. Menu trees are not stored: buildTabItem and
 * buildItems recurse over the grouped entries on each request and read the nine-icons and
 * start-screen flags from the application's store, so every getter that builds MenuItem2 objects
 * needs a Context.
 */
package app.agenda.model;

import android.content.Context;

import app.base.BaseApplication;
import app.menu.item.TypedItem;
import app.menu.screen.MenuItem2;
import app.model.pickup.AdBanner;
import app.model.pickup.Pickup;
import app.model.pickup.PickupLocation;
import app.model.pickup.WasteCategory;
import app.plist.ContentSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final public class ContentCatalog extends ConfigNode {
    private final Map<String, WasteCategory> categories;
    private final Map<String, PickupLocation> locations;
    private final Map<String, Pickup> dates;
    private final Map<String, AdBanner> ads;
    /**
     * Entries from the start and home sections, keyed by screen id. Null ids become the empty
     * string, the top level read by getMainItem, and typed home entries sit under "999aw".
     */
    private final Map<String, List<TypedItem>> itemsByStart;
    /**
     * Every entry of itemsByStart indexed by menu id, so getItem can find an entry without knowing
     * its screen. It is empty whenever itemsByStart is.
     */
    private final Map<String, TypedItem> itemsById;
    private final Set<String> internalUrls;
    private final Date lastChanged;
    private final Date timestamp;
    /**
     * True only for the instance from createEmpty, whose collections are all empty.
     */
    private final boolean empty;

    /**
     * Backs createEmpty: both dates are the creation time and no plist is attached to the node.
     */
    private ContentCatalog() {
        super(null, null);
        this.lastChanged = new Date();
        this.timestamp = lastChanged;
        this.categories = Collections.emptyMap();
        this.locations = Collections.emptyMap();
        this.dates = Collections.emptyMap();
        this.ads = Collections.emptyMap();
        this.internalUrls = Collections.emptySet();
        this.itemsByStart = Collections.emptyMap();
        this.itemsById = Collections.emptyMap();
        this.empty = true;
    }

    private ContentCatalog(
            final Context context,
            final ContentSource content,
            final boolean lite) throws PlistPathException {
        super(content, null);
        try {
            this.timestamp = ConfigReader.getDate(content, "timestamp");
            this.lastChanged = ConfigReader.getDate(content, "lastchanged");
            this.categories = loadCategories(content);
            this.locations = loadLocations(content);
            this.dates = loadDates(content);
            // With lite set, only categories, locations and dates are read, so ads, internal URLs
            // and menu entries stay empty; load always passes false.
            if (lite) {
                this.ads = Collections.emptyMap();
                this.internalUrls = Collections.emptySet();
                this.itemsByStart = Collections.emptyMap();
            } else {
                this.ads = loadAds(content);
                this.internalUrls = loadInternalUrls(content);
                this.itemsByStart = loadStartItems(context, content);
            }
            // Menu ids that repeat across or within screens collapse to one entry, the last one
            // seen in the HashMap's iteration order.
            final Map<String, TypedItem> itemsById = new HashMap<>();
            for (final List<TypedItem> items : this.itemsByStart.values()) {
                for (final TypedItem item : items) {
                    itemsById.put(item.getMenuId(), item);
                }
            }
            this.itemsById = Collections.unmodifiableMap(itemsById);
            this.empty = false;
        } catch (final PlistPathException e) {
            // Resolves the failing node's position from this root before rethrowing, so callers
            // can show where in the plist reading failed through describePath.
            e.searchPath(content);
            throw e;
        }
    }

    public static ContentCatalog load(
            final Context context,
            final ContentSource content) throws PlistPathException {
        return new ContentCatalog(context, content, false);
    }

    public static ContentCatalog createEmpty() {
        return new ContentCatalog();
    }

    /**
     * Builds one menu node for an entry. An alarm-type entry opens the "999aw" list and always
     * uses detail mode; any other entry opens the list named by its non-empty screen id reference,
     * and detail is otherwise the inverse of the nine-icons setting. Children come from
     * buildItems, which calls back here for each of them, so the tree is built depth first until a
     * key has no list.
     */
    private MenuItem2 buildTabItem(final Context context, final TypedItem entry) {
        String key = null;
        boolean detail = !BaseApplication.from(context)
                .getComponent().getStore().isStartScreenHasNineIcons();
        if (entry.getType() == app.menu.item.MenuItem2.MenuItemType.ABFALLWECKER) {
            key = "999aw";
            detail = true;
        } else {
            if (entry.getScreenIdRef() != null && entry.getScreenIdRef().length() > 0) {
                key = entry.getScreenIdRef();
            }
        }
        final List<MenuItem2> children = buildItems(context, key);
        return new MenuItem2(children, key, entry, detail);
    }

    /**
     * Returns null rather than an empty list when the key is null or has no entries; getMainItem
     * and getItemForKey pass that null on as "nothing to show".
     */
    private List<MenuItem2> buildItems(final Context context, final String key) {
        if (key == null) {
            return null;
        }
        final List<TypedItem> items = this.itemsByStart.get(key);
        if (items == null) {
            return null;
        }
        final List<MenuItem2> ret = new ArrayList<>();
        for (final TypedItem item : items) {
            ret.add(buildTabItem(context, item));
        }
        return (ret.size() == 0 ? null : Collections.unmodifiableList(ret));
    }


    public static boolean isAlarmKey(final String key) {
        return "999aw".equals(key);
    }

    private Map<String, AdBanner> loadAds(final ContentSource content) throws PlistPathException {
        final Map<String, AdBanner> ads = new HashMap<>();
        for (final AdBanner ad : ConfigReader.getModelsOptional(AdBanner.factory(), "ads", content, this, true)) {
            // Banners sharing a space id overwrite each other, keeping the last one read; the
            // other loaders below treat repeated ids the same way.
            ads.put(ad.getSpaceId(), ad);
        }
        return ads;
    }

    private Map<String, WasteCategory> loadCategories(final ContentSource content) throws PlistPathException {
        final Map<String, WasteCategory> categories = new HashMap<>();
        for (final WasteCategory category : ConfigReader.getModels(WasteCategory.factory(), "categories", content, this)) {
            categories.put(category.getId(), category);
        }
        return categories;
    }

    private Map<String, Pickup> loadDates(final ContentSource content) throws PlistPathException {
        final Map<String, Pickup> dates = new HashMap<>();
        // Only the pickup factory is handed this catalog.
        for (final Pickup date : ConfigReader.getModels(Pickup.factory(this), "dates", content, this)) {
            dates.put(date.getUuid(), date);
        }
        return dates;
    }

    private Set<String> loadInternalUrls(final ContentSource content) throws PlistPathException {
        final List<String> strings = ConfigReader.getStringList(content, "internalurls", null, true);
        // A null result yields the empty set; repeated URLs collapse, and isInternalUrl then
        // matches whole strings exactly.
        if (strings == null) {
            return Collections.emptySet();
        }
        return Collections.unmodifiableSet(new HashSet<>(strings));
    }

    private Map<String, PickupLocation> loadLocations(final ContentSource content) throws PlistPathException {
        final Map<String, PickupLocation> locations = new HashMap<>();
        for (final PickupLocation location : ConfigReader.getModels(PickupLocation.factory(), "locations", content, this)) {
            locations.put(location.getLocationId(), location);
        }
        return locations;
    }

    // Groups the start items by screen id; typed home items go under the alarm key.
    private Map<String, List<TypedItem>> loadStartItems(final Context context, final ContentSource content) throws PlistPathException {
        final Map<String, List<TypedItem>> start = new HashMap<>();
        for (final TypedItem item : ConfigReader.getModels(TypedItem.factory(context), "start", content, this)) {
            // Entries without a screen id are filed under the empty string, the key getMainItem
            // reads for the top-level screen.
            final String itemKey = (item.getScreenId() == null ? "" : item.getScreenId());
            List<TypedItem> list = start.get(itemKey);
            if (list == null) {
                list = new ArrayList<>();
                start.put(itemKey, list);
            }
            list.add(item);
        }
        final List<TypedItem> homes = ConfigReader.getModels(TypedItem.factory(context), "home", content, this);
        final List<TypedItem> home = new ArrayList<>();
        for (final TypedItem item : homes) {
            // Home entries without a type are dropped; if none remain, no "999aw" list exists and
            // getItemForKey returns null for that key.
            if (!item.hasType()) {
                continue;
            }
            home.add(item);
        }
        if (home.size() > 0) {
            start.put("999aw", Collections.unmodifiableList(home));
        }
        return start;
    }

    public Collection<WasteCategory> getCategories() {
        return this.categories.values();
    }

    public WasteCategory getCategory(final String id) {
        final WasteCategory category = this.categories.get(id);
        // An unknown id yields the default category instead of null, whereas getDate returns null
        // on a miss.
        return (category == null ? WasteCategory.getDefault() : category);
    }

    public Pickup getDate(final String uuid) {
        return this.dates.get(uuid);
    }

    public Collection<Pickup> getDates() {
        return this.dates.values();
    }

    public Date getLastChanged() {
        return this.lastChanged;
    }

    public PickupLocation getLocation(final String id) {
        final PickupLocation location = this.locations.get(id);
        // Falls back to the default location for an unknown id.
        return (location == null ? PickupLocation.getDefault() : location);
    }

    public Collection<PickupLocation> getLocations() {
        return this.locations.values();
    }

    public MenuItem2 getItem(final Context context, final String key) {
        // Looks the key up as a menu id over all screens and rebuilds that entry's subtree on
        // every call.
        final TypedItem item = this.itemsById.get(key);
        if (item == null) {
            return null;
        }
        return buildTabItem(context, item);
    }

    public MenuItem2 getDefaultItem(final Context context) {
        // Only the first node of the "default" list is returned; the rest are built and discarded.
        final List<MenuItem2> ret = buildItems(context, "default");
        if (ret == null || ret.size() == 0) {
            return null;
        }
        return ret.get(0);
    }

    public MenuItem2 getMainItem(final Context context) {
        final AppConfig dataStore = BaseApplication.from(context).getComponent().getStore();
        // With the start screen disabled, the alarm list becomes the main item unless the dates
        // menu is disabled too, in which case there is none; otherwise the top-level list is
        // wrapped under id "".
        if (dataStore.isStartScreenDisabled()) {
            if (dataStore.isDatesMenuScreenDisabled()) {
                return null;
            } else {
                return getItemForKey(context, "999aw");
            }
        } else {
            final boolean detail = !dataStore.isStartScreenHasNineIcons();
            final List<MenuItem2> children = buildItems(context, "");
            if (children == null) {
                return null;
            }
            return new MenuItem2(children, "", detail);
        }
    }

    public MenuItem2 getItemForKey(final Context context, final String key) {
        final List<MenuItem2> children = buildItems(context, key);
        if (children == null) {
            return null;
        }

        boolean detail = !BaseApplication.from(context).getComponent().getStore()
                .isStartScreenHasNineIcons();
        // The alarm list always uses detail mode, matching buildTabItem.
        if (ContentCatalog.isAlarmKey(key)) {
            detail = true;
        }
        return new MenuItem2(children, key, detail);
    }

    public MenuItem2 getTabsItem(final Context context) {
        return getItemForKey(context, "tabs");
    }

    /**
     * Finds the screen list that contains the item's content, then returns the title of the main
     * item's child whose id equals that screen key. For example, content filed under "tabs" takes
     * the title of the main child with id "tabs". Returns null if no list holds the content or no
     * child matches; a missing main item stops the search at once.
     */
    public String findTitle(final Context context, final MenuItem2 menuItem2) {
        for (final Map.Entry<String, List<TypedItem>> entry : itemsByStart.entrySet()) {
            if (!entry.getValue().contains(menuItem2.getContent())) {
                continue;
            }
            final String key = entry.getKey();
            final MenuItem2 mainItem = getMainItem(context);
            if (mainItem == null || mainItem.getChildren() == null) {
                break;
            }
            for (final MenuItem2 child : mainItem.getChildren()) {
                if (key.equals(child.getId())) {
                    return child.getTitle();
                }
            }
        }
        return null;
    }

    public boolean hasMultipleLocations() {
        // A single configured location gives false.
        return this.locations.size() > 1;
    }

    public boolean isTabsVisible(final Context context) {
        final MenuItem2 item = getTabsItem(context);
        if (item == null) {
            return false;
        } else {
            return item.hasChildren();
        }
    }

    public boolean isEmpty() {
        return empty;
    }

    @Override
    protected List<List<? extends ConfigNode>> getChildren() {
        final List<List<? extends ConfigNode>> children = new ArrayList<>();

        final List<Pickup> dates;
        if (this.dates == null) {
            dates = new ArrayList<>();
        } else {
            dates = new ArrayList<>(this.dates.values());
            // Sorted by uuid so the order of pickup children does not depend on HashMap iteration.
            Collections.sort(dates, new Comparator<Pickup>() {
                @Override
                public int compare(final Pickup lhs, final Pickup rhs) {
                    return lhs.getUuid().compareTo(rhs.getUuid());
                }
            });
        }
        children.add(dates);

        if (this.itemsByStart == null) {
            children.add(new ArrayList<ConfigNode>());
        } else {
            // Each screen's entries form a separate child group after the dates, in the map's
            // iteration order.
            final List<List<TypedItem>> items = new ArrayList<>(this.itemsByStart.values());
            for (final List<TypedItem> item : items) {
                children.add(item);
            }
        }

        return children;
    }

    public boolean isInternalUrl(final String url) {
        return this.internalUrls.contains(url);
    }
}
