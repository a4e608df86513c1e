package app.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Icons drawn in code.
 */
public final class IconUtils {

    /**
     * Size of a colour icon in dp.
     */
    private static final int ICON_SIZE_DP = 32;

    private IconUtils() {
    }

    /**
     * A filled circle of the given colour.
     */
    public static Drawable fromColor(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        int size = Math.round(ICON_SIZE_DP * Resources.getSystem().getDisplayMetrics().density);
        drawable.setSize(size, size);
        return drawable;
    }

}
