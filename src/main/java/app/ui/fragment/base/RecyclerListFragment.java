/*
 * Builds a list of cards from entries that subclasses add with the add helpers, normally inside
 * loadEntries. Each ListEntry pairs a view-type number with an item: the adapter passes the number
 * to layoutForType to choose a layout, then uses the item to bind the inflated view and handle
 * taps. onCreateView creates the adapter and RecyclerView, and onViewCreated then calls
 * loadEntries when isAutoLoad returns true. Entries added later appear only after refreshList.
 * Dividers are drawn only under rows whose type is above 2.
 */
package app.ui.fragment.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.Drawables;
import app.resources2.Ids;
import app.resources2.Layouts;
import app.ui.fragment.recycler.BaseRecyclerAdapter;
import app.webview.Navigator;

import app.stubs.widget.LAPWebImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerListFragment is a {@link BaseMenuFragment} which provides an item list using {@link BaseRecyclerAdapter},
 * allowing to use different view layouts for the list elements specified in the subclass.
 */
public abstract class RecyclerListFragment extends BaseMenuFragment {

    /**
     * Receives the new state of a toggle after each tap.
     */
    public interface BooleanCallback {
        void onResult(boolean result);
    }

    /**
     * Type selects the layout in layoutForType: 0 label, 1 spacer, 2 separator, 3 card, 4 web, 5
     * header. Item is null for spacers and separators, and the adapter leaves those rows unbound.
     */
    protected static class ListEntry {
        public final int type;
        public final ListItemBase item;

        public ListEntry(int type, ListItemBase item) {
            this.type = type;
            this.item = item;
        }
    }

    /**
     * The constructor is private, so only this fragment's adapter creates holders. Items look up
     * their views by id on every bind.
     */
    protected static class CardViewHolder extends RecyclerView.ViewHolder {

        private CardViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * isClickable is false by default, and then the adapter sets no click listener, so onItemClick
     * is reached only when a subclass returns true.
     */
    protected static abstract class ListItemBase {

        protected abstract void bind(CardViewHolder holder);

        protected boolean isClickable() {
            return false;
        }

        protected void onItemClick() {

        }
    }

    /**
     * Binds only the view with id text, so the label and header layouts must contain it.
     */
    private static abstract class TitleCard extends ListItemBase {

        @Override
        public final void bind(CardViewHolder holder) {
            final TextView titleView = (TextView) holder.itemView.findViewById(Ids.text);
            titleView.setText(getTitle());
        }

        protected abstract String getTitle();
    }

    /**
     * On every bind, passes the content, title and host to Navigator.loadContent for the holder's
     * web view.
     */
    private static abstract class WebViewCard extends ListItemBase {

        private final Navigator.HostProvider host;

        private WebViewCard(Navigator.HostProvider host) {
            this.host = host;
        }

        @Override
        public void bind(CardViewHolder holder) {
            Navigator.loadContent((WebView)holder.itemView.findViewById(Ids.web_view), getContent(), getTitle(), host);
        }

        protected abstract String getContent();
        protected abstract String getTitle();
    }

    /**
     * bind first resets each optional view and then shows only what the getters return. This
     * matters because holders are recycled and may still show an earlier card's badge, image or
     * subtitle.
     */
    public static abstract class ImageTextCard extends ListItemBase {

        protected ImageTextCard() {
        }

