/*
 * Static helpers for WebViews that show inline html or a URL outside CommandLauncher's own
 * loading. loadContent applies the shared settings, then either loads a URL or wraps html
 * fragments in a minimal document loaded with a file base. For html it also installs a client that
 * maps mailto and app-http style links and external hosts to CommandLauncher commands.
 * HostProvider supplies the activity and fragment, and dispatch reaches the activity only when it
 * implements CommandHandler.
 */
package app.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import app.base.BaseApplication;
import app.config.RemoteApi;

public final class Navigator {
    /**
     * The activity and fragment are fetched when a link is tapped, so dispatch uses whatever
     * activity is current at that moment.
     */
    public static abstract class HostProvider {
        protected abstract Activity getActivity();
        protected abstract Fragment getFragment();
        private Context getContext() {
            // The activity serves as the context, so this is null whenever getActivity returns
            // null.
            return getActivity();
        }

        private CommandLauncher.CommandHandler getHostActivity() {
            Activity activity = getActivity();
            return (activity instanceof CommandLauncher.CommandHandler ? (CommandLauncher.CommandHandler) activity : null);
        }

        private void dispatch(CommandLauncher.LaunchCommand command, String linkUrl, String name) {
            CommandLauncher.CommandHandler host = getHostActivity();
            if (host != null)
                host.onLink(command, linkUrl, name, getFragment());
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void applyWebSettings(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSavePassword(false);
        // The software layer type makes this WebView render without hardware acceleration.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public static void loadContent(WebView webView, String content, String linkUrl, final HostProvider provider) {
        applyWebSettings(webView);

        webView.setFocusableInTouchMode(false);

        // A non-blank linkUrl wins over the content, and no client is installed for it; the
        // link-routing client below applies only to html content.
        if (linkUrl != null && linkUrl.trim().length() > 0) {
            webView.loadUrl(linkUrl);
        } else {
            String mime = "text/html";
            String encoding = "UTF-8";

            // Content starting with <!DOCTYPE, case as written, or <html>, any case, is loaded as
            // it is; anything else, including null, is wrapped. For example, <b>Hi</b> ends up in
            // a div inside a body with 12px helvetica and a transparent background. <html
            // lang=...> is wrapped too, because only the bare tag matches.
            if (!(content != null &&
                    (content.startsWith("<!DOCTYPE") || content.toLowerCase().startsWith("<html>")))
            ) {
                String html = "<html>" +
                        "<head>" +
                        "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
                        "</head>";

                html += "<body style=\"background-color:transparent;padding:0px;margin:0;" +
                        "font-family:helvetica;font-size:12px;\">";

                html += "<div style=\"" + "padding-left:1px;padding-right:1px;" + "\">";
                content = html + (content != null ? content : "") + "</div></body></html>";
            }
            webView.loadDataWithBaseURL("file:///", content, mime, encoding, null);

            webView.setWebViewClient(new BaseWebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView view, String requestUrl) {
                    // Both file prefixes are removed, so a link written as a bare mailto or
                    // app-http value still matches the checks below.
                    requestUrl = requestUrl.replace("file:///%22", "").replace("file:///", "");

                    // Without a provider every link falls to the default handling, which lets the
                    // WebView load it.
                    if (provider != null) {
                        if (requestUrl.startsWith("mailto:")) {
                            // Each scheme match passes a fixed name with the command: Mail here,
                            // Details for the app-http forms.
                            provider.dispatch(CommandLauncher.LaunchCommand.MAILTO, requestUrl, "Mail");
                            return true;
                        } else if (requestUrl.startsWith("app-http")) {
                            // The same rewrite as in CommandLauncher.handleUrl: app-http becomes
                            // http, and a following s is kept.
                            String url = requestUrl.replace("app-http", "http");
                            provider.dispatch(CommandLauncher.LaunchCommand.APP_HTTP, url, "Details");
                            return true;
                        } else if (requestUrl.startsWith("appnav-http")) {
                            String url = requestUrl.replace("appnav-http", "http");
                            provider.dispatch(CommandLauncher.LaunchCommand.APPNAV_HTTP, url, "Details");
                            return true;
                        } else if (requestUrl.startsWith("appabc-http")) {
                            String url = requestUrl.replace("appabc-http", "http");
                            provider.dispatch(CommandLauncher.LaunchCommand.APPABC_HTTP, url, "Details");
                            return true;
                        } else {
                            String host = RemoteApi.getHost(requestUrl);

                            Context context = provider.getContext();
                            // Without a context the external check is skipped, and the link loads
                            // in the WebView.
                            if (context != null) {
                                boolean isInternal = BaseApplication.from(context)
                                        .getComponent().getDataset().isInternalUrl(requestUrl);

                                // Only a link that is neither on the default host nor internal per
                                // the catalog opens externally. Unlike handleUrl, this check does
                                // not ask the catalog about the bare host.
                                if (!RemoteApi.isDefaultHost(host) && !isInternal) {
                                    provider.dispatch(CommandLauncher.LaunchCommand.EXTERNAL, requestUrl, null);
                                    return true;
                                }
                            }
                        }
                    }

                    return super.shouldOverrideUrlLoading(view, requestUrl);
                }
            });
        }
    }
}
