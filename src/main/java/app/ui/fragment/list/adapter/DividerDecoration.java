package app.ui.fragment.list.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.fragment.base.ItemDividerDecoration;

/**
 * Draws the theme's list divider between the rows of a vertical list.
 */
public class DividerDecoration extends ItemDividerDecoration {

    public DividerDecoration(Context context) {
        super(context, LinearLayoutManager.VERTICAL);
    }

    /**
     * Every row but the last.
     */
    @Override
    public boolean shouldDrawDivider(View view, RecyclerView parent, int itemPosition) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        return adapter != null && itemPosition != adapter.getItemCount() - 1;
    }
}
