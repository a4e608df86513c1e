package app.menu.screen;

import androidx.fragment.app.FragmentActivity;

import app.agenda.model.ContentCatalog;
import app.base.BaseApplication;
import app.webview.CommandLauncher;

public class MenuLinkFragment extends CommandLauncher {

    @Override
    protected boolean handleUrl(String url) {
        if (url.startsWith("menu:")) {
            FragmentActivity activity = getActivity();
            if (activity instanceof MenuPageFragment.SelectionListener) {
                url = url.replace("menu://", "");
                ContentCatalog catalog = BaseApplication.from(activity).getComponent().getDataset();
                MenuItem2 matchingItem = catalog.getItem(activity, url);
                if (matchingItem != null) {
                    String title = catalog.findTitle(activity, matchingItem);
                    MenuPageFragment.SelectionEvent event = new MenuPageFragment.SelectionEvent(matchingItem, title);
                    ((MenuPageFragment.SelectionListener)activity).onSelect(event);
                }
            }
            // Every menu: link counts as handled, even with no listener or no matching item.
            return true;
        }
        return super.handleUrl(url);
    }
}
