/*
 * Models one menu entry that is either read from a property-list source or built in code, and
 * loads its remote content on demand. The parsing constructor reads title, icon, url and type,
 * derives the navigable, classification and web-link flags from the type, and parses nested items
 * only for entries that are neither navigable nor classification. loadItems and loadData fetch the
 * url through RemoteApi on an AsyncTask, parse the result and store it in loadedItems or
 * loadedData. getChildren then exposes those alongside the static items, so the config tree
 * reaches all three.
 */
package app.menu.item;

import android.content.Context;
import android.os.AsyncTask;

import app.agenda.model.ConfigNode;
import app.agenda.model.ConfigReader;
import app.agenda.model.PlistPathException;
import app.base.BaseApplication;
import app.catalog.CatalogIndex;
import app.config.RemoteApi;
import app.plist.ContentSource;
import app.plist.PlistException;
import app.plist.PlistReader;
import app.support.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MenuItem2 extends ConfigNode {
    private final String title;
    private final String url;
    private final boolean webLink;
    private String screenId;
    private String screenIdRef;
    private String menuId;
    private MenuItemType type;
    private String iconUrl;
    private String subtitle;
    private boolean doubleRowHeight;
    private boolean navigable;
    private boolean classification;
    private boolean external;
    private List<MenuItem2> items;
    private String html;
    private CatalogIndex loadedData;
    private List<MenuItem2> loadedItems;
    private boolean indexEnabled;

    /**
     * parse compares exact, case-sensitive strings and falls back to UNDEFINED for null or unknown
     * input.
     */
    public enum MenuItemType {
        UNDEFINED, SETTINGS, ABFALLWECKER, NAV, CLASSIFICATION, WEBSITE, HTML, SCREEN;

        static MenuItemType parse(String input) {
            if (input == null) {
                return UNDEFINED;
            }
            if (input.equals("settings")) {
                return SETTINGS;
            }
            if (input.equals("abfallwecker")) {
                return ABFALLWECKER;
            }
            if (input.equals("nav")) {
                return NAV;
            }
            if (input.equals("classification_search")) {
                return CLASSIFICATION;
            }
            if (input.equals("website")) {
                return WEBSITE;
            }
            if (input.equals("html")) {
                return HTML;
            }
            if (input.equals("screen")) {
                return SCREEN;
            }
            return UNDEFINED;
        }
    }

    /**
     * Reads each value with the same trailing true flag; the order matters because the
     * type-specific keys and the derived flags below depend on type and url already being set.
     */
    public MenuItem2(ContentSource source, ConfigReader reader) throws PlistPathException {
        super(source, reader);
        this.title = ConfigReader.getStringValue(source, "title", null, true);
        this.subtitle = ConfigReader.getStringValue(source, "subtitle", null, true);
        // Prefers the densest matching icon variant; on other densities iconUrl stays null here
        // and the fallback below applies.
        if (BaseApplication.isXxhighDensity()) {
            this.iconUrl = ConfigReader.getStringValue(source, "icon_xxhigh_url", null, true);
        } else if (BaseApplication.isXhighDensity()) {
            this.iconUrl = ConfigReader.getStringValue(source, "icon_xhigh_url", null, true);
        }
        // Falls back when no dense icon was found or it was blank, e.g. a blank icon_xhigh_url on
        // an xhigh screen leads to icon_high_url or icon_low_url as chosen by isHighDensity; a
        // blank result becomes null so hasIconUrl stays false.
        if (this.iconUrl == null || this.iconUrl.trim().length() == 0) {
            this.iconUrl = ConfigReader.getStringValue(source, BaseApplication.isHighDensity() ? "icon_high_url" : "icon_low_url", null, true);
            if (this.iconUrl != null && this.iconUrl.trim().length() == 0) {
                this.iconUrl = null;
            }
        }
        this.url = ConfigReader.getStringValue(source, "url", null, true);
        this.type = MenuItemType.parse(ConfigReader.getStringValue(source, "type", null, true));
        this.doubleRowHeight = ConfigReader.getBoolean(source, "double_row_height", false, true);
        if (this.type == MenuItemType.HTML) {
            this.html = ConfigReader.getStringValue(source, "html", null, true);
            if (this.html != null && this.html.trim().length() == 0) {
                this.html = null;
            }
        } else if (this.type == MenuItemType.WEBSITE) {
            this.external = ConfigReader.getBoolean(source, "external", false, true);
        } else if (this.type == MenuItemType.SCREEN) {
            this.screenIdRef = ConfigReader.getStringValue(source, "screen_id_ref", "", true);
        } else if (this.type == MenuItemType.UNDEFINED && this.url != null && this.url.length() > 0) {
            this.type = MenuItemType.WEBSITE;
        }
        this.menuId = ConfigReader.getStringValue(source, "menu_id", "", true);
        this.screenId = ConfigReader.getStringValue(source, "screen_id", "", true);
        this.webLink = this.type == null || this.type == MenuItemType.WEBSITE || this.type == MenuItemType.HTML;
        // A NAV entry without a url is not navigable, so it falls through to parsing nested items
        // like any other entry.
        this.navigable = this.url != null && this.url.length() > 0 && this.type == MenuItemType.NAV;
        this.classification = this.type == MenuItemType.CLASSIFICATION;
        // Navigable and classification entries leave items null so loadItems fetches them from the
        // url later; all others take their nested items from the source now.
        if (!this.navigable && !this.classification) {
            this.items = parseItems(source);
        }
        if (this.type == MenuItemType.NAV) {
            this.indexEnabled = ConfigReader.getBoolean(source, "index_enabled", false, true);
        }
    }

    /**
     * Used by ItemRegistry.addItem: builds an entry with no source that is either a classification
     * entry or a navigable NAV entry, never both, and leaves items null so loadItems goes to the
     * url.
     */
    MenuItem2(String url, String title, ConfigReader configParent, boolean classification) {
        super(null, configParent);
        this.title = title;
        this.url = url;
        this.webLink = false;
        if (classification) {
            this.classification = true;
            this.type = MenuItemType.CLASSIFICATION;
            return;
        }
        this.navigable = true;
        this.type = MenuItemType.NAV;
    }

    /**
     * getModelsOptional uses this factory to build each nested entry through the parsing
     * constructor, which in turn recurses into deeper items.
     */
    private static ConfigReader.ModelFactory<MenuItem2> itemFactory() {
        return new ConfigReader.ModelFactory<MenuItem2>() {
            @Override
            public MenuItem2 create(ContentSource source, ConfigReader reader) throws PlistPathException {
                return new MenuItem2(source, reader);
            }
        };
    }

    private boolean hasItems() {
        return this.items != null;
    }

    private List<MenuItem2> parseItems(ContentSource source) throws PlistPathException {
        return ConfigReader.getModelsOptional(itemFactory(), "items", source, this, true);
    }

    /**
     * Fetches the url on a background task, parses it into a CatalogIndex, caches it in loadedData
     * and reports the outcome; callbacks run on the task's worker thread, not the caller's. A null
     * url fails at once on the calling thread.
     */
    public void loadData(final Context context, final LoadCallback callback) {
        if (this.url == null) {
            callback.onLoaded(false, null);
            return;
        }
        new TaskRunner().execute(new LoadTask() {
            @Override
            public boolean run() {
                ContentSource source;
                try {
                    // Test builds read a packaged asset instead of the network; read and parse
                    // errors are rethrown as PlistPathException so the catch below reports them.
                    if (BaseApplication.isTestBuild()) {
                        try {
                            source = PlistReader.parseStream(context.getAssets().open("abfall-abc_38518.plist"));
                        } catch (PlistException e) {
                            throw new PlistPathException("Data source not readable from asset.", null);
                        } catch (IOException e) {
                            throw new PlistPathException("Data source not readable from asset.", null);
                        }
                    } else {
                        String rawSource = RemoteApi.fetchPage(context, MenuItem2.this.url, new RemoteApi.ProgressCallback() {
                            @Override
                            public void onProgress(int progress) {
                                callback.onProgress(progress);
                            }
                        });
                        // A null page or a null parse reports failure without throwing, so the
                        // caller still receives one onLoaded(false, null).
                        if (rawSource == null) {
                            callback.onLoaded(false, null);
                            return false;
                        }
                        source = PlistReader.parseString(rawSource);
                        if (source == null) {
                            callback.onLoaded(false, null);
                            return false;
                        }
                    }
                    // loadedData is set before the callback so getChildren already includes the
                    // catalog when onLoaded runs.
                    CatalogIndex model = new CatalogIndex(source, MenuItem2.this);
                    MenuItem2.this.loadedData = model;
                    callback.onLoaded(true, model);
                    return true;
                } catch (PlistException e) {
                    Logger.logThrowable(e);
                    callback.onLoaded(false, null);
                    return false;
                } catch (PlistPathException e) {
                    Logger.logThrowable(e);
                    callback.onLoaded(false, null);
                    return false;
                }
            }
        });
    }

    /**
     * Returns already parsed items at once; otherwise fetches the url in the background, parses
     * its items key with this entry as parent and stores them in loadedItems. loadedItems is not
     * consulted here, so a repeat call fetches again.
     */
    public void loadItems(final Context context, final ItemsCallback callback) {
        if (this.items != null) {
            callback.onItemsLoaded(true, this.items);
            return;
        }
        if (this.url == null) {
            callback.onItemsLoaded(false, null);
            return;
        }
        final String itemsUrl = this.url;
        new TaskRunner().execute(new LoadTask() {
            @Override
            public boolean run() {
                String rawSource = RemoteApi.fetchPage(context, itemsUrl, new RemoteApi.ProgressCallback() {
                    @Override
                    public void onProgress(int progress) {
                        callback.onProgress(progress);
                    }
                });
                // Exceptions are logged and fall through to the shared failure report below, so a
                // null page, a null parse or a parse error each end in onItemsLoaded(false, null).
                if (rawSource != null) {
                    try {
                        ContentSource source = PlistReader.parseString(rawSource);
                        if (source == null) {
                            callback.onItemsLoaded(false, null);
                            return false;
                        }
                        List<MenuItem2> result = MenuItem2.this.parseItems(source);
                        MenuItem2.this.loadedItems = result;
                        callback.onItemsLoaded(true, result);
                        return true;
                    } catch (PlistPathException e) {
                        Logger.logThrowable(e);
                    } catch (PlistException e) {
                        Logger.logThrowable(e);
                    }
                }
                callback.onItemsLoaded(false, null);
                return false;
            }
        });
    }

    public String getUrl() {
        return this.url;
    }

    public String getHtml() {
        return this.html;
    }

    public String getMenuId() {
        return this.menuId;
    }

    public MenuItemType getType() {
        return this.type;
    }

    public String getScreenId() {
        return this.screenId;
    }

    public String getScreenIdRef() {
        return this.screenIdRef;
    }

    public String getSubtitle2() {
        return this.subtitle;
    }

    /**
     * Checks only the statically parsed children; remote-loaded children are not considered, and
     * an entry without items returns false.
     */
    public boolean hasChildIcon() {
        if (!hasItems()) {
            return false;
        }
        for (MenuItem2 item : this.items) {
            if (item.hasIconUrl()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasIconUrl() {
        return this.iconUrl != null;
    }

    public boolean isClassification() {
        return this.classification;
    }

    public boolean isExternal() {
        return this.external;
    }

    public boolean isIndexEnabled() {
        return this.indexEnabled;
    }

    public String getImageUrl() {
        return this.iconUrl;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Returns three groups in fixed order, static items, remote items, then the loaded catalog,
     * substituting empty lists so traversal never meets null.
     */
    @Override
    protected List<List<? extends ConfigNode>> getChildren() {
        List<List<? extends ConfigNode>> list = new ArrayList<>();
        list.add(this.items == null ? new ArrayList<>() : this.items);
        list.add(this.loadedItems == null ? new ArrayList<>() : this.loadedItems);
        list.add(this.loadedData == null ? new ArrayList<>() : Collections.singletonList(this.loadedData));
        return list;
    }

    /**
     * Its boolean becomes the AsyncTask result.
     */
    private interface LoadTask {
        boolean run();
    }

    public interface ItemsCallback {
        void onProgress(int progress);

        void onItemsLoaded(boolean success, List<MenuItem2> items);
    }

    public interface LoadCallback {
        void onProgress(int progress);

        void onLoaded(boolean success, CatalogIndex index);
    }

    /**
     * Runs one LoadTask on the AsyncTask background thread; only the first parameter is used and
     * an empty call yields false.
     */
    private static class TaskRunner extends AsyncTask<LoadTask, Void, Boolean> {
        private volatile boolean result;

        TaskRunner() {
        }

        @Override
        protected Boolean doInBackground(LoadTask... params) {
            if (this.result || params.length == 0) {
                return false;
            }
            this.result = params[0].run();
            return Boolean.valueOf(this.result);
        }
    }
}
