/*
 * Adds a progress indicator and a menu-item lookup to BaseFragment. On first creation, when
 * shouldShowLoading is true, a ProgressFragment is added to the detail container. setLoading shows
 * or hides it and remembers the state so onResume can reapply it, and setLoadingProgress forwards
 * a percentage to it.
 */
package app.navigation;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.agenda.model.Node;
import app.base.BaseApplication;
import app.menu.item.MenuItem2;
import app.ui.fragment.base.ProgressFragment;

/**
 * The menu item is looked up by detail key. It stays null when no node matches or the node is not
 * a MenuItem2.
 */
public abstract class LoadingDetailFragment extends BaseFragment {
	private MenuItem2 menuItem;

	/**
	 * Starts true, so the first resume shows the indicator until a subclass calls
	 * setLoading(false).
	 */
	private boolean loadingVisible = true;

	@Override
	public void onResume() {
		super.onResume();
		setLoading(loadingVisible);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Skipped on restore, because the child fragment manager brings back the existing
		// indicator.
		if ((savedInstanceState == null) && shouldShowLoading()) {
			getChildFragmentManager()
					.beginTransaction()
					.add(getContainerId(), new ProgressFragment(),
							"lap_loading_fragment").commit();
		}
	}

	protected final MenuItem2 getMenuItem() {
		return menuItem;
	}

	protected boolean shouldShowLoading() {
		return false;
	}

	protected void setLoading(boolean loading) {
		this.loadingVisible = loading;
		Fragment loadingFragment = getChildFragmentManager()
				.findFragmentByTag("lap_loading_fragment");
		// A missing indicator makes this a no-op apart from storing the flag.
		if (loadingFragment instanceof ProgressFragment) {
			ProgressFragment progress = (ProgressFragment) loadingFragment;
			(loading ? getChildFragmentManager().beginTransaction().show(progress)
					: getChildFragmentManager().beginTransaction().hide(progress))
					.commit();
		}
	}

	protected void setLoadingProgress(int percent) {
		Fragment loadingFragment = getChildFragmentManager()
				.findFragmentByTag("lap_loading_fragment");
		if (loadingFragment instanceof ProgressFragment) {
			((ProgressFragment) loadingFragment).setPercent(percent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String key = getDetailKey();
		Node node = BaseApplication.from(getContext()).getComponent()
				.findItem(key);
		if (node instanceof MenuItem2) {
			menuItem = (MenuItem2) node;
		}
	}
}
