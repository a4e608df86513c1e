/*
 * Back pops one entry when the stack allows it, otherwise defers to the controller. The stack's
 * order is 200.
 */
package app.navigation;

import app.tabbar.FragmentStackController;

public class StackFragment extends FragmentStackController {
	@Override
	protected boolean onBackPressed() {
		if (canPop()) {
			popBack(true);
			return true;
		}
		return super.onBackPressed();
	}

	@Override
	public int getOrder() {
		return 200;
	}
}
