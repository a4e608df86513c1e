/*
 * Immutable width-and-height pair used as a value key; two keys are equal when both dimensions
 * match, and it prints as WIDTHxHEIGHT.
 */
package app.ui.widget;

public class SizeKey {

    private final int width;
    private final int height;

    public SizeKey(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }

        if (this == object) {
            return true;
        }

        boolean result = false;
        if (object instanceof SizeKey) {
            SizeKey key = (SizeKey) object;
            result = (width == key.width && height == key.height);
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Width is rotated by 16 bits before the XOR so that swapped sizes hash differently:
        // 1920x1080 gives 125830200, while 1080x1920 gives 70780800.
        int bitNumber = 16;
        return height ^ (width << bitNumber | width >>> bitNumber);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
