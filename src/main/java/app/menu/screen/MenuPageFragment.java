/*
 * Shows one page of a menu screen as a grid. The page reads its screen id, page index and parent
 * title from arguments, copies up to nine of the screen's children into items, and binds them
 * through ItemAdapter. A custom FrameLayout around the grid recomputes columns, rows and item
 * height on every measure, sets the span count and rebinds, so each cell takes the new height.
 * Taps go to the activity as a SelectionEvent unless interceptsClick claims them;
 * DATASOURCE_CHANGED reloads the items and LOCATION_SELECTION_CHANGED rebinds them for alarm
 * screens.
 */
package app.menu.screen;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.percentlayout.widget.PercentFrameLayout;
import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.agenda.model.AppConfig;
import app.agenda.model.ContentCatalog;
import app.base.BaseApplication;
import app.config.ConfigManager;
import app.navigation.ContentActivity;
import app.resources2.DrawableIds;
import app.resources2.Ids;
import app.resources2.Layouts;
import app.resources2.MenuIds;
import app.support.BroadcastAction;
import app.support.DrawableHelper;
import app.ui.fragment.recycler.BaseRecyclerAdapter;
import app.ui.fragment.base.BaseMenuFragment;
import app.ui.widget.SizeKey;
import app.ui.widget.ViewUtils;

import app.stubs.widget.LAPWebImageView;

import java.util.ArrayList;
import java.util.List;

