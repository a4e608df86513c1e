/*
 * Top-level dates screen that chooses one child screen, builds the options menu and passes its own
 * menu clicks to the host. On first view creation, DeviceInfo.isAspectEnabled picks a
 * CalendarFragment, or a LapTabsFragment when it is false, and the tab screen also gets any
 * incoming "lap_aspect_type" argument. Both are shown under the tag "lap_date_aspect", which
 * isCurrentDetail later uses to find the child again. Each of this class's menu items is turned
 * into a MenuCommand subclass whose accept method calls the matching MenuListener method on the
 * host.
 */
package app.ui.lap2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.resources2.Drawables;
import app.resources2.Strings;
import app.base.BaseApplication;
import app.support.DeviceInfo;
import app.ui.fragment.base.BaseMenuFragment;
import app.navigation.BaseFragment;
import app.ui.widget.ViewUtils;

/**
 * Top-level dates screen. Calendar mode gets a CalendarFragment, otherwise a LapTabsFragment, both
 * under tag "lap_date_aspect". Menu clicks go to the host as MenuListener callbacks.
 */
public final class AspectMenuFragment extends BaseFragment {

    /**
     * Host callback: the calendar item reaches onShowAspect, while locations, refresh, settings
     * and development reach onMenuAction.
     */
    public interface MenuListener {
        public static enum MenuAction {
            REFRESH,
            SHOW_LOCATIONS,
            SHOW_SETTINGS,
            SHOW_DEVELOPMENT
        }

        void onShowAspect(String aspect);
        void onMenuAction(MenuAction action);
    }

    /**
     * These ids are computed at runtime once per class load, so they are not compile-time
     * constants and onOptionsItemSelected must compare them in if chains instead of a switch.
     */
    private static final int menuRefreshId = ViewUtils.newViewId("menu item refresh");
    private static final int menuCalendarId = ViewUtils.newViewId("menu item calendar");
    private static final int menuSettingsId = ViewUtils.newViewId("menu item settings");
    private static final int menuLocationsId = ViewUtils.newViewId("menu item locations");
    private static final int menuDevelopmentId = ViewUtils.newViewId("menu item development");

    /**
     * True when DeviceInfo.isAspectEnabled was false at the last onViewCreated.
     */
    private boolean phoneLayout;

    @Override
    protected boolean isCurrentDetail(Bundle args) {
        // Without arguments there is no aspect to compare, so the request is not treated as
        // current.
        if (args == null) return false;
        Fragment fragment = getChildFragmentManager().findFragmentByTag("lap_date_aspect");
        // A CalendarFragment child, or no child yet, also gives false.
        if (!(fragment instanceof LapTabsFragment)) return false;
        LapTabsFragment tabs = (LapTabsFragment) fragment;
        String aspect = args.getString("lap_aspect_type");
        // The result is what selectTabByAspect returns for the requested aspect, which is null
        // when the key is absent.
        return tabs.selectTabByAspect(aspect);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read on every view creation, so a recreated fragment knows its layout too.
        boolean isTabletLayout = DeviceInfo.isAspectEnabled(view.getContext());
        phoneLayout = !isTabletLayout;
        // Only on first creation; after a restore the fragment manager brings back the earlier
        // child, and adding one here would put a second child under the same tag.
        if (savedInstanceState == null) {
            BaseMenuFragment hostFragment;
            if (isTabletLayout) {
                hostFragment = new CalendarFragment();
            }
            else {
                hostFragment = new LapTabsFragment();
                // The aspect goes into a fresh Bundle holding only that key; a missing or null
                // aspect leaves the tab screen without arguments.
                if (getArguments() != null) {
                    String aspect = getArguments().getString("lap_aspect_type");
                    if (aspect != null) {
                        Bundle args = new Bundle();
                        args.putString("lap_aspect_type", aspect);
                        hostFragment.setArguments(args);
                    }
                }
            }
            // isCurrentDetail looks the child up by this same tag.
            showDetailWithTag(hostFragment, "lap_date_aspect");
        }
    }

    protected boolean isPhoneLayout() {
        return phoneLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework does not call onCreateOptionsMenu and none of these items
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Context context = getContext();

        // The calendar item is left out when there is no context or the store disables calendar
        // mode.
        if (context != null && !BaseApplication.from(context).getComponent().getStore().isCalendarModeDisabled()) {
            MenuItem menuCalendar = menu.add(Menu.NONE, menuCalendarId, 100, Strings.menuCalendar);
            menuCalendar.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menuCalendar.setIcon(Drawables.iconCalendar);
        }

        MenuItem menuLocations = menu.add(Menu.NONE, menuLocationsId, 101, Strings.menuLocations);
        menuLocations.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menuLocations.setIcon(Drawables.iconLocations);

        MenuItem menuRefresh = menu.add(Menu.NONE, menuRefreshId, 102, Strings.menuRefresh);
        menuRefresh.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menuRefresh.setIcon(Drawables.iconRefresh);

        MenuItem menuSettings = menu.add(Menu.NONE, menuSettingsId, 103, Strings.menuSettings);
        menuSettings.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menuSettings.setIcon(Drawables.iconSettings);

        BaseApplication.from(context);
        // The development item needs both an internal build and the store flag; its order 100001
        // puts it after the items ordered 100 to 103.
        if (
                BaseApplication.isInternalBuild() &&
                BaseApplication.from(context).getComponent().getStore().isStartScreenDisabledWithDates()
        ) {
            MenuItem menuDevelopment = menu.add(Menu.NONE, menuDevelopmentId, 100001, Strings.menuDevelopment);
            menuDevelopment.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menuDevelopment.setIcon(Drawables.iconDevelopment);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == menuCalendarId) {
            // The current title is sent as the aspect to show, and notifyHost's boolean becomes
            // the click result.
            String aspect = getTitle();
            return notifyHost(new ShowAspectCommand(this, aspect));
        }

        if (id == menuLocationsId) {
            return notifyHost(new ShowLocationsCommand(this));
        }

        if (id == menuRefreshId) {
            return notifyHost(new RefreshCommand(this));
        }

        if (id == menuSettingsId) {
            return notifyHost(new ShowSettingsCommand(this));
        }

        if (id == menuDevelopmentId) {
            return notifyHost(new ShowDevelopmentCommand(this));
        }

        // Ids not created in this class fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inner rather than static, so every command is bound to an AspectMenuFragment instance, which
     * subclasses pass with fragment.super(); getType is final and fixes the host type to
     * MenuListener.
     */
    abstract class MenuCommand extends BaseMenuFragment.TypedHostCallback<MenuListener> {

        @Override
        protected final Class<MenuListener> getType() {
            return MenuListener.class;
        }
    }

}
