/*
 * Converts XML property lists, parsed by the dd-plist XMLPropertyListParser, into the app's own
 * tree of ContentSource, PlistArray and XmlText values. Text enters through parse or parseString
 * and goes through parseText; streams enter through read or parseStream. Both paths run the
 * recursive convert. parse and read then insist on a dict root through toDictionary, while
 * parseString returns null instead. Parser failures are wrapped in PlistException with the library
 * exception kept as cause.
 */
package app.plist;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListFormatException;
import com.dd.plist.XMLPropertyListParser;

import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads XML property lists whose root is a dict. Dicts become ContentSource, arrays PlistArray and
 * every scalar XmlText: strings as they are, numbers and booleans as their text ("true"/"false"),
 * dates as "yyyy-MM-dd'T'HH:mm:ss'Z'" (UTC) and data as Base64.
 */
public final class PlistReader {

    private PlistReader() {
    }

    /**
     * Throws when the text is null, is no property list or its root is no dict.
     */
    public static ContentSource parse(String text) throws PlistException {
        // Null text is an error here, whereas parseString answers it with null.
        if (text == null) {
            throw new PlistException("no property list text");
        }
        return toDictionary(parseText(text));
    }

    /**
     * Like parse, but null text or a root other than a dict gives null.
     */
    public static ContentSource parseString(String text) throws PlistException {
        // Only null input is let through quietly; malformed text still throws from parseText.
        if (text == null) {
            return null;
        }
        PlistValue root = parseText(text);
        // A well-formed list whose root is an array or a scalar gives null here, where parse would
        // throw.
        return (root instanceof ContentSource) ? (ContentSource) root : null;
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static ContentSource read(InputStream in) throws PlistException, IOException {
        try {
            return toDictionary(convert(XMLPropertyListParser.parse(in)));
        } catch (ParserConfigurationException | SAXException | PropertyListFormatException e) {
            // IOException is not caught on this path, so a failing stream reaches the caller
            // unwrapped, unlike parseText, which wraps it.
            throw new PlistException("invalid property list: " + e.getMessage(), e);
        } finally {
            // The stream is closed on success and on every failure, so the caller must not read
            // from it afterwards.
            in.close();
        }
    }

    /**
     * Alias of read, with the same closing of the stream.
     */
    public static ContentSource parseStream(InputStream in) throws PlistException, IOException {
        return read(in);
    }

    private static PlistValue parseText(String text) throws PlistException {
        try {
            return convert(XMLPropertyListParser.parse(new StringReader(text)));
        } catch (ParserConfigurationException | SAXException | PropertyListFormatException | IOException e) {
            throw new PlistException("invalid property list: " + e.getMessage(), e);
        }
    }

    private static ContentSource toDictionary(PlistValue root) throws PlistException {
        if (!(root instanceof ContentSource)) {
            throw new PlistException("root of the property list is not a dict");
        }
        return (ContentSource) root;
    }

    /**
     * Recursive, so a null anywhere in the tree aborts the whole conversion, not just that entry.
     */
    private static PlistValue convert(NSObject object) throws PlistException {
        if (object == null) {
            throw new PlistException("empty property list");
        }
        if (object instanceof NSDictionary) {
            // The copy keeps whatever order getHashMap iterates in, and ContentSource keeps that
            // order in turn.
            Map<String, PlistValue> entries = new LinkedHashMap<>();
            for (Map.Entry<String, NSObject> entry : ((NSDictionary) object).getHashMap().entrySet()) {
                entries.put(entry.getKey(), convert(entry.getValue()));
            }
            return new ContentSource(entries);
        }
        if (object instanceof NSArray) {
            List<PlistValue> values = new ArrayList<>();
            for (NSObject value : ((NSArray) object).getArray()) {
                values.add(convert(value));
            }
            return new PlistArray(values);
        }
        if (object instanceof NSString) {
            return new XmlText(((NSString) object).getContent());
        }
        if (object instanceof NSNumber) {
            NSNumber number = (NSNumber) object;
            // Booleans become "true" or "false"; other numbers use the library's text, so an
            // integer 42 becomes "42".
            return new XmlText(number.isBoolean() ? String.valueOf(number.boolValue()) : number.stringValue());
        }
        if (object instanceof NSDate) {
            // A new formatter for each date, so no SimpleDateFormat, which is not thread-safe, is
            // shared between calls.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return new XmlText(format.format(((NSDate) object).getDate()));
        }
        if (object instanceof NSData) {
            return new XmlText(((NSData) object).getBase64EncodedData());
        }
        // Any other library type falls back to its toString text.
        return new XmlText(object.toString());
    }

}
