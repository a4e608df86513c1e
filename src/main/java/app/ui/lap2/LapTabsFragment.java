/*
 * Builds one tab per EventPeriod from EventPeriod.getAll(), each with a state-tinted icon and a
 * count label, and one LapPagerFragment per period stored under the tag "lab_tab_fragment_" plus
 * its index. Only the selected tab's pager is shown: showTab hides the rest and, when the
 * selection changes, asks the shown pager to go back to its current page. On first creation the
 * tab that matches the "lap_aspect_type" argument is selected, and across recreation the selected
 * index is saved and restored. A data-view broadcast refreshes the count labels, and the whole
 * layout sits inside a FrameLayout subclass that restyles tab text and dividers by measured width.
 */
package app.ui.lap2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import app.agenda.model.EventPeriod;
import app.base.BaseApplication;
import app.resources2.Ids;
import app.resources2.Layouts;
import app.support.BroadcastAction;
import app.ui.fragment.base.BaseMenuFragment;
import app.ui.widget.TintStateListDrawable;
import app.ui.widget.ViewUtils;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

public final class LapTabsFragment extends BaseMenuFragment {

    private TabLayout tabLayout;
    /**
     * Holds one inflated tab item per period, in the same order as the tabs, so updateTabLabels
     * and onMeasure address items by index.
     */
    private ViewGroup tabContainer;
    private BroadcastAction.ActionReceiver appEventReceiver;

    /**
     * Needs every pager fragment already added under its tag. With tabIndex 1 and count 3, it
     * hides fragment 0, shows 1 and hides 2, all in one transaction.
     */
    private void showTab(int tabIndex, int count, boolean refresh) {

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        for (int listIndex = 0; listIndex < count; listIndex += 1) {
            LapPagerFragment fragment = (LapPagerFragment)getChildFragmentManager().findFragmentByTag("lab_tab_fragment_" + listIndex);
            if (listIndex == tabIndex) {
                transaction.show(fragment);
                if (refresh) {
                    fragment.refreshCurrentLap();
                }
            } else {
                transaction.hide(fragment);
            }
        }

        transaction.commit();

    }