        @Override
        public final void bind(CardViewHolder holder) {
            final Context context = holder.itemView.getContext();
            holder.itemView.findViewById(Ids.card_extra).setVisibility(View.GONE);
            final String badge = getBadge();
            if (badge != null) {
                final TextView badgeView = (TextView) holder.itemView.findViewById(Ids.card_extra);
                badgeView.setText(badge);
                badgeView.setVisibility(View.VISIBLE);
            }
            final View imageContainer = holder.itemView.findViewById(Ids.image_container);
            imageContainer.setVisibility(View.GONE);
            final LAPWebImageView webImageView = (LAPWebImageView) holder.itemView.findViewById(Ids.web_image);
            final ImageView imageView = (ImageView) holder.itemView.findViewById(Ids.image);
            final String imageUrl = getImageUrl();
            final int imageResId = getImageResId();
            // Image priority is URL first, then resource id. For example, a null URL with a
            // resource id shows that resource in the web image view, while a non-null URL is
            // loaded and the resource id is ignored.
            if (imageUrl != null || imageResId != 0) {
                imageContainer.setVisibility(View.VISIBLE);
                webImageView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                if (imageUrl == null) {
                    webImageView.setImageResource(imageResId);
                } else {
                    webImageView.loadImage(context, imageUrl);
                }
            } else {
                // getDrawable is consulted only when there is neither a URL nor a resource id. The
                // drawable goes into the plain ImageView and the web image view is hidden.
                final Drawable drawable = getDrawable();
                if (drawable == null) {
                    imageContainer.setVisibility(View.GONE);
                } else {
                    imageContainer.setVisibility(View.VISIBLE);
                    webImageView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageDrawable(drawable);
                }
            }

            final TextView titleView = (TextView) holder.itemView.findViewById(Ids.title);
            titleView.setText(getTitle());
            final String subtitle = getSubtitle();
            final TextView subtitleView = (TextView) holder.itemView.findViewById(Ids.subtitle);
            // A null subtitle hides the view. The text is still set, so a recycled holder does not
            // keep the old subtitle.
            subtitleView.setVisibility(subtitle == null ? View.GONE : View.VISIBLE);
            subtitleView.setText(subtitle);

            holder.itemView.findViewById(Ids.footer).setVisibility(hasFooter() ? View.VISIBLE : View.GONE);
        }

        protected abstract String getTitle();
        protected abstract String getSubtitle();

        /**
         * A null URL, a resource id of 0 and a null drawable together mean the card shows no
         * image.
         */
        protected String getImageUrl() {
            return null;
        }

        @DrawableRes
        protected int getImageResId() {
            return 0;
        }

        protected Drawable getDrawable() {
            return null;
        }

        protected boolean hasFooter() {
            return false;
        }

        /**
         * Short text shown in the card's extra view; null keeps that view hidden.
         */
        protected String getBadge() {
            return null;
        }
    }

    /**
     * A card that takes its image from getIcon and its click from onClick.
     */
    public static abstract class ClickableImageTextCard extends ImageTextCard {

        protected boolean isSelectable() {
            return false;
        }

        protected Drawable getIcon() {
            return null;
        }

        protected void onClick() {
        }

        /**
         * The icon fills the drawable slot, so it shows only when getImageUrl and getImageResId
         * give no image.
         */
        @Override
        protected final Drawable getDrawable() {
            return getIcon();
        }

        /**
         * onClick runs only if a subclass also makes isClickable return true, because this class
         * leaves isClickable at its default of false.
         */
        @Override
        protected final void onItemClick() {
            onClick();
        }
    }

    /**
     * Type 0 uses the label layout and is bound by a TitleCard.
     */
    private static class LabelItem extends ListEntry {

        LabelItem(final String text) {
            super(0, new TitleCard() {
                @Override
                protected String getTitle() {
                    return text;
                }
            });
        }
    }

    /**
     * Type 3 shows the caller's card as given in the card layout.
     */
    private static class CardItemWrapper extends ListEntry {

        CardItemWrapper(ImageTextCard card) {
            super(3, card);
        }
    }

    /**
     * Type 1 with no item, so the spacer layout is shown as inflated.
     */
    private static class SpacerItem extends ListEntry {
        SpacerItem() {
            super(1, null);
        }
    }

    /**
     * Type 2 with no item, so the separator layout is shown as inflated.
     */
    private static class SeparatorItem extends ListEntry {
        SeparatorItem() {
            super(2, null);
        }
    }

    /**
     * Type 5 uses the header layout with a TitleCard. Unlike labels, headers get a divider.
     */
    private static class HeaderItem extends ListEntry {

        HeaderItem(final String title) {
            super(5, new TitleCard() {
                @Override
                protected String getTitle() {
                    return title;
                }
            });
        }
    }

    /**
     * A type 3 card with a title and an optional subtitle. It is never clickable and has no
     * footer.
     */
    private static class TextItem extends ListEntry {

        TextItem(@NonNull final String title,
                 @Nullable final String subtitle) {
            super(3, new ImageTextCard() {
                @Override
                protected String getTitle() {
                    return title;
                }
                @Override
                protected String getSubtitle() {
                    return subtitle;
                }
            });
        }
    }

    /**
     * Clickability and the footer both depend on action being non-null. For example,
     * addActionItem("Open", null) gives a plain card with no listener, so onItemClick, which calls
     * action.run, is never reached with a null action.
     */
    private static class ActionItem extends ListEntry {

