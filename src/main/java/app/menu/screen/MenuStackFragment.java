/*
 * Navigation stack of the menu: it pushes pager screens or link screens, and on back it pops its
 * own stack before leaving the press to the base controller.
 */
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
        if (canPop()) {
            popBack(true);
            return true;
        }
        return super.onBackPressed();
    }

    public void openScreen(MenuItem2 screen, boolean animated)
    {
        MenuPagerFragment menuPagerFragment = new MenuPagerFragment();
        String title = screen.getTitle();
        Bundle bundle = new Bundle();
        bundle.putString("lap_screen_id", screen.getId());
        // The title serves as the stack entry title and may be null; it goes into the arguments
        // only when present.
        if (title != null) {
            bundle.putString("lap_title", title);
        }
        menuPagerFragment.setArguments(bundle);
        pushFragment(menuPagerFragment, title, animated);
    }

    public void openLink(String url, boolean animated)
    {
        MenuLinkFragment linkFragment = new MenuLinkFragment();
        Bundle bundle = new Bundle();
        bundle.putString("lap_linkurl", url);
        linkFragment.setArguments(bundle);
        // The URL itself serves as the title of the stack entry.
        pushFragment(linkFragment, url, animated);
    }
}
