package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/**
 * Colour arithmetic for the configured theme colours.
 */
public final class ColorUtils {

    /**
     * Below this difference in perceived brightness (0..255) a colour counts as unreadable on
     * another.
     */
    private static final int MIN_BRIGHTNESS_DIFFERENCE = 64;

    private ColorUtils() {
    }

    /**
     * The even mix of both colours, channel by channel, alpha included.
     */
    public static int mix(int color1, int color2) {
        return Color.argb(
                (Color.alpha(color1) + Color.alpha(color2)) / 2,
                (Color.red(color1) + Color.red(color2)) / 2,
                (Color.green(color1) + Color.green(color2)) / 2,
                (Color.blue(color1) + Color.blue(color2)) / 2);
    }

    /**
     * The colour to draw on the given background: the first colour while it stands out from the
     * background, otherwise the first colour mixed with the foreground, and the foreground itself
     * when even that mix does not stand out.
     */
    public static int blend(int color, int foreground, int background) {
        if (differs(color, background)) {
            return color;
        }
        int mixed = mix(color, foreground);
        return differs(mixed, background) ? mixed : foreground;
    }

    private static boolean differs(int color, int background) {
        return Math.abs(brightness(color) - brightness(background)) >= MIN_BRIGHTNESS_DIFFERENCE;
    }

    /**
     * Perceived brightness 0..255 (ITU-R BT.601 weights).
     */
    private static int brightness(int color) {
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
    }

    /**
     * A colour resource gives its colour, a theme attribute the colour it points to, and a theme
     * (style) resource its window background colour.
     */
    public static int resolve(Context context, int res) {
        Resources resources = context.getResources();
        String type = resources.getResourceTypeName(res);
        if ("attr".equals(type)) {
            TypedValue value = new TypedValue();
            context.getTheme().resolveAttribute(res, value, true);
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return value.data;
            }
            return ContextCompat.getColor(context, value.resourceId);
        }
        if ("style".equals(type)) {
            TypedArray array = context.obtainStyledAttributes(res, new int[]{android.R.attr.colorBackground});
            try {
                return array.getColor(0, Color.WHITE);
            } finally {
                array.recycle();
            }
        }
        return ContextCompat.getColor(context, res);
    }

}