        ActionItem(@NonNull String title,
                   @Nullable final String subtitle,
                   @Nullable final String imageUrl,
                   @DrawableRes final int imageResId,
                   @Nullable final Runnable action) {
            super(3, new ImageTextCard() {
                @Override
                protected String getTitle() {
                    return title;
                }
                @Override
                protected String getSubtitle() {
                    return subtitle;
                }
                @Override
                protected String getImageUrl() {
                    return imageUrl;
                }
                @Override
                protected int getImageResId() {
                    return imageResId;
                }
                @Override
                protected boolean isClickable() {
                    return action != null;
                }
                @Override
                protected void onItemClick() {
                    action.run();
                }
                @Override
                protected boolean hasFooter() {
                    return action != null;
                }
            });
        }
    }

    /**
     * Keeps its own checked state. Each tap flips the state and reports it, and getImageResId
     * follows the state, so the next bind shows the matching icon.
     */
    private static class ToggleItem extends ListEntry {

        ToggleItem(@NonNull final String title,
                   @Nullable final String subtitle,
                   boolean checked,
                   @NonNull final BooleanCallback callback) {
            super(3, new ImageTextCard() {
                private boolean isChecked;

                {
                    // The instance initializer copies the constructor argument into mutable state
                    // that later taps change.
                    isChecked = checked;
                }

                @Override
                protected String getTitle() {
                    return title;
                }
                @Override
                protected String getSubtitle() {
                    return subtitle;
                }
                @Override
                protected boolean isClickable() {
                    return true;
                }
                @Override
                protected void onItemClick() {
                    isChecked = !isChecked;
                    callback.onResult(isChecked);
                }
                @Override
                protected int getImageResId() {
                    return isChecked ? Drawables.toggle_checked : Drawables.toggle_unchecked;
                }
            });
        }
    }

    private class ListAdapter extends BaseRecyclerAdapter<CardViewHolder> {

