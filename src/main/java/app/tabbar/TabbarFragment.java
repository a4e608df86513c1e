/*
 * Presents the main tab bar: its view is a plain container given a fixed generated id, and on
 * first creation a MenuHostFragment is placed in it under the tag that getTabbarStack looks up.
 */
package app.tabbar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.menu.screen.MenuHostFragment;
import app.menu.screen.MenuPageFragment;
import app.navigation.ContentPresenter;
import app.resources2.Layouts;
import app.ui.widget.ViewUtils;

public final class TabbarFragment extends ContentPresenter<MenuPageFragment.SelectionEvent> {

  /**
   * Generated once when the class loads and shared by every instance; the inflated view takes this
   * id so the child transaction can target it.
   */
  private static final int masterContainerId = ViewUtils.newViewId("main master container");

  public MenuHostFragment getTabbarStack() {
    return (MenuHostFragment) getChildFragmentManager().findFragmentByTag("lap_tabbar_stack");
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Only on first creation; after recreation the child fragment manager restores the host
    // fragment under the same tag.
    if (savedInstanceState == null) {
      MenuHostFragment hostFragment = new MenuHostFragment();
      getChildFragmentManager()
        .beginTransaction()
        .replace(masterContainerId, hostFragment,
            "lap_tabbar_stack").commit();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(Layouts.container, container, false);
    view.setId(masterContainerId);
    return view;
  }

}
