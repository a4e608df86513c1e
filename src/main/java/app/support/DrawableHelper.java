/*
 * Loads a drawable resource through ContextCompat, which handles lookup differences between
 * platform levels.
 */
package app.support;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public final class DrawableHelper {

    public static Drawable getDrawable(Context context, int id) {

        return ContextCompat.getDrawable(context, id);

    }

}
