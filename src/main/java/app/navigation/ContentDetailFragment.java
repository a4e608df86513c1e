/*
 * Each time its view is created, it builds the subclass's content fragment with this fragment's
 * detail key under "lap_key" and puts it in the detail container, replacing whatever was there.
 */
package app.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.fragment.base.BaseMenuFragment;

public abstract class ContentDetailFragment extends BaseFragment {
	protected abstract BaseMenuFragment getContent();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = super.onCreateView(inflater, container,
				savedInstanceState);
		String key = getDetailKey();
		BaseMenuFragment fragment = getContent();
		Bundle args = new Bundle();
		args.putString("lap_key", key);
		fragment.setArguments(args);
		showDetail(fragment);
		return result;
	}
}
