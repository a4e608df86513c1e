/*
 * Shows one menu screen as a ViewPager of MenuPageFragment pages under a header image. The screen
 * is looked up by the screenId argument in loadScreen, the page count comes from its child count
 * at nine per page, and the adapter creates each page with the screen id, page index and title.
 * Page counting runs again after each size change of the root view and on DATASOURCE_CHANGED
 * broadcasts. CONFIG_CHANGED restyles the header through ConfigChangedListener, and a screen
 * missing from the dataset is reported to the host through ScreenIdDispatcher.
 */
package app.menu.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.agenda.model.AppConfig;
import app.base.BaseApplication;
import app.config.ConfigManager;
import app.resources2.Ids;
import app.resources2.Layouts;
import app.support.BroadcastAction;
import app.ui.fragment.base.BaseMenuFragment;
import app.ui.widget.ViewUtils;

import app.stubs.widget.LAPWebImageView;

import java.util.List;

public final class MenuPagerFragment
    extends BaseMenuFragment
{

    private BroadcastAction.ActionReceiver dataSourceListener;

    private BroadcastAction.ActionReceiver configListener;

    /**
     * Read by the adapter as its page count; it stays 0 until updatePageCount has run on the UI
     * thread.
     */
    private int pageCount;

    private String title;

    /**
     * Last root size seen by the layout listener; page counting runs again only when it changes.
     */
    private int lastWidth;

    private int lastHeight;

    private LAPWebImageView headerImage;

    private ViewPager viewPager;

    private MenuPagerAdapter pagerAdapter;
    private MenuItem2 screen;

    /**
     * View id for the ViewPager, allocated once per fragment instance; 0 means not yet allocated.
     */
    private int pagerId;


    /**
     * Read directly by ScreenIdDispatcher in this package.
     */
    String screenId;

    /**
     * Called by ConfigChangedListener on CONFIG_CHANGED broadcasts.
     */
    final void refreshHeader()
    {
        applyHeaderStyle();
    }

    private void reloadScreen()
    {
        loadScreen();
    }

    /**
     * Returns early until onCreateView has found the header image. The background colour is always
     * applied; the image and its gravity only when a start screen background image is configured.
     */
    private void applyHeaderStyle()
    {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (headerImage == null) {
            return;
        }
        BaseApplication app = BaseApplication.from(context);
        ConfigManager configManager = app.getComponent();
        AppConfig appConfig = configManager.getStore();
        LAPWebImageView headerImage = this.headerImage;
        if (appConfig.hasStartScreenBackgroundImage()) {
            headerImage.loadImage(context, appConfig.getStartScreenBackgroundImage());
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) headerImage.getLayoutParams();
            ViewUtils.applyGravity(appConfig.getBackgroundLayout(), layoutParams, headerImage);
            headerImage.setLayoutParams(layoutParams);
        }
        headerImage.setBackgroundColor(appConfig.getStartScreenBackgroundColor());
    }

    // Nine items fit on one page.
    private void updatePageCount()
    {
        // Posted to the UI thread because the layout listener calls this from an AsyncTask
        // background thread. A fragment detached meanwhile has no activity and no pages to count.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A screen missing from the dataset has been reported to the host; no pages.
                if (screen == null) {
                    return;
                }
                if (screen.hasChildren()) {
                    List<MenuItem2> children = screen.getChildren();
                    double childCount = children.size();
                    // The division is done in double, so 20 children give ceil(2.22) = 3 pages and
                    // 9 children give 1.
                    pageCount = (int) Math.ceil(childCount / 9);
                } else {
                    // A screen without children still gets one empty page.
                    pageCount = 1;
                }
                pagerAdapter.notifyDataSetChanged();
                // Jumps back to the first page when the current one no longer exists, for example
                // after the count drops from 3 to 2 while the third page was shown.
                if (viewPager.getCurrentItem() >= pageCount && pageCount > 0) {
                    viewPager.setCurrentItem(0);
                }
            }
        });
    }

    private void loadScreen()
    {
        Context context = this.getContext();
        if (context == null) {
            return;
        }
        BaseApplication app = BaseApplication.from(context);
        ConfigManager configManager = app.getComponent();
        this.screen = configManager.getDataset().getItemForKey(context, this.screenId);
        // The host is notified, yet updatePageCount still runs, and there the null screen leaves
        // the count unchanged.
        if (this.screen == null) {
            notifyHost(new ScreenIdDispatcher(this));
        }
        this.updatePageCount();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        // Header first, then the screen; both need the views found in onCreateView.
        this.applyHeaderStyle();
        this.loadScreen();
    }

    public String getScreenId()
    {
        return this.screenId;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Each receiver is registered only while its field is null, so a repeated attach adds
        // none; onDetach clears both fields.
        if (this.configListener == null) {
            BroadcastAction action = BroadcastAction.CONFIG_CHANGED;
            ConfigChangedListener configChangedListener = new ConfigChangedListener(this);
            this.configListener = action.registerReceiver(context, configChangedListener);
        }
        if (this.dataSourceListener == null) {
            BroadcastAction action = BroadcastAction.DATASOURCE_CHANGED;
            BroadcastAction.ActionReceiver actionReceiver = new BroadcastAction.ActionReceiver() {

                @Override
                public void onIntent(Intent intent)
                {
                    // A broadcast arriving while the fragment is detached is ignored.
                    if (!MenuPagerFragment.this.isDetached()) {
                        reloadScreen();
                    }
                }
            };
            this.dataSourceListener = action.registerReceiver(context, actionReceiver);
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Arguments are read only when a screen id is present; the title may still be null.
        if (this.getArguments() != null && this.getArguments().containsKey("lap_screen_id")) {
            this.screenId = this.getArguments().getString("lap_screen_id");
            this.title = this.getArguments().getString("lap_title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {
        final View root = layoutInflater.inflate(Layouts.menuPager, viewGroup, false);
        this.headerImage = root.findViewById(Ids.headerImage);
        this.viewPager = root.findViewById(Ids.menuPager);
        // Each pager instance gets its own view id, so several pagers in the hierarchy do not
        // share one. The id is kept for later views, where the pages look for their container.
        if (this.pagerId == 0) {
            this.pagerId = ViewUtils.newViewId("fragment menu pager");
        }
        this.viewPager.setId(this.pagerId);
        this.pagerAdapter = new MenuPagerAdapter(this.getChildFragmentManager());
        // The adapter uses the child fragment manager, so the pages belong to this fragment.
        this.viewPager.setAdapter(this.pagerAdapter);
        View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int height = root.getHeight();
                int width = root.getWidth();
                // Layout passes that keep the size are skipped, so page counting does not run on
                // every layout.
                if (lastHeight != height || lastWidth != width) {
                    lastHeight = height;
                    lastWidth = width;
                    // updatePageCount is started from a background task and posts its actual work
                    // back to the UI thread.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            updatePageCount();
                            return null;
                        }
                    }.execute();
                }
            }
        };
        root.addOnLayoutChangeListener(onLayoutChangeListener);
        return root;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        Context context = this.getContext();
        BroadcastAction.unregisterReceiver(context, this.configListener);
        this.configListener = null;
        BroadcastAction.unregisterReceiver(context, this.dataSourceListener);
        this.dataSourceListener = null;
    }

    private class MenuPagerAdapter
        extends FragmentStatePagerAdapter
    {
        @Override
        public int getCount()
        {
            return MenuPagerFragment.this.pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // A single page, or none, has no title.
            if (MenuPagerFragment.this.pageCount < 2) {
                return null;
            }
            // The label is a fixed word followed by the one-based page number, so position 0 ends
            // in 1.
            return "Seite " + (position + 1);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Creates a fresh page each time; the state pager adapter saves and restores pages
            // itself when they leave the pager.
            MenuPageFragment menuPageFragment = new MenuPageFragment();
            Bundle bundle = new Bundle();
            // Reads the id from the loaded screen; pageCount becomes non-zero only after a
            // non-null screen was seen.
            bundle.putString("lap_screen_id", screen.getId());
            bundle.putInt("lap_screen_page", position);
            if (MenuPagerFragment.this.title != null) {
                bundle.putString("lap_parent_title", title);
            }
            menuPageFragment.setArguments(bundle);
            return menuPageFragment;
        }

        public MenuPagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }
    }

    /**
     * Fixes the host callback's type to ScreenSelectionListener, so subclasses supply only accept.
     */
    abstract class ScreenListenerAdapter
        extends BaseMenuFragment.TypedHostCallback<MenuPagerFragment.ScreenSelectionListener>
    {

        @Override
        protected final Class<MenuPagerFragment.ScreenSelectionListener> getType()
        {
            return MenuPagerFragment.ScreenSelectionListener.class;
        }
    }

    /**
     * Implemented by the host to receive the id of a screen that loadScreen could not find.
     */
    public interface ScreenSelectionListener
    {
        void onScreenSelected(String screenId);
    }

}
