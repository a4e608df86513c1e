package app.plist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An array of a property list; the values keep their order.
 */
public final class PlistArray extends PlistValue {

    private final List<PlistValue> values;

    public PlistArray(List<? extends PlistValue> values) {
        this.values = Collections.unmodifiableList(new ArrayList<PlistValue>(values));
    }

    public List<PlistValue> getValues() {
        return values;
    }

    public List<PlistValue> getItems() {
        return values;
    }

}
