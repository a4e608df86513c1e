/*
 * Reserves room for a divider after each qualifying item and then paints the theme's divider into
 * that room. Both getItemOffsets and onDraw decide through hasDivider, so the gap and the drawing
 * always agree. Subclasses choose the items by overriding shouldDrawDivider, which accepts every
 * item here.
 */
package app.ui.fragment.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider after each item for which {@link #shouldDrawDivider} is true:
 * below it in a vertical list, to its right in a horizontal one.
 */
public class ItemDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    /**
     * Any value other than LinearLayoutManager.VERTICAL is treated as horizontal.
     */
    private final int orientation;

    public ItemDividerDecoration(Context context, int orientation) {
        // Reads the theme's android:listDivider drawable and recycles the array right after. A
        // theme without one leaves divider null, which turns the whole decoration off.
        TypedArray attrs = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = attrs.getDrawable(0);
        attrs.recycle();
        this.orientation = orientation;
    }

    /**
     * Hook for subclasses; itemPosition is the adapter position, already known not to be
     * NO_POSITION.
     */
    public boolean shouldDrawDivider(View view, RecyclerView parent, int itemPosition) {
        return true;
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        // Views being removed or not yet bound have NO_POSITION and get neither room nor a
        // divider.
        int position = parent.getChildAdapterPosition(view);
        return divider != null && position != RecyclerView.NO_POSITION
                && shouldDrawDivider(view, parent, position);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDivider(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            // Only the bottom edge grows, by the divider's own height, so the divider sits
            // directly under the item.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Starts below the bottom margin and follows translationY, so a divider moves with
                // its item during animations; e.g. bottom 200, margin 8 and translation 3.4 give
                // top 211.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                // Spans the parent's width inside its horizontal padding.
                divider.setBounds(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                divider.setBounds(left, parent.getPaddingTop(),
                        left + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(canvas);
        }
    }
}
