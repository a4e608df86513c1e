/*
 * Adds nothing to BaseFragment; all its behavior is inherited from it.
 */
package app.ui.fragment.base;

import app.navigation.BaseFragment;

public class ContentListFragment extends BaseFragment {
}
