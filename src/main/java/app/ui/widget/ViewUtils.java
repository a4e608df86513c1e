/*
 * Static view helpers that convert between dp and pixels with the display density, turn a
 * background layout setting into an ImageView's gravity and scale type, and create view ids.
 */
package app.ui.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.agenda.model.AppConfig;

import java.util.concurrent.atomic.AtomicInteger;

public final class ViewUtils {

    /**
     * The cast truncates, so 86 dp at density 2.625, which is 225.75, becomes 225.
     */
    public static int dpToPx(Context context, int dpSize) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpSize, context.getResources().getDisplayMetrics());
    }

    public static int pxToDp(Context context, int pxSize) {
        // The division is done in float and then rounded up, so 1080 px at density 2.625, which is
        // 411.43, becomes 412.
        return (int) Math.ceil(pxSize / context.getResources().getDisplayMetrics().density);
    }

    public static void applyGravity(AppConfig.BackgroundLayout layout, FrameLayout.LayoutParams params, ImageView view) {
        int gravity = 0;
        // The position cases set only the gravity and leave the scale type alone. The scale cases
        // set gravity 0 and a scale type, and any other value changes nothing.
        switch (layout) {
            case CENTER: gravity = Gravity.CENTER; break;
            case TOP: gravity = Gravity.TOP; break;
            case LEFT: gravity = Gravity.LEFT; break;
            case RIGHT: gravity = Gravity.RIGHT; break;
            case BOTTOM: gravity = Gravity.BOTTOM; break;
            case TOP_LEFT: gravity = Gravity.TOP | Gravity.LEFT; break;
            case TOP_RIGHT: gravity = Gravity.TOP | Gravity.RIGHT; break;
            case BOTTOM_LEFT: gravity = Gravity.BOTTOM | Gravity.LEFT; break;
            case BOTTOM_RIGHT: gravity  = Gravity.BOTTOM | Gravity.RIGHT; break;
            case SCALE_TO_FILL:  params.gravity = gravity;
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                return;
            case SCALE_ASPECT_FIT:  params.gravity = gravity;
                view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                return;
            case SCALE_ASPECT_FILL:  params.gravity = gravity;
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return;
            default: return;
        }
        params.gravity = gravity;
    }

    public static int newViewId(String label) {
        // Ids from View.generateViewId don't collide with ids generated at build time.
        return View.generateViewId();
    }

    private static final AtomicInteger ID_COUNTER = new AtomicInteger(1);
}
