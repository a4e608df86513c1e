/*
 * Walks the SearchView's view tree recursively from apply. It colours every TextView's text and
 * hint and every ImageView it meets, and descends into all other ViewGroups.
 */
package app.ui.search;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

/**
 * Gives a SearchView the toolbar's foreground colour: its text, a lighter hint, and its icons.
 */
public final class SearchStyler {

    private SearchStyler() {
    }

    public static void apply(int color, SearchView searchView) {
        tint(searchView, color);
    }

    private static void tint(View view, int color) {
        // TextView is tested before ViewGroup, so text widgets are coloured rather than walked;
        // views of other kinds are left alone.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setTextColor(color);
            // The hint keeps the colour's channels with three fifths of its alpha, e.g. alpha 255
            // gives 153.
            text.setHintTextColor(Color.argb(Color.alpha(color) * 3 / 5, Color.red(color), Color.green(color), Color.blue(color)));
        } else if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tint(group.getChildAt(i), color);
            }
        }
    }
}
