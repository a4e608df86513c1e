/*
 * Reads the theme's action bar size attribute as whole pixels, and returns 0 when the context, the
 * theme or the attribute array is missing.
 */
package app.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import app.resources2.LayoutIds;

public final class ActionBarSizes {

    private static final int[] ACTION_BAR_ATTRS = new int[] { LayoutIds.actionBarSize };

    public static int getActionBarSize(Context context) {
        if (context == null) {
            return 0;
        }
        Resources.Theme theme = context.getTheme();
        if (theme == null) {
            return 0;
        }
        TypedArray attrs = theme.obtainStyledAttributes(ACTION_BAR_ATTRS);
        if (attrs == null) {
            return 0;
        }
        // getDimension gives pixels; the cast truncates, so 154.5 becomes 154, and a missing value
        // gives the default 0.
        float result = attrs.getDimension(0, 0);
        attrs.recycle();
        return (int) result;
    }
}
