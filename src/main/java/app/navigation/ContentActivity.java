/*
 * Hosts a master fragment and, when the layout has a stack container, a detail StackFragment
 * beside it. onCreate adds the master again under "lap_master" and the stack under
 * "lap_master_stack", removing restored copies first and executing each transaction at once. It
 * then shows the default detail. startDestination routes destinations that go onto the stack:
 * completed ones open a single DetailDialogFragment, and the rest are built reflectively, given
 * buildArgs arguments and pushed onto a stack. Everything else goes to the superclass. Stack
 * header updates drive the Up item's visibility and the dialog title.
 */
package app.navigation;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.resources2.Drawables;
import app.resources2.Ids;
import app.resources2.Layouts;
import app.resources2.MenuIds;
import app.resources2.Strings;
import app.support.Logger;
import app.tabbar.FragmentStackController;
import app.ui.fragment.base.BaseMenuFragment;
import app.ui.fragment.base.ContentListFragment;
import app.ui.widget.ViewUtils;
import app.webview.CommandLauncher;

public abstract class ContentActivity<E> extends NavigableActivity implements
		FragmentStackController.StackHost, CommandLauncher.TitleHandler {

	private void updateDialogTitle(String title) {
		DetailDialogFragment detailDialog = (DetailDialogFragment) getSupportFragmentManager()
				.findFragmentByTag("lap_dialog");
		if (detailDialog != null) {
			detailDialog.setDialogTitle(title);
		}
	}

	// Narrow the master pane when the content is less than three times its width
	private void resizeMasterPane(int contentWidth) {
		View pane = findViewById(Ids.paneId);
		if (pane != null) {
			int width = (int) getResources().getDimension(
					MenuIds.secondMenuId);
			// For example, if the second dimension is 300px and the content is 800px wide, then
			// 800 < 900 and the pane takes the first dimension instead.
			if (contentWidth < width * 3) {
				width = (int) getResources().getDimension(
						MenuIds.firstMenuId);
			}
			ViewGroup.LayoutParams lp = pane.getLayoutParams();
			lp.width = width;
			pane.setLayoutParams(lp);
			// Asks the parent to lay out again so the new width takes effect.
			pane.getParent().requestLayout();
		}
	}

	/**
	 * Returns null after logging if reflective construction fails.
	 */
	private <E extends BaseMenuFragment> E createInstance(Class<E> clazz) {
		try {
			return clazz.newInstance();
		} catch (IllegalAccessException | InstantiationException e) {
			Logger.logThrowable(e);
		}
		return null;
	}

	/**
	 * Walks up the parent chain and returns the nearest StackFragment, which may be the fragment
	 * itself, or null at the top.
	 */
	private StackFragment findEnclosingStack(Fragment fragment) {
		if (fragment == null) {
			return null;
		} else if (fragment instanceof StackFragment) {
			return (StackFragment) fragment;
		}
		return findEnclosingStack(fragment.getParentFragment());
	}

	/**
	 * Only non-null parts are written, so a bundle can be empty. The destination writes its own
	 * values before the title, so the title entry wins on a shared key. The hide-title flag is set
	 * only for sources inside a detail dialog.
	 */
	private Bundle buildArgs(Fragment source, String key, String title,
			Destination spec) {
		Bundle args = new Bundle();
		if (key != null) {
			args.putString("lap_detail_key_key", key);
		}
		if (spec != null) {
			spec.putArguments(args);
		}
		if (title != null) {
			args.putString("lap_detail_title", title);
		}
		if (DetailDialogFragment.isInsideDetailDialog(source)) {
			args.putBoolean("lap_should_not_have_detail_title", true);
		}
		return args;
	}

	/**
	 * In master-detail mode, a source inside a stack pushes onto that stack; otherwise the master
	 * stack is used, found by tag.
	 */
	private StackFragment getDetailStack(Fragment source) {
		if (isMasterDetail() && (source != null)) {
			StackFragment detail = findEnclosingStack(source);
			if (detail != null) {
				return detail;
			}
		}
		return (StackFragment) getSupportFragmentManager()
				.findFragmentByTag("lap_master_stack");
	}

	private void showDialog(Destination spec) {
		// Only one dialog at a time: while "lap_dialog" exists, further requests are ignored.
		if (getSupportFragmentManager().findFragmentByTag("lap_dialog") != null) {
			return;
		}
		Bundle args = buildArgs(null, spec.getParentKey(), spec.getTitle(),
				spec);
		Class<? extends BaseMenuFragment> clazz = spec
				.getFragmentClass();
		args.putSerializable("lap_fragment", clazz);
		DetailDialogFragment dialog = new DetailDialogFragment();
		dialog.setArguments(args);
		dialog.show(getSupportFragmentManager(), "lap_dialog");
	}

	private void showDetailFragment(TransitionMode mode, Fragment source,
			Destination spec) {
		StackFragment detail = getDetailStack(source);
		Bundle args = buildArgs(source, spec.getParentKey(), spec.getTitle(),
				spec);
		Class<? extends BaseMenuFragment> clazz = spec.getFragmentClass();
		// A null class falls back to ContentListFragment and skips the duplicate check.
		if (clazz == null) {
			clazz = ContentListFragment.class;
		} else if (detail != null && mode != TransitionMode.RESET) {
			Fragment top = detail.currentFragment();
			if (top instanceof BaseFragment) {
				BaseFragment current = (BaseFragment) top;
				// Already showing this detail
				if (current.getClass() == clazz
						&& current.isCurrentDetail(args)) {
					return;
				}
			}
		}
		BaseFragment instance = (BaseFragment) createInstance(clazz);
		// createInstance has logged the failure; there is nothing to show.
		if (instance == null) {
			return;
		}
		// An empty bundle is not attached, so the fragment's getArguments stays null and
		// isCurrentDetail returns false for it.
		if (args.size() > 0) {
			instance.setArguments(args);
		}
		if (detail != null) {
			// Every mode other than KEEP_PREVIOUS empties the stack first, so the new detail
			// replaces the old ones.
			if (mode != TransitionMode.KEEP_PREVIOUS) {
				detail.clearStack();
			}
			detail.pushFragment(instance, spec.getTitle(), true);
		}
	}

	protected abstract Destination createDetailSpec(E item);

	@Override
	public void onPop(FragmentStackController.PopPolicy policy, String tag) {
	}

	protected Destination getDefaultDetail() {
		return null;
	}

	@Override
	protected void onContainerLayoutChanged(View content, final int width,
			int height) {
		super.onContainerLayoutChanged(content, width, height);
		if (masterDetail) {
			// The resize is posted to a later message instead of changing layout params inside the
			// layout callback.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					resizeMasterPane(width);
				}
			});
		}
	}

	protected final void attachArgs(BaseFragment fragment, String key,
			String title, Destination spec) {
		Bundle args = buildArgs(null, key, title, spec);
		if (args.size() > 0) {
			fragment.setArguments(args);
		}
	}

	protected final void setMasterHidden(boolean hidden) {
		// Has no effect in single-pane mode, so masterHidden stays false there.
		if (!masterDetail) {
			return;
		}
		this.masterHidden = hidden;
		View pane = findViewById(Ids.paneId);
		if (pane != null) {
			pane.setVisibility(hidden ? View.GONE : View.VISIBLE);
		}
	}

	protected final void showDefaultDetail() {
		if (isMasterDetail()) {
			Destination def = getDefaultDetail();
			if (def != null) {
				// FOR_BACKGROUND clears the stack before pushing, so the default becomes the only
				// entry.
				startDestination(TransitionMode.FOR_BACKGROUND, null, def);
			}
		}
	}

	protected final void showItem(E item) {
		Destination spec = createDetailSpec(item);
		if (spec != null) {
			startDestination(TransitionMode.DEFAULT, null, spec);
		}
	}

	@Override
	protected final void startDestination(TransitionMode transitionMode,
			Fragment source, Destination spec) {
		// In single-pane mode, or for destinations not meant for the stack, the superclass handles
		// navigation.
		if (masterDetail && spec.isAddToStack()) {
			if (spec.isCompleted()) {
				showDialog(spec);
			} else {
				showDetailFragment(transitionMode, source, spec);
			}
		} else {
			super.startDestination(transitionMode, source, spec);
		}
	}

	@Override
	public void updateHeader(int count, String title, String stackTag) {
		if ("lap_master_stack".equals(stackTag)) {
			// For example, a count of 2 after pushing onto the default shows Up.
			// invalidateOptionsMenu rebuilds the menu so onCreateOptionsMenu applies the flag.
			upVisible = count > 1;
			invalidateOptionsMenu();
		} else if ("lap_dialog_stack".equals(stackTag)) {
			updateDialogTitle(title);
		}
	}

	@Override
	public void onTitleChanged(String title) {
		updateDialogTitle(title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			upVisible = savedInstanceState.getBoolean("DETAIL_UP_VISIBLE_STATE_KEY", upVisible);
		}
		View content = inflateLayout(Layouts.contentLayout);
		// Master-detail mode depends only on whether the inflated layout contains the stack
		// container.
		masterDetail = content.findViewById(Ids.stackContainerId) != null;
		BaseMenuFragment master = (BaseMenuFragment) getSupportFragmentManager()
				.findFragmentByTag("lap_master");
		if (master == null) {
			master = createInstance(getMasterClass());
		} else {
			// A restored master is removed, and the removal executed at once, so the same instance
			// can be added again to the pane of the newly inflated layout.
			getSupportFragmentManager().beginTransaction().remove(master)
					.commit();
			getSupportFragmentManager().executePendingTransactions();
		}
		getSupportFragmentManager()
				.beginTransaction()
				.replace(Ids.paneId, master, "lap_master")
				.commit();
		// Executing now makes the fragments findable by tag right away, which showDefaultDetail
		// relies on to push onto the stack.
		getSupportFragmentManager().executePendingTransactions();
		if (masterDetail) {
			StackFragment detail = (StackFragment) getSupportFragmentManager()
					.findFragmentByTag("lap_master_stack");
			if (detail == null) {
				detail = new StackFragment();
			} else {
				getSupportFragmentManager().beginTransaction().remove(detail)
						.commit();
				getSupportFragmentManager().executePendingTransactions();
			}
			getSupportFragmentManager()
					.beginTransaction()
					.replace(Ids.stackContainerId, detail,
							"lap_master_stack").commit();
			getSupportFragmentManager().executePendingTransactions();
			showDefaultDetail();
		}
	}

	protected ContentPresenter<E> getMasterFragment() {
		return (ContentPresenter<E>) getSupportFragmentManager()
				.findFragmentByTag("lap_master");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(Menu.NONE, UP_MENU_ID,
				10, Strings.upTitle);
		item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setIcon(Drawables.upIcon);
		item.setVisible(upVisible);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == UP_MENU_ID) {
			// A null source always resolves to the master stack.
			StackFragment stack = getDetailStack(null);
			if (stack != null) {
				stack.popBack(true);
			}
			// The Up tap counts as handled even when there is no stack to pop.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("DETAIL_UP_VISIBLE_STATE_KEY", upVisible);
	}

	protected abstract Class<? extends ContentPresenter<E>> getMasterClass();

	protected abstract Class<E> getItemClass();

	protected final boolean isMasterHidden() {
		return masterHidden;
	}

	public final boolean isMasterDetail() {
		return masterDetail;
	}

	private boolean masterHidden;
	private boolean upVisible;
	private boolean masterDetail;

	/**
	 * Created once per class load and shared by all instances.
	 */
	private static final int UP_MENU_ID = ViewUtils.newViewId("menu item detail up");
}
