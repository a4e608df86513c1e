package app.ui.fragment.list.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Supplies the section headers that {@link StickyHeaderDecoration} draws: items with the same
 * header id share one header.
 */
public interface StickyHeaderAdapter<VH extends RecyclerView.ViewHolder> {

    VH createHeaderHolder(ViewGroup container);

    void bindHeaderHolder(VH viewHolder, int position);

    long getHeaderId(int position);
}
