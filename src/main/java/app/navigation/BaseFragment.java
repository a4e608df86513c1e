/*
 * Base for detail screens. In onCreate it reads a detail key, a title and a hide-title flag from
 * its arguments. It inflates a shared detail layout and gives that layout's container a view id
 * that is kept across state restore; child fragments go into that container through showDetail.
 * The twoPane flag, copied from the hosting ContentActivity's master-detail state, decides whether
 * the title and floating button are shown and tinted or hidden. Colors come from the app config
 * and are applied again on each config-changed broadcast; the receiver is registered in onAttach
 * and released in onDetach.
 */
package app.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.agenda.model.AppConfig;
import app.base.BaseApplication;
import app.resources2.Ids;
import app.resources2.Layouts;
import app.support.BroadcastAction;
import app.ui.fragment.base.BaseMenuFragment;
import app.ui.widget.ViewUtils;
import app.util.ColorUtils;

public abstract class BaseFragment extends BaseMenuFragment {
	private FloatingActionButton fab;
	private View contentView;
	private TextView titleView;
	private BroadcastAction.ActionReceiver configReceiver;
	private String detailKey;
	private String title;
	private int containerId;

	private boolean fabEnabled;
	private boolean twoPane;
	private boolean hideDetailTitle;

	/**
	 * Each view is null-checked, so this can run before onCreateView or after updateTitle has
	 * dropped the title. The content background is set in both modes; the button and title are
	 * tinted only in two-pane mode and hidden otherwise.
	 */
	private void applyColors() {
		AppConfig config = BaseApplication.from(getContext()).getComponent()
				.getStore();

		int color = config.getBaseStartColor();
		int foreground = config.getForegroundColor();
		ColorStateList startColors = ColorStateList.valueOf(color);
		if (fab != null) {
			if (twoPane) {
				fab.setBackgroundTintList(startColors);
				fab.getDrawable().setColorFilter(foreground,
						PorterDuff.Mode.SRC_ATOP);
			} else {
				fab.setVisibility(View.GONE);
			}
		}
		int backgroundColor = config.getContentScreenBackgroundColor();
		if (titleView != null) {
			if (twoPane) {
				int midColor = ColorUtils.blend(config.getHeaderColor(),
						foreground, backgroundColor);
				titleView.setTextColor(midColor);
			} else {
				titleView.setVisibility(View.GONE);
			}
		}
		if (contentView != null) {
			contentView.setBackgroundColor(backgroundColor);
		}
	}

	private void updateTitle() {
		if (titleView == null) {
			return;
		}
		// Dropping the reference makes later setTitle and applyColors calls skip the title for
		// good.
		if (hasNoDetailTitle()) {
			titleView.setVisibility(View.GONE);
			titleView = null;
		} else {
			titleView.setText(title);
		}
	}

	/**
	 * Returns true only when this fragment has arguments and its own detail key, and args carries
	 * the same key. For example, "a" against "a" is true, while args without a key is false.
	 * ContentActivity uses this to skip pushing a detail that is already on top.
	 */
	protected boolean isCurrentDetail(Bundle args) {
		if ((getArguments() == null) || (args == null)) {
			return false;
		}
		String key = getDetailKey();
		if (key == null) {
			return false;
		}
		String otherKey = args.getString("lap_detail_key_key", null);
		return key.equals(otherKey);
	}

	/**
	 * Does nothing unless the host is a DetailActivity.
	 */
	protected final void finishHost() {
		if (getActivity() instanceof DetailActivity) {
			getActivity().finish();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads this back, so a restored instance keeps the container id its restored
		// child fragments were placed in.
		outState.putInt("CONTAINER_ID_STATE_KEY", containerId);
	}

	protected int getContainerId() {
		return containerId;
	}

	protected String getDetailKey() {
		return detailKey;
	}

	/**
	 * With the default 0, onCreateView never looks up or wires the button.
	 */
	protected int getFabIconResId() {
		return 0;
	}

	public String getTitle() {
		return title;
	}

	protected final boolean isTwoPane() {
		return twoPane;
	}

	protected void onConfigChanged() {
		applyColors();
	}

	protected void onFabClick() {
	}

	/**
	 * containerId is the id the inflated container was given in onCreateView, so this needs the
	 * view to exist. The commit runs asynchronously.
	 */
	protected void showDetail(BaseMenuFragment fragment) {
		getChildFragmentManager().beginTransaction()
				.replace(containerId, fragment).commit();
	}

	protected void showDetailWithTag(BaseMenuFragment fragment, String tag) {
		getChildFragmentManager().beginTransaction()
				.replace(containerId, fragment, tag).commit();
	}

	/**
	 * The flag is stored so that a button created later in onCreateView starts in the same state.
	 */
	protected final void setFabEnabled(boolean fabEnabled) {
		this.fabEnabled = fabEnabled;
		if (fab != null) {
			fab.setEnabled(fabEnabled);
		}
	}

	public void setTitle(String title) {
		this.title = title;
		updateTitle();
	}

	protected boolean hasNoDetailTitle() {
		return hideDetailTitle;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getActivity() instanceof ContentActivity) {
			twoPane = ((ContentActivity) getActivity()).isMasterDetail();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (getActivity() instanceof ContentActivity) {
			twoPane = ((ContentActivity) getActivity()).isMasterDetail();
		}
		// Prevents a second registration if onAttach runs again before onDetach has cleared the
		// receiver.
		if (configReceiver == null) {
			configReceiver = BroadcastAction.CONFIG_CHANGED.registerReceiver(
					context, new BroadcastAction.ActionReceiver() {
						@Override
						public void onIntent(Intent intent) {
							onConfigChanged();
						}
					});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the keys written by ContentActivity.buildArgs.
		if (getArguments() != null) {
			detailKey = getArguments().getString("lap_detail_key_key", null);
			title = getArguments().getString("lap_detail_title");
			hideDetailTitle = getArguments().getBoolean("lap_should_not_have_detail_title");
		}
		// The container needs a fresh view id unless one is being restored
		if (savedInstanceState == null) {
			containerId = ViewUtils.newViewId("detail container");
		} else {
			containerId = savedInstanceState.getInt("CONTAINER_ID_STATE_KEY",
					containerId);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(Layouts.detailLayout, container, false);
		contentView = v;
		// Renaming the container means the child transactions from showDetail and
		// LoadingDetailFragment target this instance's own container.
		v.findViewById(Ids.detailContainer).setId(containerId);
		titleView = v.findViewById(Ids.detailTitle);
		// The title is resolved before applyColors, so a title hidden by hasNoDetailTitle is no
		// longer referenced when colors are applied.
		updateTitle();
		if (getFabIconResId() > 0) {
			fab = v.findViewById(Ids.detailFab);
			if (fab != null) {
				fab.setVisibility(View.VISIBLE);
				fab.setEnabled(fabEnabled);
				fab.setImageResource(getFabIconResId());
				fab.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onFabClick();
					}
				});
			}
		}
		// Runs after the button was made visible, so in single-pane mode the button ends up
		// hidden.
		applyColors();
		return v;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		BroadcastAction.unregisterReceiver(getContext(), configReceiver);
		// Cleared so that the next onAttach registers a new receiver.
		configReceiver = null;
	}
}
