/*
 * Sets up the menu area. On first view creation it adds a MenuStackFragment under a fixed tag,
 * pushes either the configured start URL or the dataset's main item onto it, and then fills the
 * tab container through attachMenu. attachMenu asks the dataset whether tabs are visible, then
 * either installs a MenuListFragment in the container or hides the container.
 */
package app.menu.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import app.agenda.model.AppConfig;
import app.base.BaseApplication;
import app.config.ConfigManager;
import app.resources2.Ids;
import app.resources2.Layouts;
import app.ui.fragment.base.BaseMenuFragment;

public final class MenuHostFragment
    extends BaseMenuFragment
{

    /**
     * Being static, it takes the container view, its id and the fragment manager from the caller.
     * With menuEnabled false the dataset is never consulted and the container is simply hidden.
     */
    public static void attachMenu(Context context, boolean menuEnabled, int containerId, View menuContainer, FragmentManager fragmentManager)
    {
        ConfigManager configManager = null;
        // The dataset is checked only when the caller enables the menu. configManager is set only
        // in that branch, which the second check relies on.
        if (menuEnabled) {
            BaseApplication app = BaseApplication.from(context);
            configManager = app.getComponent();
            menuEnabled = configManager.getDataset().isTabsVisible(context);
        }
        if (menuEnabled) {
            AppConfig config = configManager.getStore();
            // The container takes the configured base start colour before the tab list fragment
            // replaces whatever was in it.
            menuContainer.setBackgroundColor(config.getBaseStartColor());
            MenuListFragment f = new MenuListFragment();
            fragmentManager.beginTransaction().replace(containerId, f).commit();
        } else {
            menuContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null while no fragment has been added under this tag.
     */
    public MenuStackFragment getMenuStack()
    {
        return (MenuStackFragment)this.getChildFragmentManager().findFragmentByTag("lap_menu_stack");
    }

    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        // Only on first creation: on restore the child fragment manager brings the stack and tab
        // fragments back with their saved state, which running this again would replace.
        if (bundle == null) {
            MenuStackFragment menuStackFragment = new MenuStackFragment();
            this.getChildFragmentManager().beginTransaction().replace(Ids.menuStackContainer, menuStackFragment, "lap_menu_stack").commit();
            // Runs the add at once so the stack fragment is attached before a screen is pushed
            // onto it.
            this.getChildFragmentManager().executePendingTransactions();
            Context context = this.getContext();
            ConfigManager configManager = BaseApplication.from(context).getComponent();
            AppConfig appConfig = configManager.getStore();
            // A configured start URL takes precedence over the dataset's main item, and the main
            // item is then not consulted even if the URL turns out null; a null from the chosen
            // source pushes nothing.
            if (appConfig.hasStartScreenUrl()) {
                String startUrl = appConfig.getStartScreenUrl();
                if (startUrl != null) {
                    menuStackFragment.openLink(startUrl, false);
                }
            } else {
                MenuItem2 mainItem = BaseApplication.from(this.getContext()).getComponent().getDataset().getMainItem(this.getContext());
                if (mainItem != null) {
                    menuStackFragment.openScreen(mainItem, false);
                }
            }
            View menuContainer = view.findViewById(Ids.tabContainer);
            attachMenu(this.getContext(), true, Ids.tabContainer, menuContainer, this.getChildFragmentManager());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        return inflater.inflate(Layouts.menuHost, container, false);
    }
}