        /**
         * Entries without an item, such as spacers and separators, return before any binding or
         * listener change.
         */
        @Override
        public void onBindViewHolder(final CardViewHolder holder, int position) {
            final ListItemBase item = entries.get(position).item;
            if (item == null) {
                return;
            }
            item.bind(holder);

            // Non-clickable items get no listener, and a recycled holder drops the one it had. If
            // interceptsClick returns true, the item's own onItemClick is skipped.
            if (item.isClickable()) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!interceptsClick(item)) {
                            item.onItemClick();
                        }
                    }
                });
            } else {
                holder.itemView.setOnClickListener(null);
            }
        }

        @Override
        public CardViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
            final int layout = layoutForType(viewType);
            final View itemView = LayoutInflater.from(container.getContext()).inflate(layout, container, false);
            return new CardViewHolder(itemView);
        }

        @Override
        public int getItemViewType(int position) {
            // The entry's type is used as the view type, so RecyclerView reuses a holder only for
            // entries that share its layout.
            return entries.get(position).type;
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }
    }

    /**
     * Shared by the add helpers and the adapter. The adapter reads it directly, so changes reach
     * the screen only after a notify call such as refreshList. The list outlives the view, so when
     * the view is recreated, loadEntries starts from the entries already present unless it calls
     * clearEntries.
     */
    private final List<ListEntry> entries = new ArrayList<ListEntry>();
    /**
     * Created in onCreateView; toggle callbacks call it to rebind their row.
     */
    ListAdapter listAdapter;
    private RecyclerView listView;

    protected void addTextItem(@NonNull final String title) {
        addEntry(new TextItem(title, null));
    }

    protected void addTextItemWithSubtitle(@NonNull final String title, @Nullable final String subtitle) {
        addEntry(new TextItem(title, subtitle));
    }

    protected void addActionItem(@NonNull final String title, @Nullable final Runnable action) {
        // A resource id of 0 together with a null URL means the card has no image.
        addEntry(new ActionItem(title, null, null, 0, action));
    }

    protected void addActionItemWithSubtitle(@NonNull final String title, @Nullable final String subtitle, @Nullable final Runnable action) {
        addEntry(new ActionItem(title, subtitle, null, 0, action));
    }

    protected void addFullActionItem(@NonNull final String title,
                                     @Nullable final String subtitle,
                                     @Nullable final String imageUrl,
                                     @DrawableRes final int drawableResId,
                                     @Nullable final Runnable action) {
        addEntry(new ActionItem(title, subtitle, imageUrl, drawableResId, action));
    }

    protected void addToggleItem(@NonNull final String title,
                                 @Nullable final String subtitle,
                                 boolean checked,
                                 @NonNull final BooleanCallback callback) {
        // This is the index the new entry is about to take. It stays correct only while no entries
        // are inserted before it or cleared. The adapter's notifyItemChanged is called with it before the caller's
        // callback runs.
        int position = entries.size();
        addEntry(new ToggleItem(title, subtitle, checked, new BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                // Rebinds the toggled row so that getImageResId draws the icon for the new state.
                listAdapter.notifyItemChanged(position);
                callback.onResult(result);
            }
        }));
    }

    /**
     * Shown with the card layout as type 3.
     */
    protected void addCardItem(ImageTextCard card) {
        addEntry(new CardItemWrapper(card));
    }
    protected void addWebItem(@NonNull final String title,
                              @NonNull final String content,
                              @NonNull final Navigator.HostProvider host) {
        addEntry(new WebItem(title, content, host));
    }

    /**
     * Type 4 uses the web layout and is bound by a WebViewCard.
     */
    private static class WebItem extends ListEntry {
        WebItem(@NonNull final String title,
                @NonNull final String content,
                @NonNull final Navigator.HostProvider host) {
            super(4, new WebViewCard(host) {
                @Override
                protected String getContent() {
                    return content;
                }

                @Override
                protected String getTitle() {
                    return title;
                }
            });
        }
    }

    protected void addHeader(@NonNull final String title) {
        addEntry(new HeaderItem(title));
    }

    protected void addSeparator() {
        addEntry(new SeparatorItem());
    }

    protected void addSpacer() {
        addEntry(new SpacerItem());
    }

    protected void addLabel(@NonNull final String label) {
        addEntry(new LabelItem(label));
    }

    /**
     * Appends only and does not notify the adapter.
     */
    protected void addEntry(@NonNull final ListEntry entry) {
        entries.add(entry);
    }

    /**
     * Does not notify the adapter, so call refreshList afterwards to update the view.
     */
    protected void clearEntries() {
        entries.clear();
    }

    protected int getEntryCount() {
        return entries.size();
    }

    // maps the type of a list entry to the layout of its view
    protected int layoutForType(int type) {
        // These numbers must match the types given in the ListEntry subclasses' constructors.
        switch (type) {
            case 0:
                return Layouts.item_list_label;
            case 1:
                return Layouts.item_list_spacer;
            case 2:
                return Layouts.item_list_separator;
            case 3:
                return Layouts.item_list_card;
            case 4:
                return Layouts.item_list_web;
            case 5:
                return Layouts.item_list_header;
            default:
                return 0;
        }
    }

    /**
     * Returning false stops onViewCreated from calling loadEntries, so the subclass must fill and
     * refresh the list itself.
     */
    protected boolean isAutoLoad() { return true; }

    /**
     * When auto-load is on, it is called from onViewCreated, after the adapter and RecyclerView
     * exist.
     */
    protected abstract void loadEntries();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View listContainer = inflater.inflate(Layouts.fragment_recycler_list, container, false);

        // A new adapter is created for each view, but it reads the same entries list held by the
        // fragment.
        listAdapter = new ListAdapter();

        listView = (RecyclerView) listContainer.findViewById(Ids.recycler);
        listView.setAdapter(listAdapter);

        // Draws a divider for types 3, 4 and 5 (cards, web items and headers), but not for labels,
        // spacers or separators.
        listView.addItemDecoration(new ItemDividerDecoration(inflater.getContext(), LinearLayoutManager.VERTICAL) {
            @Override
            public boolean shouldDrawDivider(View view, RecyclerView parent, int itemPosition) {
                return (listAdapter.getItemViewType(itemPosition) > 2);
            }
        });
        return listContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isAutoLoad()) {
            loadEntries();
        }
    }

    protected void refreshList() {
        refreshList(null);
    }

    /**
     * Does nothing before the view exists. The notify is posted to the UI thread, so this can be
     * called from another thread. The follow-up runnable is posted through a Handler created on
     * that thread, so it runs in a later message, after notifyDataSetChanged has been called.
     */
    protected void refreshList(@Nullable final Runnable postExecuteRunnable) {
        if (listView == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.getAdapter().notifyDataSetChanged();
                if (postExecuteRunnable != null) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            postExecuteRunnable.run();
                        }
                    });
                }
            }
        });
    }

    /**
     * An offset of 0 puts the entry at the top edge of the list. The view must exist and use a
     * LinearLayoutManager.
     */
    protected void scrollToPosition(int pos) {
        ((LinearLayoutManager)listView.getLayoutManager()).scrollToPositionWithOffset(pos, 0);
    }
}
