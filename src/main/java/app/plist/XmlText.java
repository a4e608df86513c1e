package app.plist;

/**
 * A scalar of a property list. The reader hands on every scalar (string, integer, real, boolean,
 * date, data) as its text.
 */
public final class XmlText extends PlistValue {

    private final String value;

    public XmlText(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }

}
