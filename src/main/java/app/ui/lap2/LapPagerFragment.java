/*
 * Hosts a ViewPager of LapListFragment pages for one period type read from the "lap_aspect_type"
 * argument. onCreate gets the page count and the start offset from the period, and page position p
 * shows day offset p minus startOffset, so the page at startOffset shows offset 0. For example, a
 * start offset of -3 becomes 3, and 10 pages then cover offsets -3 to 6. refreshCurrentLap moves
 * back to the offset-0 page and, if that page fragment exists, scrolls it to its nearest group.
 */
package app.ui.lap2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.agenda.model.EventPeriod;
import app.resources2.Ids;
import app.resources2.Layouts;
import app.ui.fragment.base.BaseMenuFragment;

public final class LapPagerFragment extends BaseMenuFragment {

    private ViewPager viewPager;
    private int lapCount;
    private int startOffset;
    /**
     * Stays null without arguments; onCreateView then builds no pager and viewPager stays null,
     * which turns selectCurrentPage and refreshCurrentLap into no-ops.
     */
    private EventPeriod lapAspect;
    private LapPagerAdapter pagerAdapter;

    /**
     * FragmentPagerAdapter keeps page fragments in the child manager and calls getItem only for a
     * position that has no stored fragment yet.
     */
    private class LapPagerAdapter extends FragmentPagerAdapter {


        public LapPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return lapCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabTitle(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 with startOffset 3 becomes offset -3, and position 3 becomes offset 0.
            int offset = position - startOffset;
            Fragment fragment = new LapListFragment();
            Bundle arguments = new Bundle();
            // These keys must match the ones LapListFragment.getLapArgs reads.
            arguments.putString("lap_aspect_type", lapAspect.getType().key);
            arguments.putInt("lap_aspect_interval_offset", offset);
            fragment.setArguments(arguments);
            return fragment;
        }

    }


    /**
     * Returns null while detached; otherwise the period builds the title from the same
     * position-to-offset mapping that getItem uses.
     */
    private String getTabTitle(int position) {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        int offset = position - startOffset;
        return lapAspect.getTitleForOffset(context, offset);
    }

    private void selectCurrentPage() {
        if (viewPager == null) {
            return;
        }

        // Position startOffset is the page for offset 0.
        viewPager.setCurrentItem(startOffset);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (getArguments() != null) {
            EventPeriod.PeriodType type = EventPeriod.PeriodType.fromKey(getArguments().getString("lap_aspect_type"));
            Context context = getContext();
            lapAspect = EventPeriod.ofType(type);
            lapCount = lapAspect.getPageCount(context);
            // Math.abs turns a negative start offset into a page position, for example -3 becomes
            // 3.
            startOffset = Math.abs(lapAspect.getStartOffset(context));
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(Layouts.lapPager, container, false);

        if (lapAspect != null) {

            pagerAdapter = new LapPagerAdapter(getChildFragmentManager());

            viewPager = (ViewPager) view.findViewById(Ids.lapViewPager);
            viewPager.setAdapter(pagerAdapter);

            // Page selection happens only on first creation and is skipped on a restore.
            if (savedInstanceState == null) {
                selectCurrentPage();
            }

        }

        return view;

    }

    /**
     * Called by LapTabsFragment when its tab is shown.
     */
    void refreshCurrentLap() {
        if (viewPager == null) {
            return;
        }
        selectCurrentPage();
        // tag under which the pager adapter registers its page fragments
        String tag = "android:switcher:" + viewPager.getId() + ":" + startOffset;
        LapListFragment current = (LapListFragment)getChildFragmentManager().findFragmentByTag(tag);
        // Null when the pager has not yet created the offset-0 page; nothing is scrolled then.
        if (current != null) {
            current.scrollToNearestLap();
        }
    }
}