    /**
     * Relies on the tab items being in the same order as EventPeriod.getAll().
     */
    private void updateTabLabels() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        int listIndex = 0;
        for (EventPeriod period: EventPeriod.getAll()) {
            String value = period.getEventCountText(context);
            View listItem = tabContainer.getChildAt(listIndex);
            TextView labelView = (TextView)listItem.findViewById(Ids.lapTabCount);
            labelView.setText(value);
            // A null or "0" count is hidden with INVISIBLE, so the label keeps its space and the
            // tab layout doesn't shift; "3", for example, is shown.
            if ((value != null) && !value.equals("0")) {
                labelView.setVisibility(View.VISIBLE);
            } else {
                labelView.setVisibility(View.INVISIBLE);
            }
            listIndex += 1;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tabLayout != null) {
            // Saved only when the view exists; without the key, onCreateView's getInt reads 0 and
            // the first tab is restored.
            outState.putInt("SELECTED_TAB_POSITION_STATE_KEY", tabLayout.getSelectedTabPosition());
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // On a restore the saved index from onCreateView wins over the argument. The tab listener
        // is already attached at this point, so selecting another tab runs showTab. Matching the
        // first tab, which is already selected, fires only onTabReselected, which does nothing,
        // but that tab's pager is the one already shown.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                selectTabByAspect(getArguments().getString("lap_aspect_type"));
            }
        }

    }

    /**
     * Returns false when the views aren't created yet, when lapAspect is null, or when no tab's
     * getTag() value equals it.
     */
    public boolean selectTabByAspect(String lapAspect) {
        if ((tabLayout != null) && (lapAspect != null)) {
            int tabCount = tabLayout.getTabCount();
            for (int index = 0; index < tabCount; ++index) {
                TabLayout.Tab tab = tabLayout.getTabAt(index);
                String type = (String) tab.getTag();
                if (lapAspect.equals(type)) {
                    tab.select();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Wrapper returned as the fragment's root view; it reads the outer fragment's tabLayout and
     * tabContainer while it measures.
     */
    private class PortraitPagerTitleStrip extends FrameLayout {


        public PortraitPagerTitleStrip(Context context) {
            super(context);
        }

        /**
         * Walks the whole subtree and sets the size in sp and the style on every TextView it
         * finds.
         */
        private void applyTextStyle(ViewGroup parent, float size, int fontStyle) {
            int count = parent.getChildCount();
            for (int index = 0; index < count; ++index) {
                View child = parent.getChildAt(index);
                if (child instanceof ViewGroup) {
                    applyTextStyle((ViewGroup)child, size, fontStyle);
                } else {
                    if (child instanceof TextView) {
                        ((TextView) child).setTextSize(size);
                        ((TextView) child).setTypeface(null, fontStyle);
                    }
                }

            }
        }


        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // Restyling runs on every measure pass. For example, 1080 px at density 2.625 is 412
            // dp, which counts as wide, while 360 dp counts as narrow.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // wide layouts get larger, regular-weight labels and fixed-width dividers
            boolean horizontal = ViewUtils.pxToDp(getContext(), width) > 400;
            float normalSize = horizontal ? 13 : 9;
            float smallSize = horizontal ? 13 : 9;
            int fontStyle = horizontal ? Typeface.NORMAL : Typeface.BOLD;
            // Covers the TabLayout's own tab labels; the count labels in tabContainer are sized
            // separately below.
            applyTextStyle(tabLayout, normalSize, fontStyle);

            int tabCount = tabContainer.getChildCount();
            for (int index = 0; index < tabCount; ++index) {
                View tab = tabContainer.getChildAt(index);

                TextView desc = (TextView)tab.findViewById(Ids.lapTabCount);
                desc.setTextSize(smallSize);



                View divider = tab.findViewById(Ids.lapTabDivider);
                ViewGroup.LayoutParams params = divider.getLayoutParams();
                // Narrow layouts get full-width dividers.
                params.width = horizontal ? ViewUtils.dpToPx(getContext(), 86) : ViewGroup.LayoutParams.MATCH_PARENT;
                divider.setLayoutParams(params);

            }



        }


    }

    /**
     * Tab views, icons and tab items are rebuilt on every call, but pager fragments are added only
     * on first creation, because the child fragment manager restores them after recreation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Context context = container.getContext();

        View view = inflater.inflate(Layouts.lapTabs, container, false);

        tabLayout = (TabLayout) view.findViewById(Ids.lapTabLayout);
        tabContainer = (ViewGroup) view.findViewById(Ids.lapTabItems);

        int tabIndicatorColor = BaseApplication.from(context).getComponent().getStore().getBaseStartColor();
        tabLayout.setSelectedTabIndicatorColor(tabIndicatorColor);
        tabLayout.setTabTextColors(Color.DKGRAY, tabIndicatorColor);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        final List<EventPeriod> periods = EventPeriod.getAll();
        final int count = periods.size();
        int listIndex = 0;
        for (EventPeriod period : periods) {

            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(period.getShortTitle(context));
            tab.setTag(period.getType().key);

            Drawable base = ContextCompat.getDrawable(context, period.getIcon());
            // Selected comes before the wildcard because TintStateListDrawable uses the first
            // matching set, and the wildcard matches every state.
            int[][] stateSets = new int[][] {
                    new int[]{android.R.attr.state_selected},
                    StateSet.WILD_CARD
            };
            int[] stateColors = {
                    tabIndicatorColor,
                    Color.DKGRAY
            };
            TintStateListDrawable stateDrawable = new TintStateListDrawable(base, stateSets, stateColors);
            tab.setIcon(stateDrawable);
            tabLayout.addTab(tab);

            if (savedInstanceState == null) {


                LapPagerFragment fragment = new LapPagerFragment();
                Bundle arguments = new Bundle();
                arguments.putString("lap_aspect_type", period.getType().key);
                fragment.setArguments(arguments);

                transaction.add(Ids.lapTabContent, fragment, "lab_tab_fragment_" + listIndex);

                if (listIndex > 0) {
                    // Every fragment except the first gets transaction.hide, as showTab gives
                    // non-selected tabs.
                    transaction.hide(fragment);
                }
            }

            // Attached directly to tabContainer, so the child index matches listIndex.
            inflater.inflate(Layouts.lapTabItem, tabContainer, true);
            listIndex += 1;


        }


        // Runs after every tab item is inflated, because it reads the items by index.
        updateTabLabels();

        transaction.commit();
        // Runs the adds at once so showTab can find the fragments by tag straight away.
        getChildFragmentManager().executePendingTransactions();

        int savedIndex = 0;
        if (savedInstanceState != null) {
            savedIndex = savedInstanceState.getInt("SELECTED_TAB_POSITION_STATE_KEY");
            // The tab listener isn't attached yet, so this select doesn't run showTab; the
            // explicit call that follows shows the saved pager without moving it to its current
            // page.
            tabLayout.getTabAt(savedIndex).select();
            showTab(savedIndex, count, false);
        }

        // onTabSelected and onTabUnselected both call showTab with refresh true, which also scrolls the chosen pager to its
        // nearest group.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition(), count, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                showTab(tab.getPosition(), count, true);
            }
        });

        // Returned in place of the inflated view, so the width-based restyling applies to the
        // whole tab layout.
        ViewGroup wrapper = new PortraitPagerTitleStrip(context);
        wrapper.addView(view);

        return wrapper;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered once per instance. onDetach() unregisters it and clears the field.
        if (appEventReceiver == null) {
            appEventReceiver = BroadcastAction.DATAVIEW_CHANGED.registerReceiver(context,
                    new BroadcastAction.ActionReceiver() {

                        @Override
                        public void onIntent(Intent event) {
                            updateTabLabels();
                        }

                    });
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BroadcastAction.unregisterReceiver(getContext(), appEventReceiver);
        appEventReceiver = null;
    }

}
