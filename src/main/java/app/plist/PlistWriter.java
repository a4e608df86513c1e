/*
 * Turns a ContentSource or PlistArray tree back into dd-plist objects with the recursive toObject,
 * then appends the library's XML rendering to the buffer. Every XmlText is written as an NSString,
 * so numbers, booleans and dates read in earlier come back as strings with the same text.
 */
package app.plist;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.util.List;
import java.util.Map;

/**
 * Writes a dict or an array as a complete XML property list document, every scalar as a
 * {@code <string>}. PlistReader reads the document back.
 */
public final class PlistWriter {

    private PlistWriter() {
    }

    /**
     * Same as writeDict.
     */
    public static void write(ContentSource dict, StringBuffer out) throws PlistException {
        writeDict(dict, out);
    }

    public static void writeDict(ContentSource dict, StringBuffer out) throws PlistException {
        out.append(toObject(dict).toXMLPropertyList());
    }

    public static void writeArray(PlistArray array, StringBuffer out) throws PlistException {
        out.append(toObject(array).toXMLPropertyList());
    }

    private static NSObject toObject(PlistValue value) throws PlistException {
        if (value instanceof ContentSource) {
            NSDictionary dict = new NSDictionary();
            for (Map.Entry<String, PlistValue> entry : ((ContentSource) value).getEntries().entrySet()) {
                // The ContentSource constructor copies its map without checking keys, so a null
                // key can get this far.
                if (entry.getKey() == null) {
                    throw new PlistException("dict key is null");
                }
                dict.put(entry.getKey(), toObject(entry.getValue()));
            }
            return dict;
        }
        if (value instanceof PlistArray) {
            List<PlistValue> values = ((PlistArray) value).getValues();
            NSObject[] objects = new NSObject[values.size()];
            for (int i = 0; i < objects.length; i++) {
                objects[i] = toObject(values.get(i));
            }
            return new NSArray(objects);
        }
        // An XmlText holding null, and any other PlistValue subtype, fall through to the
        // exception. Nothing is appended then, because append runs only after toObject returns.
        if (value instanceof XmlText && ((XmlText) value).getValue() != null) {
            return new NSString(((XmlText) value).getValue());
        }
        throw new PlistException("value cannot be written: " + value);
    }

}
