package app.plist;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A dictionary of a property list; the entries keep their order.
 */
public final class ContentSource extends PlistValue {

    private final Map<String, PlistValue> entries;

    public ContentSource(Map<String, ? extends PlistValue> entries) {
        this.entries = Collections.unmodifiableMap(new LinkedHashMap<String, PlistValue>(entries));
    }

    /**
     * Each value becomes an XmlText. Returns null when a key or a value is null.
     */
    public static ContentSource fromMap(Map<String, String> map) {
        if (map == null) {
            return null;
        }
        Map<String, PlistValue> entries = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                return null;
            }
            entries.put(entry.getKey(), new XmlText(entry.getValue()));
        }
        return new ContentSource(entries);
    }

    public PlistValue get(String key) {
        return entries.get(key);
    }

    public PlistValue getValue(String key) {
        return get(key);
    }

    public Map<String, PlistValue> getEntries() {
        return entries;
    }

}