public final class MenuPageFragment
    extends BaseMenuFragment
{

    /**
     * Receivers are held so onDetach can unregister them.
     */
    private BroadcastAction.ActionReceiver dataSourceListener;

    /**
     * Screen looked up by screenId in loadItems; its expanded flag picks the column rule in
     * onMeasure.
     */
    private MenuItem2 currentScreen;

    private String screenId;

    /**
     * Zero-based page number; page n covers children 9n to 9n+8.
     */
    private int pageIndex;

    private String parentTitle;

    private BroadcastAction.ActionReceiver locationListener;

    private ViewGroup pageContainer;

    /**
     * Items of this page only; the adapter's backing list.
     */
    private final List<MenuItem2> items = new ArrayList<>();

    /**
     * Row height in pixels computed in onMeasure and applied to each bound cell.
     */
    private int itemHeight;

    private ItemAdapter adapter;

    // Adds columns (up to five) while the rows would not fit into the available height.
    private SizeKey fitColumns(int columns, int itemCount, int availableHeight, int minRowHeight)
    {
        // The result holds columns as width and rows as height.
        int rows = (int)Math.ceil((double)itemCount / (double)columns);
        int halfItemCount = (int)Math.ceil((double)itemCount / 2.0D);
        // Take 9 items, height 250 and row height 105. Three columns give 3 rows (315 > 250), four
        // give 3, five give 2 (210), so the result is (5, 2). The columns < ceil(items/2) bound keeps at
        // least two items per column.
        if (rows > 1 && availableHeight < rows * minRowHeight && columns < 5 && columns < halfItemCount) {
            return fitColumns(columns + 1, itemCount, availableHeight, minRowHeight);
        }
        // Reached when the rows fit, when a single row is left, or when a column bound stops the
        // search; in the last case the rows may still exceed the available height.
        return new SizeKey(columns, rows);
    }

    // Picks the starting column count from the available width.
    private SizeKey computeGridSpec(Context context, int width, int height, int itemCount, boolean expanded)
    {
        // Widths above three times the firstMenuId dimension start at five columns.
        int widePaneWidth = (int) context.getResources().getDimension(MenuIds.secondMenuId);
        int narrowPaneWidth = (int) context.getResources().getDimension(MenuIds.firstMenuId);
        int fiveColumnWidth = narrowPaneWidth * 3;
        // Expanded screens skip the three-column step. With firstMenuId 300 and secondMenuId 500
        // px, a width of 400 gives 2 columns, 700 gives 3 (2 if expanded) and 950 gives 5.
        int columns = expanded ? (width > fiveColumnWidth ? 5 : 2) : (width > fiveColumnWidth ? 5 : (width < widePaneWidth ? 2 : 3));
        // The minimum row height passed on is 105 dp converted to pixels.
        return fitColumns(columns, itemCount, height, ViewUtils.dpToPx(context, 105));
    }

    private void refreshGrid()
    {
        // Rebinds every cell, so titles, badges and heights are read again.
        this.adapter.notifyDataSetChanged();
    }

    private void applyItemHeight(View view)
    {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Uses the itemHeight of the latest measure pass; before the first one it is still zero.
        layoutParams.height = itemHeight;
        view.setLayoutParams(layoutParams);
    }

    private void notifySelection(MenuItem2 menuItem2)
    {
        // No-op when the activity does not implement SelectionListener; the event carries this
        // page's parent title, which may be null.
        FragmentActivity activity = this.getActivity();
        if (activity instanceof MenuPageFragment.SelectionListener) {
            MenuPageFragment.SelectionListener selectionListener = (MenuPageFragment.SelectionListener)activity;
            MenuPageFragment.SelectionEvent selectionEvent = new MenuPageFragment.SelectionEvent(menuItem2, parentTitle);
            selectionListener.onSelect(selectionEvent);
        }
    }

    // Each page shows up to nine child items of the screen.
    private void loadItems()
    {
        Context context = this.getContext();
        // Looked up anew on every call, so a DATASOURCE_CHANGED broadcast picks up the current
        // dataset.
        this.currentScreen = BaseApplication.from(context).getComponent().getDataset().getItemForKey(context, this.screenId);
        // When the screen is missing, items keep their previous contents, but the grid is still
        // refreshed.
        if (this.currentScreen != null) {
            this.items.clear();
            int first = 9 * this.pageIndex;
            List<MenuItem2> children = this.currentScreen.getChildren();
            // Example: with 14 children, page index 1 copies children 9 to 13, five items; the min
            // keeps the last page from reading past the list.
            int end = Math.min((this.pageIndex + 1) * 9, children.size());
            for (int i = first; i < end; ++i) {
                this.items.add(children.get(i));
            }
        }
        this.refreshGrid();
        // Requesting a layout makes the container measure again, which recomputes rows and item
        // height for the new item count.
        this.pageContainer.requestLayout();
        this.pageContainer.invalidate();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        this.loadItems();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Each receiver is registered only while its field is null; onDetach nulls them, so every
        // attachment registers exactly one of each.
        if (this.dataSourceListener == null) {
            BroadcastAction action = BroadcastAction.DATASOURCE_CHANGED;
            BroadcastAction.ActionReceiver actionReceiver = new BroadcastAction.ActionReceiver() {

                @Override
                public void onIntent(Intent intent)
                {
                    MenuPageFragment.this.loadItems();
                }
            };
            this.dataSourceListener = action.registerReceiver(context, actionReceiver);
        }
        if (this.locationListener == null) {
            BroadcastAction action = BroadcastAction.LOCATION_SELECTION_CHANGED;
            BroadcastAction.ActionReceiver actionReceiver = new BroadcastAction.ActionReceiver() {

                @Override
                public void onIntent(Intent intent)
                {
                    // Only screens whose id ContentCatalog reports as an alarm key are rebound on
                    // a location change.
                    if (ContentCatalog.isAlarmKey(MenuPageFragment.this.screenId)) {
                        MenuPageFragment.this.refreshGrid();
                    }
                }
            };
            this.locationListener = action.registerReceiver(context, actionReceiver);
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Without arguments, screenId stays null and pageIndex 0.
        if (this.getArguments() != null) {
            this.screenId = this.getArguments().getString("lap_screen_id");
            this.pageIndex = this.getArguments().getInt("lap_screen_page", 0);
            this.parentTitle = this.getArguments().getString("lap_parent_title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {
        // The base view is returned unchanged only when no context is available.
        View v = super.onCreateView(layoutInflater, viewGroup, bundle);
        Context context;
        if (viewGroup == null) {
            context = this.getContext();
        } else {
            context = viewGroup.getContext();
        }
        if (context == null) {
            return v;
        }
        View view = layoutInflater.inflate(Layouts.menuPage, viewGroup, false);
        RecyclerView recyclerView = view.findViewById(Ids.menuGrid);
        this.adapter = new MenuPageFragment.ItemAdapter();
        // Starts with three spans; onMeasure replaces the count on every measure.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(this.adapter);
        // The gap between cells is 5 dp, used both for the offsets and for the row height
        // arithmetic.
        final int dp = ViewUtils.dpToPx(context, 5);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
                int spanCount = gridLayoutManager.getSpanCount();
                int position = recyclerView.getChildAdapterPosition(view);
                // The offsets split one gap of dp between neighbours and leave
                // the outer edges at zero. With dp 5 and 3 columns, left/right are 0/4, 1/2 and
                // 3/0, so each inner gap is 5.
                int column = position % spanCount;
                rect.left = column * dp / spanCount;
                rect.right = dp - (column + 1) * dp / spanCount;
                // Cells of the first row get no top gap; all others get one gap of dp above them.
                if (position >= spanCount) {
                    rect.top = dp;
                }
            }
        });
        // Wraps the inflated grid so the page can react to its own measured size.
        this.pageContainer = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                Context context = this.getContext();
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);
                boolean expanded = MenuPageFragment.this.currentScreen != null && MenuPageFragment.this.currentScreen.isExpanded();
                SizeKey gridSpec = MenuPageFragment.this.computeGridSpec(context, width, height, MenuPageFragment.this.items.size(), expanded);
                int columns = gridSpec.getWidth();
                int rows = gridSpec.getHeight();
                // Subtracts the rows-1 gaps and shares the rest: height 600, 3 rows and dp 5 give
                // (600 - 10) / 3 = 196.67.
                double rowHeight = (double)(height - (rows - 1) * dp) / (double)rows;
                boolean twoPane = false;
                if (context instanceof ContentActivity) {
                    twoPane = ((ContentActivity) context).isMasterDetail();
                }
                double minRowHeight = ViewUtils.dpToPx(context, 105);
                // In a master-detail ContentActivity tall rows are capped: with minRowHeight 105
                // px the limit is 183.75, so 196.67 becomes 105; otherwise the height is floored
                // to 196.
                if (twoPane && rowHeight > 1.75d * minRowHeight) {
                    itemHeight = (int) Math.round(minRowHeight);
                } else {
                    itemHeight = (int) Math.floor(rowHeight);
                }
                // The span count follows the computed columns, and the rebind below makes every
                // cell take the new itemHeight.
                gridLayoutManager.setSpanCount(columns);
                adapter.notifyDataSetChanged();
            }
        };
        this.pageContainer.addView(view);
        // The container, not the inflated layout, is the fragment's root view.
        return this.pageContainer;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        Context context = this.getContext();
        BroadcastAction.unregisterReceiver(context, this.dataSourceListener);
        this.dataSourceListener = null;
        BroadcastAction.unregisterReceiver(context, this.locationListener);
        this.locationListener = null;
    }

    /**
     * Implemented by the activity to learn which grid item was tapped.
     */
    public interface SelectionListener
    {
        void onSelect(SelectionEvent e);
    }

    /**
     * Pairs the tapped item with this page's parent title.
     */
    public static class SelectionEvent
    {
        public final String title;
        public final MenuItem2 item;

        public SelectionEvent(MenuItem2 item, String title)
        {
            super();
            this.item = item;
            this.title = title;
        }
    }

    /**
     * Holds the cell's views; containerView is the percent frame around the subtitle and is shown
     * or hidden as a whole.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder

    {

        public final TextView titleView;
        public final TextView badgeView;
        public final PercentFrameLayout containerView;

        public final LAPWebImageView imageView;

        public final TextView subtitleView;

        public ItemViewHolder(View view) {
            super(view);

            badgeView = view.findViewById(Ids.itemBadge);
            titleView = view.findViewById(Ids.itemTitle);
            imageView = view.findViewById(Ids.itemImage);
            subtitleView = view.findViewById(Ids.itemSubtitle);
            containerView = view.findViewById(Ids.itemSubtitleFrame);

        }
    }

    private class ItemAdapter
        extends BaseRecyclerAdapter<ItemViewHolder>
    {
        @Override
        public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {
            // Configuration is read on every bind, so colours follow the current store after a
            // rebind.
            MenuItem2 menuItem2 = items.get(position);
            Context context = getContext();
            ConfigManager configManager = BaseApplication.from(context).getComponent();
            AppConfig appConfig = configManager.getStore();

            itemViewHolder.titleView.setText(menuItem2.getTitle());
            itemViewHolder.titleView.setTextColor(appConfig.getStartScreenTextColor());

            // The placeholder drawable is tinted with the system bar colour and passed to
            // loadImage together with the item's image URL.
            Drawable drawable = DrawableHelper.getDrawable(context, DrawableIds.thirdDrawableId);
            drawable.setColorFilter(new PorterDuffColorFilter(appConfig.getSystemBarColor(), PorterDuff.Mode.SRC_ATOP));
            itemViewHolder.imageView.loadImage(context, menuItem2.getImageUrl(), drawable);

            // A null subtitle hides the whole frame but keeps its space, since an INVISIBLE view
            // still takes part in layout.
            if (menuItem2.getSubtitle() == null) {
                itemViewHolder.containerView.setVisibility(View.INVISIBLE);
            } else {
                itemViewHolder.subtitleView.setText(menuItem2.getSubtitle());
                itemViewHolder.subtitleView.setTextColor(appConfig.getMenuItemTextColor());
                // The scale is clamped to between 0.5 and 2.0 and multiplied by 30, giving 15 to
                // 60 scaled pixels; a scale of 1.2 gives 36.
                float textSize = (float) (Math.min(2.0, Math.max(0.5, appConfig.getMenuItemTextScale())) * 30.0);
                itemViewHolder.subtitleView.setTextSize(textSize);
                AppConfig.Offset offset = appConfig.getMenuItemTextCenter();
                double x = offset.x;
                // A negative coordinate selects the default centre, 0.5 across and 0.6 down, and
                // values above 1 are capped at 1.
                double centerX = Math.min(1.0, x < 0 ? 0.5 : x);
                double y = offset.y;
                double centerY = Math.min(1.0, y < 0 ? 0.6 : y);
                PercentFrameLayout.LayoutParams layoutParams = (PercentFrameLayout.LayoutParams) itemViewHolder.subtitleView.getLayoutParams();
                PercentLayoutHelper.PercentLayoutInfo percentInfo = layoutParams.getPercentLayoutInfo();
                // Margins are the centre minus 0.5, so x 0.8 moves the subtitle 30 percent right
                // and the default y adds a 10 percent top margin.
                percentInfo.leftMarginPercent = (float) (centerX - 0.5);
                percentInfo.topMarginPercent = (float) (centerY - 0.5);
                itemViewHolder.subtitleView.setLayoutParams(layoutParams);
                itemViewHolder.containerView.setVisibility(View.VISIBLE);
            }

            String badgeText = menuItem2.getBadgeText(context);
            itemViewHolder.badgeView.setText(badgeText);
            // The text is set even when hidden; a badge of null or exactly "0" stays invisible.
            if (badgeText != null && !badgeText.equals("0")) {
                itemViewHolder.badgeView.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.badgeView.setVisibility(View.INVISIBLE);
            }
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // interceptsClick gets the first chance at the tap; the activity is told only
                    // when it returns false.
                    if (!interceptsClick(menuItem2)) {
                        notifySelection(menuItem2);
                    }
                }
            });
            // Applied last so each cell, reused or new, takes the height from the latest measure.
            applyItemHeight(itemViewHolder.itemView);
        }

        @Override
        public MenuPageFragment.ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(Layouts.menuGridItem, viewGroup, false);
            return new ItemViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);

        }

    }

}
