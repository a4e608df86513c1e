/*
 * Holds menu items created in code rather than parsed, indexed by url and kept in insertion order,
 * and serves as their config parent. getChildren hands the ordered list to the config tree as one
 * read-only child group.
 */
package app.menu.item;

import app.agenda.model.ConfigNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ItemRegistry extends ConfigNode {
    private final Map<String, MenuItem2> itemsById = new HashMap<>();
    private final List<MenuItem2> itemList = new ArrayList<>();

    public ItemRegistry() {
        super(null, null);
    }

    public MenuItem2 addItem(String url, String title, boolean classification) {
        MenuItem2 item = new MenuItem2(url, title, this, classification);
        // A repeated url replaces the map entry, yet the list keeps both items, so lookup by id
        // and traversal can disagree.
        this.itemsById.put(url, item);
        this.itemList.add(item);
        return item;
    }

    public void clear() {
        this.itemsById.clear();
        this.itemList.clear();
    }

    public MenuItem2 getItem(String id) {
        return this.itemsById.get(id);
    }

    @Override
    protected List<List<? extends ConfigNode>> getChildren() {
        List<List<? extends ConfigNode>> list = new ArrayList<>();
        list.add(Collections.unmodifiableList(this.itemList));
        return Collections.unmodifiableList(list);
    }
}
