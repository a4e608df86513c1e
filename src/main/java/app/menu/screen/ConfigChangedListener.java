/*
 * Receives CONFIG_CHANGED broadcasts for one MenuPagerFragment and re-applies its header style,
 * but skips the refresh while that fragment is detached.
 */
package app.menu.screen;

import android.content.Intent;

import app.support.BroadcastAction;

class ConfigChangedListener
    extends BroadcastAction.ActionReceiver
{

    final MenuPagerFragment pager;

    ConfigChangedListener(MenuPagerFragment menuPagerFragment)
    {
        super();
        pager = menuPagerFragment;
    }

    @Override
    public void onIntent(Intent intent)
    {
        if (!pager.isDetached()) {
            pager.refreshHeader();
        }
    }
}
