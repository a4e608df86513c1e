/*
 * Shows the tab bar of the menu: each child of the dataset's tabs item becomes a row with image
 * and title, and tapping a row hands the item's path to the hosting activity when it implements
 * NavigationListener. The rows are rebuilt from scratch on view creation, on attach and on every
 * DATASOURCE_CHANGED broadcast, whose receiver is registered once per attachment and dropped on
 * detach.
 */
package app.menu.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.base.BaseApplication;
import app.config.ConfigManager;
import app.menu.item.TypedItem;
import app.resources2.Ids;
import app.resources2.Layouts;
import app.support.BroadcastAction;
import app.ui.fragment.base.BaseMenuFragment;

import app.stubs.widget.LAPWebImageView;

import java.util.Iterator;
import java.util.List;

public final class MenuListFragment
    extends BaseMenuFragment
{

    private BroadcastAction.ActionReceiver dataSourceListener;

    private LinearLayout listContainer;

    /**
     * Ignores the tap when the activity is missing or does not implement NavigationListener.
     */
    private void dispatchLink(String link)
    {
        FragmentActivity activity = this.getActivity();
        if (activity instanceof NavigationListener) {
            NavigationListener navigationListener = (NavigationListener)activity;
            navigationListener.onLinkSelected(link);
        }
    }

    /**
     * Returns early until onCreateView has set listContainer, as on first attach; otherwise it
     * clears the rows first, so repeated calls never stack duplicate rows.
     */
    private void populateList()
    {
        Context context = getContext();
        if (context == null) {
            return;
        }
        LinearLayout container = listContainer;
        if (container == null) {
            return;
        }
        container.removeAllViews();
        BaseApplication app = BaseApplication.from(context);
        ConfigManager configManager = app.getComponent();
        MenuItem2 tabsItem = configManager.getDataset().getTabsItem(context);
        // With no tabs item or one without children, the list stays empty after the clear above.
        if (tabsItem == null) {
            return;
        }
        if (!tabsItem.hasChildren()) {
            return;
        }
        // The foreground colour is read once and applied to every title.
        int foregroundColor = configManager.getStore().getForegroundColor();
        List<MenuItem2> tabs = tabsItem.getChildren();
        Iterator<MenuItem2> iterator = tabs.iterator();
        while (iterator.hasNext()) {
            MenuItem2 menuItem2 = iterator.next();
            LayoutInflater inflater = LayoutInflater.from(context);
            View tabView = inflater.inflate(Layouts.menuTabItem, listContainer, false);
            listContainer.addView(tabView);
            // Each tab child must carry a TypedItem as its content, since the cast and the path
            // lookup below rely on it.
            TypedItem typedItem = (TypedItem) menuItem2.getContent();
            LAPWebImageView webImageView = tabView.findViewById(Ids.tabImage);
            webImageView.loadImage(context, typedItem.getImageUrl());
            TextView textView = tabView.findViewById(Ids.tabTitle);
            textView.setText(typedItem.getTitle());
            textView.setTextColor(foregroundColor);
            // Each row captures its own item path for its click listener.
            String path = typedItem.getPath();
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchLink(path);
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        this.populateList();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The null check keeps a repeated attach from registering a second receiver.
        if (this.dataSourceListener == null) {
            BroadcastAction action = BroadcastAction.DATASOURCE_CHANGED;
            BroadcastAction.ActionReceiver actionReceiver = new BroadcastAction.ActionReceiver() {

                @Override
                public void onIntent(Intent intent)
                {
                    populateList();
                }
            };
            this.dataSourceListener = action.registerReceiver(context, actionReceiver);
        }
        this.populateList();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {
        View view = layoutInflater.inflate(Layouts.menuTabs, viewGroup, false);
        this.listContainer = view.findViewById(Ids.tabContainer);
        return view;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        Context context = this.getContext();
        BroadcastAction.unregisterReceiver(context, this.dataSourceListener);
        // Clearing the field lets the next onAttach register a fresh receiver.
        this.dataSourceListener = null;
    }

    /**
     * Implemented by the activity to receive the path of a tapped tab.
     */
    public interface NavigationListener
    {
        void onLinkSelected(String key);
    }

}
