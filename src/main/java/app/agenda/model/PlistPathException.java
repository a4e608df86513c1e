/*
 * Exception for a plist value that could not be read; it carries the offending node as its target.
 * searchPath walks a plist tree depth first, compares nodes by identity, and records the chain of
 * dictionary keys and array indexes that leads to the target. describePath renders that chain for
 * messages. For a target at index 2 of the array under key "dates", the path is dict>dates then
 * array>2, shown as plist>dict>dates>array>2>?.
 */
package app.agenda.model;

import app.plist.ContentSource;
import app.plist.PlistArray;
import app.plist.PlistValue;
import app.util.PlistUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlistPathException extends Exception {

    private final Object target;
    private List<String> path;

    public PlistPathException(final String message, final Object target) {
        super(message);
        this.target = target;
    }

    // Searches the plist tree for the target; path segments are appended from the target upwards.
    private static boolean findPath(final Object actual, final Object target, final List<String> path) {
        // Identity, not equals, so only the exact node object passed to the constructor matches.
        if (actual == target) {
            return true;
        } else if (actual instanceof ContentSource) {
            final ContentSource content = (ContentSource) actual;
            for (final String key : content.getEntries().keySet()) {
                final PlistValue value = content.getValue(key);
                if (key.equals("ads")) {
                    System.out.println();
                }

                // Only dictionaries and arrays are descended into.
                if (value instanceof ContentSource || value instanceof PlistArray) {
                    if (findPath(value, target, path)) {
                        // The segment is added after the recursive call returns, so the deepest
                        // segment lands first in the list.
                        path.add("dict>" + key);
                        return true;
                    }
                }
            }
        } else if (actual instanceof PlistArray) {
            final PlistArray array = (PlistArray) actual;
            final List<PlistValue> items = array.getItems();
            for (int i = 0, size = items.size(); i < size; i++) {
                final PlistValue value = items.get(i);
                if (value instanceof ContentSource || value instanceof PlistArray) {
                    if (findPath(value, target, path)) {
                        // Array segments record the zero-based index of the matching item.
                        path.add("array>" + i);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Searches from the given root for the stored target object. With no target the path is left as
     * it was and false is returned.
     */
    public boolean searchPath(final ContentSource root) {
        if (this.target == null) {
            return false;
        }
        this.path = new ArrayList<>();
        final boolean ok = findPath(root, this.target, this.path);
        // Turns the leaf-first list into root-first order for describePath.
        Collections.reverse(this.path);
        return ok;
    }

    public String describePath() {
        // An exception that was never searched, or whose target was not found, yields just
        // "plist".
        if (this.path == null || this.path.size() == 0) {
            return "plist";
        }
        return "plist>" + PlistUtil.join(path, ">") + ">?";
    }
}
