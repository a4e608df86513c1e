/*
 * Host callback that MenuPagerFragment uses when its screen is missing from the dataset; it passes
 * the pager's current screenId to the ScreenSelectionListener host.
 */
package app.menu.screen;

class ScreenIdDispatcher
    extends MenuPagerFragment.ScreenListenerAdapter
{

    final MenuPagerFragment pager;

    ScreenIdDispatcher(MenuPagerFragment menuPagerFragment)
    {
        menuPagerFragment.super();
        pager = menuPagerFragment;
    }

    @Override
    protected void accept(MenuPagerFragment.ScreenSelectionListener screenSelectionListener)
    {
        screenSelectionListener.onScreenSelected(this.pager.screenId);
    }
}
