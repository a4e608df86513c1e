/*
 * Adds search to loading detail screens. The floating button shows a search icon and toggles the
 * menu's search action view, and every text change or submit is forwarded to onQueryChanged. The
 * button is disabled while loading. expandSearchIfPending may be called before the options menu
 * exists; in that case a flag records the request and onCreateOptionsMenu replays it once
 * searchItem is set.
 */
package app.navigation;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import app.base.BaseApplication;
import app.resources2.AnimatorIds;
import app.resources2.Drawables;
import app.resources2.Ids;
import app.resources2.Strings;
import app.guard.GuardedActivity;
import app.ui.search.SearchStyler;

public abstract class BaseSearchFragment extends LoadingDetailFragment {
	protected abstract void onQueryChanged(String query);

	@Override
	protected int getFabIconResId() {
		return Drawables.searchIcon;
	}

	@Override
	protected void onFabClick() {
		super.onFabClick();
		if (searchItem.isActionViewExpanded()) {
			searchItem.collapseActionView();
		} else {
			searchItem.expandActionView();
		}
	}

	@Override
	protected void setLoading(boolean loading) {
		super.setLoading(loading);
		// Keeps the search button untappable while content is loading.
		setFabEnabled(!loading);
	}

	private void setupSearch(MenuItem item) {
		final SearchView search = (SearchView) item.getActionView();
		search.setQueryHint(getContext().getString(Strings.searchHint));
		search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			// The flag belongs to each listener, so the toolbar is tinted once per menu creation.
			private boolean firstChangeHandled = false;

			@Override
			public boolean onQueryTextChange(String query) {
				// Tint the toolbar once, on the first change of the query
				if (!firstChangeHandled) {
					if (getActivity() instanceof GuardedActivity) {
						((GuardedActivity) getActivity()).tintToolbar();
					}
					firstChangeHandled = true;
				}
				onQueryChanged(query);
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				// On submit, focus is cleared and the final query is reported again.
				search.clearFocus();
				onQueryChanged(query);
				return true;
			}
		});
		SearchStyler.apply(BaseApplication.from(getContext()).getComponent()
				.getStore().getForegroundColor(), search);
	}

	protected void expandSearchIfPending() {
		if (searchItem == null) {
			pendingExpand = true;
		} else {
			pendingExpand = false;
			searchItem.expandActionView();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(AnimatorIds.animatorId, menu);
		MenuItem item = menu.findItem(Ids.searchMenuItem);
		// The menu item is visible only in single-pane mode; in two-pane mode applyColors keeps
		// the floating button instead. Both drive the same searchItem.
		item.setVisible(!isTwoPane());
		setupSearch(item);
		// Assigned before the pending check, so expandSearchIfPending takes its expanding branch
		// and resets the flag.
		searchItem = item;
		if (pendingExpand) {
			expandSearchIfPending();
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	private MenuItem searchItem;
	private boolean pendingExpand;
}
