package app.plist;

/**
 * Common supertype of the values of a property list: ContentSource (dict), PlistArray (array) and
 * XmlText (every scalar).
 */
public abstract class PlistValue {

    PlistValue() {
    }

}
