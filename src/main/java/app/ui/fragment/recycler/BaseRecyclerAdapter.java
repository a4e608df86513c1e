package app.ui.fragment.recycler;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.widget.ClickDebouncer;

/**
 * Adapter base whose rows share a guard against rapid repeated clicks on the same target.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final ClickDebouncer clickDebouncer = new ClickDebouncer();

    /**
     * True when a click on the target comes too soon after the last one on it and is to be
     * dropped.
     */
    protected boolean interceptsClick(Object target) {
        return clickDebouncer.isRapidRepeat(target);
    }
}
