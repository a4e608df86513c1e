package app.webview;

import android.os.Bundle;
import android.view.View;

import app.menu.item.MenuItem2;
import app.navigation.LoadingDetailFragment;

public final class WebLinkScreen extends LoadingDetailFragment implements CommandLauncher.TitleHandler {

    @Override
    protected boolean isCurrentDetail(Bundle bundle) {
        // Two details count as the same when their "lap_linkurl" arguments are equal; without a
        // URL the super check decides.
        if (getArguments() != null && bundle != null) {
            String url = getArguments().getString("lap_linkurl");
            if (url != null)
                return url.equals(bundle.getString("lap_linkurl"));
        }
        return super.isCurrentDetail(bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null)
            return;

        String url = null;
        String html = null;
        if (getArguments() != null)
            url = getArguments().getString("lap_linkurl");

        if (url == null) {
            MenuItem2 menuItem = getMenuItem();
            if (menuItem != null) {
                url = menuItem.getUrl();
                html = menuItem.getHtml();
            }
        }

        // An empty URL makes CommandLauncher show the item's html, or without html its idle
        // state, instead of loading.
        if (url == null)
            url = "";

        CommandLauncher fragment = new CommandLauncher();

        // Only the URL and the html are passed, so the launcher uses its default client and
        // system-command settings.
        Bundle args = new Bundle();
        args.putString("lap_linkurl", url);
        args.putString("lap_html", html);
        fragment.setArguments(args);

        showDetail(fragment);
    }

    @Override
    public void onTitleChanged(String title) {
        setTitle(title);
    }
}
