/*
 * Shows a list of IndexedItem rows with sticky section headers and an index sidebar for jumping
 * through the list. Subclasses supply the rows through getItems and handle taps through
 * onItemClicked. refreshItems copies the rows into the adapter and does nothing until onCreateView
 * has created the adapter. Header rows render their subtitle as web content and other rows show it
 * as plain text. Sections are grouped by the first character of each title, and the header
 * decoration's cached headers are invalidated whenever the adapter reports a full data change.
 */
package app.ui.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.Ids;
import app.resources2.Layouts;
import app.ui.fragment.list.adapter.DividerDecoration;
import app.ui.fragment.list.adapter.SectionedAdapter;
import app.ui.fragment.list.adapter.StickyHeaderAdapter;
import app.ui.fragment.list.adapter.StickyHeaderDecoration;
import app.webview.Navigator;

import app.stubs.widget.LAPIndexSidebar;

import java.util.List;

/**
 * A list fragment showing the items in the provided list together with a side bar,
 * which can be used to quickly select an entry in the list by section header.
 * @param <E> type of item model in the list
 */
public abstract class SidebarListFragment<E> extends BaseMenuFragment {

    /**
     * Title drives the sticky section and the sidebar index. Header selects the web layout.
     * Subtitle is the text or web content shown. Item is what onItemClicked receives, and a null
     * item leaves the row without a tap action.
     */
    public static class IndexedItem<E> implements LAPIndexSidebar.IndexEntry {

        private final String title;
        private final boolean header;
        private final String subtitle;
        private final E item;

        public IndexedItem(String title, boolean header, @NonNull String subtitle, @Nullable E item) {
            this.title = title;
            this.header = header;
            this.subtitle = subtitle;
            this.item = item;
        }

        @Override
        public String getTitle() {
            return title;
        }
    }

    /**
     * Both views are looked up once per holder. Binding uses webView only for header rows and
     * titleView only for the others.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final WebView webView;

        private ItemViewHolder(@NonNull View view) {
            super(view);
            titleView = (TextView)view.findViewById(Ids.text);
            webView = (WebView)view.findViewById(Ids.web_view);
        }
    }

    private class ItemAdapter extends SectionedAdapter<IndexedItem<E>, ItemViewHolder>
            implements StickyHeaderAdapter<RecyclerView.ViewHolder>, LAPIndexSidebar.IndexAdapter {

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            final IndexedItem<E> item = getItem(position);
            final View itemView = holder.itemView;
            if (item.header) {
                // The host reports this fragment's activity, but its parent fragment rather than
                // this fragment. No title is passed.
                Navigator.loadContent(holder.webView, item.subtitle, null, new Navigator.HostProvider() {
                    @Override
                    protected Activity getActivity() {
                        return SidebarListFragment.this.getActivity();
                    }

                    @Override
                    protected Fragment getFragment() {
                        return SidebarListFragment.this.getParentFragment();
                    }
                });
            } else {
                holder.titleView.setText(item.subtitle);
            }
            // The listener is cleared explicitly so that a recycled holder does not keep the
            // previous row's tap action.
            if (item.item == null) {
                itemView.setOnClickListener(null);
            } else {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClicked(item.item);
                    }
                });
            }
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view;
            // Type 1 comes from header rows in getItemViewType(); both must stay in step, or a header gets a
            // holder without a web view.
            if (viewType == 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(Layouts.item_index_web, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(Layouts.item_index_text, parent, false);
            }
            return new ItemViewHolder(view);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder createHeaderHolder(ViewGroup container) {
            // The whole inflated view is used as the header label, so bindHeaderHolder casts
            // itemView to TextView.
            final View holderView = LayoutInflater.from(container.getContext()).inflate(Layouts.item_index_header, container, false);
            return new RecyclerView.ViewHolder(holderView) {};
        }

        @Override
        public void bindHeaderHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final TextView label = (TextView)viewHolder.itemView;
            label.setText(getItem(position).title);
        }

        /**
         * For example, "Apple" and "Avocado" both get id 'A' (65) and share a section, "apple"
         * gets 97 and forms a separate one, and a null or empty title gets 0.
         */
        @Override
        public long getHeaderId(int position) {
            final String title = getItem(position).title;
            if (title == null || title.length() == 0) {
                return 0;
            }
            return title.charAt(0);
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).header ? 1 : 0;
        }
    }

    private RecyclerView recyclerView;
    private ItemAdapter adapter;
    private LAPIndexSidebar sidebar;

    protected abstract List<IndexedItem<E>> getItems();

    protected abstract void onItemClicked(E item);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        final Context context = getContext();
        final View view = inflater.inflate(Layouts.fragment_index_list, container, false);

        recyclerView = (RecyclerView)view.findViewById(Ids.recycler);
        // Vertical and not reversed, so the first item is at the top.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);

        // Builds sticky headers from the adapter's getHeaderId, createHeaderHolder and
        // bindHeaderHolder.
        final StickyHeaderDecoration headerDecoration = new StickyHeaderDecoration(adapter);

        recyclerView.addItemDecoration(headerDecoration);
        recyclerView.addItemDecoration(new DividerDecoration(context));

        // onChanged fires only on full data changes, not on item-range notifications, and each one
        // makes the decoration rebuild its headers.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headerDecoration.invalidateHeaders();
            }
        });

        sidebar = (LAPIndexSidebar)view.findViewById(Ids.index_sidebar);
        // Connects the sidebar to the RecyclerView so it can scroll the list.
        sidebar.setupWithRecycler(recyclerView);

        return view;
    }

    /**
     * The adapter is cleared before the null check, so a null list leaves the list empty and hides
     * the sidebar. The sidebar is shown only for two or more items; for example, a single item
     * hides it.
     */
    protected void refreshItems() {
        if (adapter != null) {
            final List<IndexedItem<E>> items = getItems();
            adapter.clearItems();

            if (items == null) {
                sidebar.setVisibility(View.GONE);
                return;
            }

            adapter.setItems(items);

            sidebar.setVisibility(items.size() >= 2 ? View.VISIBLE : View.GONE);
        }
    }
}
