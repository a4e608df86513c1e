package app.plist;

/**
 * A property list could not be read or written.
 */
public class PlistException extends Exception {

    public PlistException(String message) {
        super(message);
    }

    public PlistException(String message, Throwable cause) {
        super(message, cause);
    }

}
