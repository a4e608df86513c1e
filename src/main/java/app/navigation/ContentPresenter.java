/*
 * Passes a selected item to the hosting ContentActivity, but only when the item's runtime class
 * equals getItemClass exactly.
 */
package app.navigation;

import app.ui.fragment.base.BaseMenuFragment;

public abstract class ContentPresenter<E> extends BaseMenuFragment {
	public void selectItem(E item) {
		if (!(getActivity() instanceof ContentActivity)) {
			return;
		}
		ContentActivity<E> host = (ContentActivity<E>) getActivity();
		if (host.getItemClass() != item.getClass()) {
			return;
		}
		host.showItem(item);
	}
}
