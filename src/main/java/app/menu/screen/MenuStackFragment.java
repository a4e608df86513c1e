package app.menu.screen;

import android.os.Bundle;

import app.tabbar.FragmentStackController;

public final class MenuStackFragment
    extends FragmentStackController
{

    @Override
    public int getOrder()
    {
        return 100;
    }

    @Override
    protected boolean onBackPressed()
    {
        // While a pushed fragment sits above the root, this call pops one level and reports true.
        // Only at the stack root does the base class decide.
        if (canPop()) {
            popBack(true);
            return true;
        }
        return super.onBackPressed();
    }

    public void openScreen(MenuItem2 menuItem2, boolean bl)
    {
        Bundle bundle;
        MenuPagerFragment menuPagerFragment = new MenuPagerFragment();
        String string = menuItem2.getTitle2();
        Bundle bundle2 = bundle = new Bundle();
        // These keys are the ones MenuPagerFragment.onCreate reads. A null title is left out, so
        // the pager then has no title.
        bundle2.putString("lap_screen_id", menuItem2.getId());
        if (string != null) {
            bundle2.putString("lap_title", string);
        }
        menuPagerFragment.setArguments(bundle);
        pushFragment(menuPagerFragment, string, bl);
    }

    public void openLink(String string, boolean bl)
    {
        Bundle bundle;
        MenuLinkFragment linkFragment = new MenuLinkFragment();
        Bundle bundle2 = bundle = new Bundle();
        bundle2.putString("lap_linkurl", string);
        linkFragment.setArguments(bundle);
        pushFragment(linkFragment, string, bl);
    }
}
