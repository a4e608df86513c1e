/*
 * Stand-in for the app's server (not reachable here): writes the XML property lists it answers
 * with. Every scalar is written as <string>, as the app's readers accept only text values.
 */
package app.stubs.server;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Plist {

    private Plist() {
    }

    /** A dict in key order from alternating keys and values; null values are left out. */
    static Map<String, Object> dict(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    static List<Object> array(Object... values) {
        return Arrays.asList(values);
    }

    /** The whole document with the given root dict. */
    static String document(Map<String, ?> root) {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">");
        write(root, out);
        return out.append("</plist>\n").toString();
    }

    @SuppressWarnings("unchecked")
    private static void write(Object value, StringBuilder out) {
        if (value instanceof Map) {
            out.append("<dict>");
            for (Map.Entry<String, ?> e : ((Map<String, ?>) value).entrySet()) {
                out.append("<key>").append(escape(e.getKey())).append("</key>");
                write(e.getValue(), out);
            }
            out.append("</dict>\n");
        } else if (value instanceof List) {
            out.append("<array>");
            for (Object v : (List<?>) value) write(v, out);
            out.append("</array>\n");
        } else {
            out.append("<string>").append(escape(String.valueOf(value))).append("</string>");
        }
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
