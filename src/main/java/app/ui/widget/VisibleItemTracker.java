/*
 * Keeps VisibleItem objects sorted by getOrder(), highest first. It answers whether any item, or
 * any item below a given fragment, is visible, and offers back presses to items in that order.
 * Adds, removes and copies all use one lock; queries then iterate a copied list, so item callbacks
 * run outside the lock while other threads can keep changing the registry. An item can match a
 * fragment filter only if the item is itself a Fragment, because ancestry is found by walking
 * getParentFragment().
 */
package app.ui.widget;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.SortedList;

import java.util.ArrayList;
import java.util.List;

public class VisibleItemTracker {

    private final Object lock = new Object();
    private final ItemSortedList items = new ItemSortedList();

    /**
     * No adapter is bound, so the change callbacks do nothing; sameness is by identity only.
     */
    private static class ItemSortedList extends SortedList<VisibleItem> {

        ItemSortedList() {
            super(VisibleItem.class, new SortedList.Callback<VisibleItem>() {

                @Override
                public void onInserted(int position, int count) {
                }

                @Override
                public void onRemoved(int position, int count) {
                }

                @Override
                public void onMoved(int fromPosition, int toPosition) {
                }

                @Override
                public void onChanged(int position, int count) {
                }

                @Override
                public boolean areContentsTheSame(VisibleItem oldItem, VisibleItem newItem) {
                    return oldItem == newItem;
                }

                @Override
                public boolean areItemsTheSame(VisibleItem item1, VisibleItem item2) {
                    return item1 == item2;
                }

                // highest order first
                @Override
                public int compare(VisibleItem item1, VisibleItem item2) {
                    // Orders 5 and 2 give 2 - 5 = -3, so the item with order 5 sorts first.
                    return item2.getOrder() - item1.getOrder();
                }
            });
        }

        /**
         * Copies the items in sorted order into a new list that the caller owns.
         */
        List<VisibleItem> getItems() {
            int count = size();
            List<VisibleItem> items = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                items.add(get(i));
            }
            return items;
        }
    }


    /**
     * Callers iterate the copy outside the lock, so items added or removed meanwhile don't affect
     * the loop in progress.
     */
    private List<VisibleItem> snapshot() {
        synchronized (lock) {
            return items.getItems();
        }
    }

    /**
     * Follows getParentFragment() from object until it returns fragment. The starting object is never compared
     * with fragment itself. A non-Fragment value, including null, ends the walk with false.
     */
    private boolean hasAncestor(Fragment fragment, Object object) {
        if (object instanceof Fragment) {
            Fragment ancestor = ((Fragment)object).getParentFragment();
            if (ancestor == fragment) {
                return true;
            } else {
                return hasAncestor(fragment, ancestor);
            }
        } else {
            return false;
        }
    }

    public interface VisibleItem {
        boolean isVisible();
        int getOrder();
        /**
         * Offers the back key to the item; true when it took it.
         */
        boolean shouldShowBackButton();
    }

    public void addItem(VisibleItem item) {
        synchronized (lock) {
            items.add(item);
        }
    }

    /**
     * Ignores fragments and checks every tracked item.
     */
    public boolean hasVisibleItem() {
        for (VisibleItem item : snapshot()) {
            if (item.isVisible()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Items that are not Fragments, or whose parent chain doesn't reach the given fragment, are
     * skipped whether or not they are visible.
     */
    public boolean isVisibleFor(Fragment fragment) {
        List<VisibleItem> items = snapshot();
        for (VisibleItem item : items) {
            if (hasAncestor(fragment, item)) {
                if (item.isVisible()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Offers the back key to the visible items, highest order first, until one takes it. With a
     * fragment given, only items below that fragment are asked.
     */
    public boolean dispatchBack(Fragment fragment) {
        for (VisibleItem item : snapshot()) {
            // Order of checks matters: shouldShowBackButton is called only for items that pass the
            // fragment filter and are visible, and the first that returns true ends the loop.
            if ((fragment == null || hasAncestor(fragment, item)) && item.isVisible()
                    && item.shouldShowBackButton()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The SortedList finds the item through compare and identity.
     */
    public void removeItem(VisibleItem item) {
        synchronized (lock) {
            items.remove(item);
        }

    }

}
