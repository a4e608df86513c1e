/*
 * Shows the child items of one menu item (a "lap") as a searchable list. NavFragment loads the
 * lap's items in a background AsyncTask that holds it only weakly, then stores them on the UI
 * thread in selectedLap and laps. Its child ListHostFragment reads those fields through the
 * parent, filters them by the current query and swaps between an indexed alphabetical list and a
 * plain list depending on the lap's isIndexEnabled. When either list finds no data it asks the
 * parent to start a load, and a successful delivery re-filters, which reloads the list.
 */
package app.ui.list2;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.base.BaseApplication;
import app.menu.item.MenuItem2;
import app.navigation.BaseSearchFragment;
import app.resources2.DrawableIds;
import app.resources2.Layouts;
import app.resources2.Strings;
import app.ui.fragment.base.BaseMenuFragment;
import app.ui.fragment.base.RecyclerListFragment;
import app.ui.fragment.base.SidebarListFragment;
import app.ui.widget.ViewUtils;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class NavFragment extends BaseSearchFragment {

    /**
     * Common face of the two list forms, so ListHostFragment can swap and reload them without
     * knowing which is shown; asFragment supplies the fragment for the transaction.
     */
    private interface ListContent {
        BaseMenuFragment asFragment();
        void loadEntries();
    }

    /**
     * Written only inside deliverLaps on the UI thread after a successful load, and read by the
     * child fragments through getParentFragment; both stay null until then.
     */
    private MenuItem2 selectedLap;
    private List<MenuItem2> laps;

    /**
     * Runs loadItems for the lap off the UI thread. The weak reference lets a closed fragment be
     * collected, and each callback rechecks it and drops results once it is gone.
     */
    private static class LoadLapsTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<NavFragment> fragmentRef;
        private final MenuItem2 lap;

        LoadLapsTask(MenuItem2 lap, NavFragment fragment) {
            this.lap = lap;
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            NavFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return null;
            }
            Context context = fragment.getContext();
            if (context == null) {
                return null;
            }
            // The callbacks hand over to methods that post their work to the UI thread themselves,
            // so they don't depend on the thread the callback runs on.
            lap.loadItems(context, new MenuItem2.ItemsCallback() {
                @Override
                public void onItemsLoaded(boolean success, List<MenuItem2> items) {
                    NavFragment fragment = fragmentRef.get();
                    if (fragment == null) {
                        return;
                    }
                    fragment.deliverLapsResult(success, lap, items);
                }

                @Override
                public void onProgress(int progress) {
                    NavFragment fragment = fragmentRef.get();
                    if (fragment == null) {
                        return;
                    }
                    fragment.showLoadProgress(progress);
                }
            });
            return null;
        }
    }

    private void showLoadProgress(int progress) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Without an attached activity the progress is silently dropped.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoadingProgress(progress);
            }
        });
    }

    /**
     * Entry point used by LoadLapsTask; it only forwards to deliverLaps.
     */
    private void deliverLapsResult(boolean success, MenuItem2 lap, List<MenuItem2> items) {
        deliverLaps(success, lap, items);
    }

    /**
     * Only a successful load replaces selectedLap and laps. It then re-filters with the query the list
     * holds. The loading indicator is turned off for both outcomes,
     * but only while an activity is attached.
     */
    private void deliverLaps(final boolean success, final MenuItem2 lap, final List<MenuItem2> items) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        selectedLap = lap;
                        laps = items;
                        ListHostFragment host = findListFragment();
                        // Re-filtering with the list's own query goes through setFilterQuery,
                        // which reloads the shown list with the new items.
                        filterList(host != null ? host.filterQuery : null);
                    }
                    setLoading(false);
                }
            });
        }
    }

    /**
     * Returns true once a load task has started. The lap is the fragment's menu item or, failing
     * that, a record built from the lap_linkurl and lap_detail_title arguments. Without a context,
     * arguments or link URL nothing starts and it returns false.
     */
    private boolean startLoadingLap() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        MenuItem2 lap = getMenuItem();
        if (lap == null) {
            if (getArguments() == null) {
                return false;
            }
            String linkUrl = getArguments().getString("lap_linkurl");
            if (linkUrl == null) {
                return false;
            }
            String detailTitle = getArguments().getString("lap_detail_title");
            lap = BaseApplication.from(context).getComponent().getRecord(linkUrl, detailTitle, false);
        }
        // Each call starts a new task; calls made while one is running are not merged.
        new LoadLapsTask(lap, this).execute();
        return true;
    }

    private void filterList(String queryText) {
        ListHostFragment fragment = findListFragment();
        if (fragment == null) {
            return;
        }
        fragment.setFilterQuery(queryText);
    }

    /**
     * Returns the first child fragment that is a ListHostFragment, or null before one is added.
     */
    private ListHostFragment findListFragment() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof ListHostFragment) {
                return (ListHostFragment) fragment;
            }
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Added only on first creation; after recreation the child fragment manager restores the
        // existing host, and the host restores its saved query.
        if (savedInstanceState == null) {
            showDetailWithTag(new ListHostFragment(), null);
        }
        return root;
    }

    @Override
    protected boolean hasNoDetailTitle() {
        return true;
    }

    @Override
    protected boolean shouldShowLoading() {
        return true;
    }

    /**
     * Each change of the search text goes straight to the list host, which stores it and reloads.
     */
    @Override
    protected void onQueryChanged(String queryText) {
        filterList(queryText);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When no load could start, a failed delivery still switches the loading indicator
        // off.
        if (!startLoadingLap()) {
            deliverLaps(false, null, null);
        }
    }

    public static class ListHostFragment extends BaseMenuFragment {

        /**
         * Static, so it is computed once and shared by all hosts; the root view takes this id so
         * that replace() in switchContent targets it.
         */
        private static final int CONTAINER_ID = ViewUtils.newViewId("node nav fragment container");

        /**
         * Current search text; null or blank shows every lap. Saved under the key "filterquery".
         */
        private String filterQuery;

        /**
         * Reads the parent's laps field directly, so it reflects the latest successful delivery;
         * null without a context or a NavFragment parent.
         */
        private List<MenuItem2> allLaps() {
            Context context = getContext();
            if (context == null) {
                return null;
            }
            Fragment parent = getParentFragment();
            if (parent instanceof NavFragment) {
                return ((NavFragment)parent).laps;
            }
            return null;
        }

        /**
         * Returns null while laps are not loaded. A blank query returns the parent's list itself
         * rather than a copy. Titles and the query are lower-cased with the default locale. A
         * one-character query matches title starts only, so "b" keeps
         * "Berlin". Longer queries match anywhere, so "er" also keeps it.
         */
        private List<MenuItem2> filteredLaps() {
            List<MenuItem2> laps = allLaps();
            if (laps == null) {
                return null;
            }
            if (filterQuery == null || filterQuery.trim().length() == 0) {
                return laps;
            }
            List<MenuItem2> filtered = new ArrayList<>();
            Locale locale = Locale.getDefault();
            String query = filterQuery.toLowerCase(locale);
            for (MenuItem2 lap : laps) {
                String name = lap.getTitle().toLowerCase(locale);
                // The blank test trims, but this length test counts the raw text, so " b" has
                // length 2 and is matched anywhere as " b".
                if (filterQuery.length() > 1) {
                    if (name.contains(query)) {
                        filtered.add(lap);
                    }
                } else {
                    if (name.startsWith(query)) {
                        filtered.add(lap);
                    }
                }
            }
            return filtered;
        }

        /**
         * Like allLaps, reads the parent's selectedLap and gives null without a context or a
         * NavFragment parent.
         */
        private MenuItem2 currentLap() {
            Context context = getContext();
            if (context == null) {
                return null;
            }
            Fragment parent = getParentFragment();
            if (parent instanceof NavFragment) {
                return ((NavFragment)parent).selectedLap;
            } else {
                return null;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(Layouts.fragment_container, container, false);
            root.setId(CONTAINER_ID);
            return root;
        }

        private ListContent findContentFragment() {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment instanceof ListContent) {
                    return (ListContent) fragment;
                }
            }
            return null;
        }

        /**
         * Picks the alphabetical list when the current lap has isIndexEnabled, else the
         * chronological one, also while no lap is loaded. An existing child of the right type is
         * reused; otherwise it is replaced.
         */
        private ListContent switchContent() {
            MenuItem2 lap = currentLap();
            ListContent contentFragment = findContentFragment();
            ListContent listContent;
            if (lap != null && lap.isIndexEnabled()) {
                if (contentFragment instanceof AlphabeticalListFragment) {
                    listContent = contentFragment;
                } else {
                    listContent = new AlphabeticalListFragment();
                }
            } else {
                if (contentFragment instanceof ChronologicalListFragment) {
                    listContent = contentFragment;
                } else {
                    listContent = new ChronologicalListFragment();
                }
            }
            if (listContent != contentFragment) {
                BaseMenuFragment fragment = listContent.asFragment();
                getChildFragmentManager().beginTransaction().replace(CONTAINER_ID, fragment).commit();
                // Runs the replacement at once so the new fragment is attached to this host before
                // loadEntries is called on it; otherwise its getParentFragment would still be null
                // and the load would return early.
                getChildFragmentManager().executePendingTransactions();
            }
            return listContent;
        }

        /**
         * Asks the parent to start a load; false when there is no NavFragment parent or the load
         * can't start.
         */
        private boolean tryLoadLaps() {
            if (getParentFragment() instanceof NavFragment) {
                return ((NavFragment)getParentFragment()).startLoadingLap();
            } else {
                return false;
            }
        }

        private void updateContent() {
            ListContent listContent = switchContent();
            listContent.loadEntries();
        }

        // Restores the filter query from the saved state.
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Only after recreation: the restored query is applied and the list reloaded, and a
            // list that finds no laps yet asks for a load.
            if (savedInstanceState != null) {
                filterQuery = savedInstanceState.getString("filterquery");
                updateContent();
            }
        }

        // Keeps the filter query in the saved state.
        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            if (filterQuery != null) {
                outState.putString("filterquery", filterQuery);
            }
        }

        /**
         * Every call reloads the list, even when the query is unchanged.
         */
        public void setFilterQuery(String queryText) {
            filterQuery = queryText;
            updateContent();
        }
    }

    /**
     * Plain list in the order the laps arrive, used when the lap has no index.
     */
    public static class ChronologicalListFragment extends RecyclerListFragment implements ListContent {

        @Override
        protected boolean isAutoLoad() {
            return false;
        }

        @Override
        public void loadEntries() {
            ListHostFragment listHost = (ListHostFragment) getParentFragment();
            if (listHost == null) {
                return;
            }
            MenuItem2 lap = listHost.currentLap();
            List<MenuItem2> filtered = listHost.filteredLaps();
            // With nothing to show it first asks for a load. Only if none can start does it show
            // the outdated-data header, so a started load leaves the old rows in place until
            // delivery.
            if (lap == null || filtered == null) {
                if (!listHost.tryLoadLaps()) {
                    showEmpty();
                }
                return;
            }
            clearEntries();
            for (final MenuItem2 item : filtered) {
                int rightIconId = 0;
                // A default right icon marks items without their own icon URL when the lap says
                // its children have icons; otherwise 0 is passed.
                if (!item.hasIconUrl() && lap.hasChildIcon()) {
                    rightIconId = DrawableIds.default_item_icon;
                }
                addFullActionItem(item.getTitle(), item.getSubtitle2(), item.getImageUrl(), rightIconId, new Runnable() {
                    @Override
                    public void run() {
                        // Taps are forwarded only when the host activity implements
                        // LapSelectionListener; otherwise they do nothing.
                        Activity activity = getActivity();
                        if (activity instanceof LapSelectionListener) {
                            ((LapSelectionListener) activity).onEntitySelected(item);
                        }
                    }
                });
            }
            refreshList();
        }

        @Override
        public BaseMenuFragment asFragment() {
            return this;
        }

        private void showEmpty() {
            Context context = getContext();
            if (context == null) {
                return;
            }
            clearEntries();
            addHeader(context.getString(Strings.outdated_data));
            refreshList();
        }
    }

    /**
     * Indexed list with a section sidebar, used when the lap has isIndexEnabled; items are sorted
     * by title.
     */
    public static class AlphabeticalListFragment extends SidebarListFragment<MenuItem2> implements ListContent {

        @Override
        protected List<SidebarListFragment.IndexedItem<MenuItem2>> getItems() {
            List<SidebarListFragment.IndexedItem<MenuItem2>> items = new ArrayList<>();
            // Null is returned when detached from the host or without a context; missing laps give
            // a single outdated-data item instead.
            ListHostFragment listHost = (ListHostFragment) getParentFragment();
            if (listHost == null) {
                return null;
            }
            List<MenuItem2> filtered = listHost.filteredLaps();
            if (filtered == null) {
                Context context = getContext();
                if (context == null) {
                    return null;
                }
                String message = context.getString(Strings.outdated_data);
                IndexedItem<MenuItem2> item = new IndexedItem<>("Veraltete Daten", false, message, null);
                return Collections.singletonList(item);
            }

            // German collation at SECONDARY strength ignores case but keeps accents apart, so
            // "apfel" and "Apfel" compare equal while "Äpfel" differs from "Apfel".
            final Collator collator = Collator.getInstance(Locale.GERMAN);
            collator.setStrength(Collator.SECONDARY);

            // Sorts a copy, so the parent's list, which a blank query returns unchanged, keeps the
            // delivered order that the chronological list shows.
            filtered = new ArrayList<>(filtered);
            Collections.sort(filtered, new Comparator<MenuItem2>() {
                @Override
                public int compare(MenuItem2 lhs, MenuItem2 rhs) {
                    return collator.compare(lhs.getTitle(), rhs.getTitle());
                }
            });

            for (MenuItem2 item : filtered) {
                // The section key is the upper-cased first letter with umlauts folded: "über"
                // gives "U" and "Äpfel" gives "A".
                final String sectionName = item.getTitle().substring(0, 1).toUpperCase(Locale.GERMAN).
                        replace("Ä", "A").replace("Ü", "U").replace("Ö", "O");
                items.add(new IndexedItem<>(sectionName, false, item.getTitle(), item));
            }
            return items;
        }

        @Override
        protected void onItemClicked(MenuItem2 item) {
            if (getActivity() instanceof LapSelectionListener) {
                ((LapSelectionListener) getActivity()).onEntitySelected(item);
            }
        }

        @Override
        public BaseMenuFragment asFragment() {
            return this;
        }

        @Override
        public void loadEntries() {
            // Refreshes when both lap and laps are present. Otherwise it asks for a load and
            // refreshes at once only when none can start, so getItems then shows the outdated-data
            // item; && binds tighter than ||.
            ListHostFragment listHost = (ListHostFragment) getParentFragment();
            if (listHost == null) {
                return;
            }
            MenuItem2 lap = listHost.currentLap();
            List<MenuItem2> laps = listHost.allLaps();
            if (lap != null && laps != null || !listHost.tryLoadLaps()) {
                refreshItems();
            }
        }
    }

    /**
     * Implemented by the host activity to receive the lap item tapped in either list form.
     */
    public interface LapSelectionListener {
        void onEntitySelected(MenuItem2 item);
    }
}
