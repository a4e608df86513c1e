/*
 * Detail activity that takes each web page title reported through TitleHandler as its own title.
 */
package app.webview;

import app.navigation.DetailActivity;

public abstract class BillingFlow extends DetailActivity implements CommandLauncher.TitleHandler {
    @Override
    public void onTitleChanged(String title) {
        setTitle(title);
    }
}
