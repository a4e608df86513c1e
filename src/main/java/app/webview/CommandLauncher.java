/*
 * Hosts one WebView that shows either a link URL, optionally POSTed with device data, or static
 * html, both taken from the arguments read in onCreate. Navigation passes through handleUrl, which
 * maps schemes and server URLs to LaunchCommand values and hands them to the activity when it
 * implements CommandHandler. Page titles go to the parent fragment and the activity. File chooser,
 * geolocation and media results come back to WebView callbacks through fields held between request
 * and answer. The WebView outlives its view: onDestroyView detaches it, onCreateView reattaches it
 * and sets webViewKept, and onViewCreated then skips loading.
 */
package app.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.agenda.model.ContentCatalog;
import app.base.BaseApplication;
import app.config.RemoteApi;
import app.dialog.AlertDialogs;
import app.navigation.BaseFragment;
import app.resources2.Ids;
import app.resources2.Layouts;
import app.resources2.Strings;
import app.support.BroadcastAction;
import app.support.DeviceInfo;
import app.support.Logger;
import app.support.ServerUrls;
import app.ui.fragment.base.ProgressFragment;
import app.ui.widget.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class CommandLauncher extends ProgressFragment {
    /**
     * Created in the first onCreateView and kept across view recreation, so page and history
     * survive.
     */
    private WebView webView;
    /** True while the current view reuses the WebView of an earlier one, page and history included. */
    private boolean webViewKept;
    /**
     * Parent of the WebView for the current view; set in onCreateView and cleared in
     * onDestroyView.
     */
    private ViewGroup loadingContainer;
    /**
     * Starting URL from the lap_linkurl argument. loadLink and reload always load this value, and
     * its host counts as internal in handleUrl.
     */
    private String linkUrl;
    /**
     * Shown only when linkUrl is blank.
     */
    private String html;
    /**
     * When true, loads are POST requests carrying DeviceInfo post data instead of plain GETs.
     */
    private boolean includeClient;
    /**
     * Enables the logout, service and relaunch URL checks in handleUrl; false unless the
     * lap_url_override_sys_cmd argument sets it.
     */
    private boolean handleSysCommands;
    /**
     * Receiver for MEDIA_REQUEST_COMPLETED broadcasts, non-null between onAttach and onDetach.
     */
    private BroadcastAction.ActionReceiver mediaListener;
    /**
     * Pending single-file callback, answered by a file_chooser media result and then cleared.
     */
    private ValueCallback<Uri> fileCallback;
    /**
     * Pending callback from onShowFileChooser. It is answered once by a select_content media
     * result and cleared, so a later broadcast cannot answer it again.
     */
    private ValueCallback<Uri[]> filesCallback;
    /**
     * Geolocation prompt waiting for the runtime permission result, held with its origin between
     * requestPermissions and onRequestPermissionsResult.
     */
    GeolocationPermissions.Callback geoCallback;
    String geoOrigin;

    public enum LaunchCommand {TEL, MAILTO, APP_HTTP, APPNAV_HTTP, APPABC_HTTP, EXTERNAL, SCAN_BARCODE,
        IMAGE_UPLOAD, FILE_CHOOSER, SELECT_CONTENT, LOGOUT, SERVICE, RELAUNCH, SHOW_BATTERY_SETTINGS
    }

    /**
     * Implemented by the host activity, which receives each dispatched command with an optional
     * URL, an optional name and this fragment's parent.
     */
    public interface CommandHandler {
        void onLink(LaunchCommand command, String linkUrl, String name,
                    Fragment parent);
    }

    /**
     * Implemented by a parent fragment or activity that wants page titles.
     */
    public interface TitleHandler {
        void onTitleChanged(String title);
    }

    /**
     * Null when the fragment is detached or the activity does not implement CommandHandler;
     * dispatching then drops the command without notice.
     */
    private CommandHandler getCommandHandler() {
        FragmentActivity activity = getActivity();
        return (activity instanceof CommandHandler ? (CommandHandler) activity : null);
    }

    private boolean isLinkHost(String host) {
        // When RemoteApi yields no host for linkUrl, no request host matches.
        String linkHost = RemoteApi.getHost(linkUrl);
        if (linkHost == null)
            return false;
        return linkHost.equals(host);
    }

    private void loadLink() {
        Context context = getContext();
        // Without a context the fragment is detached, and no load starts.
        if (context == null)
            return;

        if (includeClient)
            webView.postUrl(linkUrl, DeviceInfo.getPostData(context));
        else
            webView.loadUrl(linkUrl);
    }

    private void dispatchAction(LaunchCommand command, String linkUrl) {
        dispatchActionWithExtra(command, linkUrl, null);
    }

    private void dispatchActionWithExtra(LaunchCommand command, String linkUrl, String name) {
        CommandHandler host = getCommandHandler();
        if (host != null)
            host.onLink(command, linkUrl, name, getParentFragment());
    }

    /**
     * Routes MEDIA_REQUEST_COMPLETED broadcasts by their type extra, either to the pending WebView
     * callback or, for barcode scans, to a POST in the WebView.
     */
    private void handleMediaResult(Intent intent) {
        if (intent == null)
            return;

        FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        String type = intent.getStringExtra("type");
        boolean success = intent.getBooleanExtra("success", false);

        switch (type) {
            case "file_chooser":
                // A pending callback is answered once and cleared. Without one, a toast reports
                // the result that had nowhere to go.
                if (success) {
                    if (fileCallback != null) {
                        Uri uri = intent.getParcelableExtra("uri");
                        fileCallback.onReceiveValue(uri);
                        fileCallback = null;
                    }
                    else AlertDialogs.showLongToast(activity, "MEDIA REQUEST FAILED: " + type);
                }
                else {
                    if (fileCallback != null) {
                        // Answering null tells the WebView the choice was cancelled, so the page
                        // can open the chooser again.
                        fileCallback.onReceiveValue(null);
                        fileCallback = null;
                    }
                    else AlertDialogs.showLongToast(activity, "MEDIA REQUEST ABORT: " + type);
                }
                break;

            case "select_content":
                if (success) {
                    if (filesCallback != null) {
                        Uri uri = intent.getParcelableExtra("uri");

                        // A single returned uri is wrapped in a one-element array. A success
                        // without a uri answers null, the same as a cancel.
                        Uri[] uris = null;
                        if (uri != null)
                            uris = new Uri[]{uri};

                        filesCallback.onReceiveValue(uris);
                        filesCallback = null;
                    }
                    else AlertDialogs.showLongToast(activity, "MEDIA REQUEST FAILED: " + type);
                }
                else {
                    if (filesCallback != null) {
                        filesCallback.onReceiveValue(null);
                        filesCallback = null;
                    }
                    else AlertDialogs.showLongToast(activity, "MEDIA REQUEST ABORT: " + type);
                }
                break;

            case "scan_barcode":
                if (success) {
                    // If the scanner already uploaded the result there is nothing left to do; a
                    // failed scan also does nothing.
                    boolean uploaded = intent.getBooleanExtra("uploaded", false);
                    if (!uploaded) {
                        // Ergebniss per POST Request schicken
                        String postString = intent.getStringExtra("post_string");
                        String postUrl = intent.getStringExtra("upload_url");
                        if (postString != null && postUrl != null) {
                            // The post string is sent as UTF-8 bytes to upload_url inside this
                            // WebView, so the server's response replaces the current page.
                            byte[] postData = postString.getBytes(StandardCharsets.UTF_8);
                            webView.postUrl(postUrl, postData);
                        }
                        else AlertDialogs.showShortToast(activity, "Der Vorgang konnte nicht abgeschlossen werden.");
                    }
                }
                break;
        }
    }

    /**
     * Grants at once when the app already holds fine location; otherwise it parks the prompt and
     * asks the user.
     */
    private void requestLocationPermission(String origin, GeolocationPermissions.Callback callback) {
        Context context = getContext();
        // When the fragment is detached, this returns without answering the callback.
        if (context == null)
            return;

        // Invoking with retain true lets the WebView remember the grant for this origin.
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            callback.invoke(origin, true, true);
        else {
            geoCallback = callback;
            geoOrigin = origin;
            // The rationale toast shows only when the system says one is due, and the request
            // follows either way.
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(context, Strings.locationPermissionRationale, Toast.LENGTH_LONG).show();
            }
            // Request code 88 must match the check in onRequestPermissionsResult.
            requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                    88);
        }
    }

    /**
     * Sets up a newly inflated WebView with script, geolocation, storage, wide viewport and cache
     * settings. A chrome client feeds progress, titles, permission prompts and file choosers into
     * this fragment. A BaseWebViewClient drives the progress state from its hooks and routes
     * navigation through handleUrl.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCachePath(getContext().getCacheDir().getAbsolutePath());
        webSettings.setAppCacheEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress from 0 to 100 goes to ProgressFragment's percent display.
                setPercent(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                onTitleReceived(title);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                requestLocationPermission(origin, callback);
            }

            @SuppressLint("NewApi")
            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return startFileChooser(filePathCallback, fileChooserParams);
            }

            @Override
            @SuppressWarnings("unused")
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                // The custom view is reported hidden right away, so the WebView leaves custom-view
                // mode as soon as it enters it.
                if (callback != null) {
                    callback.onCustomViewHidden();
                }
            }

            @SuppressWarnings("unused")
            public void onHideCustomView() {
                super.onHideCustomView();
            }

        });

        webView.setWebViewClient(new BaseWebViewClient() {
            @Override
            protected void onLoadingChanged(final boolean loading, final boolean specialPage) {
                // Callbacks can arrive after detach, and then the state change is dropped.
                // Otherwise it is posted to the UI thread before it touches views.
                Activity activity = getActivity();
                if (activity == null)
                    return;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showState(loading, specialPage);
                    }
                });
            }

            @Override
            protected void onErrorMessage(int messageId, final String url) {
                Activity activity = getActivity();
                if (activity == null)
                    return;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String message = getContext().getString(messageId);

                        // Internal builds add the failing URL to the toast.
                        if (BaseApplication.isInternalBuild()) {
                            // add URL for debugging
                            message = message + " (" + url + ")";
                        }

                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // super reports loading finished before the onPageLoaded hook runs.
                super.onPageFinished(view, url);
                onPageLoaded(url);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String requestUrl) {
                // True means handleUrl took over the request and the WebView stays on the current
                // page; false lets the WebView load it.
                return handleUrl(requestUrl);
            }
        });
    }

    /**
     * startet den Dateiauswahldialog, um die mit <input type="file"..> beauftragte Anforderung zur Dateiauswahl zu erfüllen
     * @param filePathCallback Achtung: muss asynchron von .onReceiveValue() beantwortet werden!
     * @param fileChooserParams Optionen und Wünsche des Webservers
     */
    @SuppressLint("NewApi")
    private boolean startFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Stored for handleMediaResult, which answers it when a select_content result arrives.
        filesCallback = filePathCallback;

        dispatchActionWithExtra(LaunchCommand.SELECT_CONTENT, null, null);

        // True tells the WebView the chooser is handled here and the callback will be answered
        // later.
        return true;
    }

    @Override
    protected boolean onBackPressed() {
        // Back first walks the WebView history, and only when there is none does the default
        // handling run.
        if (webView != null && webView.canGoBack()) {
            goBack();
            return true;
        }
        else
            return super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 88) {
            // Only exactly one granted entry counts as a grant. An empty result, as when the
            // request is interrupted, counts as denied.
            boolean claimed = grantResults.length == 1 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED;

            // Retain is false, so the WebView does not remember this answer for the origin.
            if (geoCallback != null)
                geoCallback.invoke(geoOrigin, claimed, false);

            // Cleared so that a later result cannot answer the same prompt twice.
            geoCallback = null;
            geoOrigin = null;
        }
        else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // Reloading goes back to linkUrl through loadLink, not to the page the user navigated to,
        // and re-POSTs device data when includeClient is set.
        reload();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When restoring state, or when the view comes back with the kept WebView, that WebView
        // already holds its page, so the link is not loaded again.
        if ((savedInstanceState != null && isAdded()) || webViewKept)
            return;

        // runOnUiThread runs the block at once when called on the UI thread, so loading starts
        // within this call.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A blank URL shows the html, if any, and the idle state instead of loading.
                if (linkUrl == null || linkUrl.trim().length() == 0) {
                    // Navigator.loadContent installs its own WebViewClient. From then on,
                    // handleUrl and the progress hooks no longer apply to this WebView, and links
                    // reach the activity through the HostProvider.
                    if (html != null)
                        Navigator.loadContent(webView, html, null, new Navigator.HostProvider() {
                            @Override
                            protected Activity getActivity() {
                                return CommandLauncher.this.getActivity();
                            }

                            @Override
                            protected Fragment getFragment() {
                                return getParentFragment();
                            }
                        });
                    // Nothing loads through the progress-reporting client here, so the idle state
                    // is set directly.
                    showState(false, false);
                }
                else
                    loadLink();
            }
        });
    }

    /**
     * Null before the first onCreateView.
     */
    protected WebView getWebView() {
        return webView;
    }

    /**
     * Posted to the UI thread. It does nothing before a WebView exists and needs an attached
     * activity.
     */
    public void goBack() {
        if (webView != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.goBack();
                }
            });
        }
    }

    protected void onPageLoaded(String url) {
    }

    /**
     * A parent that is both a TitleHandler and a BaseFragment receives the title both ways. The
     * activity is told as well when it implements TitleHandler.
     */
    protected void onTitleReceived(String title) {
        Fragment parent = getParentFragment();
        if (parent instanceof TitleHandler)
            ((TitleHandler) parent).onTitleChanged(title);

        if (parent instanceof BaseFragment)
            ((BaseFragment) parent).setTitle(title);

        FragmentActivity activity = getActivity();
        if (activity instanceof TitleHandler)
            ((TitleHandler) activity).onTitleChanged(title);
    }

    /**
     * Checks run in order and the first match wins. Every branch that dispatches returns true, so
     * the WebView does not load that URL itself. Only the final branch can return false: when the
     * host is RemoteApi's default host, the link's own host, or internal to the content catalog.
     */
    protected boolean handleUrl(String requestUrl) {
        if (requestUrl.startsWith("tel:") || requestUrl.startsWith("callto:")) {
            dispatchAction(LaunchCommand.TEL, requestUrl);
        }
        else if (requestUrl.startsWith("mailto:")) {
            dispatchAction(LaunchCommand.MAILTO, requestUrl);
        }
        else if (requestUrl.startsWith("app-http")) {
            requestUrl = requestUrl.replace("app-http", "http");
            dispatchAction(LaunchCommand.APP_HTTP, requestUrl);
        }
        else if (requestUrl.startsWith("appnav-http")) {
            requestUrl = requestUrl.replace("appnav-http", "http");
            dispatchAction(LaunchCommand.APPNAV_HTTP, requestUrl);
        }
        else if (requestUrl.startsWith("appabc-http")) {
            requestUrl = requestUrl.replace("appabc-http", "http");
            dispatchAction(LaunchCommand.APPABC_HTTP, requestUrl);
        }
        else if (requestUrl.startsWith("image-upload://")) {
            // The prefix is stripped and the rest is URL-decoded before dispatch. A decoding
            // failure is logged, and the URL is still consumed with true.
            requestUrl = requestUrl.replace("image-upload://", "");
            try {
                requestUrl = URLDecoder.decode(requestUrl, "UTF-8");
                dispatchAction(LaunchCommand.IMAGE_UPLOAD, requestUrl);
            } catch (UnsupportedEncodingException e) {
                Logger.logThrowable(e);
            }
        }
        else if (requestUrl.startsWith("scan-barcode://")) {
            requestUrl = requestUrl.replace("scan-barcode://", "");
            try {
                requestUrl = URLDecoder.decode(requestUrl, "UTF-8");
                dispatchAction(LaunchCommand.SCAN_BARCODE, requestUrl);
            } catch (UnsupportedEncodingException e) {
                Logger.logThrowable(e);
            }
        }
        else if (requestUrl.endsWith(".pdf")) {
            // Any URL ending in .pdf opens externally, even on an internal host, because this
            // check comes before the host tests.
            dispatchAction(LaunchCommand.EXTERNAL, requestUrl);
        }
        else if (handleSysCommands && requestUrl.startsWith(ServerUrls.getUrl(ServerUrls.UrlType.LOGOUT_URL))) {
            // These three server URLs count as commands only when handleSysCommands is set;
            // otherwise they fall through to the host checks.
            dispatchAction(LaunchCommand.LOGOUT, null);
        }
        else if (handleSysCommands && requestUrl.startsWith(ServerUrls.getUrl(ServerUrls.UrlType.SERVICE_URL))) {
            dispatchAction(LaunchCommand.SERVICE, null);
        }
        else if (handleSysCommands && requestUrl.startsWith(ServerUrls.getUrl(ServerUrls.UrlType.RELAUNCH_URL))) {
            dispatchAction(LaunchCommand.RELAUNCH, null);
        }
        else if (requestUrl.startsWith(ServerUrls.getUrl(ServerUrls.UrlType.SHOW_BATTERY_SETTINGS))) {
            // Unlike the commands above, battery settings are recognised without
            // handleSysCommands.
            dispatchAction(LaunchCommand.SHOW_BATTERY_SETTINGS, null);
        }
        else {
            String host = RemoteApi.getHost(requestUrl);
            // The default host and the link's own host keep the request inside this WebView.
            if (RemoteApi.isDefaultHost(host) || isLinkHost(host))
                return false;

            Context context = getContext();
            ContentCatalog catalog = BaseApplication.from(context).getComponent().getDataset();

            // The catalog is asked about both the full URL and the bare host.
            if (catalog.isInternalUrl(requestUrl) || catalog.isInternalUrl(host))
                return false;

            // Anything left goes to the activity to be opened outside the WebView.
            dispatchAction(LaunchCommand.EXTERNAL, requestUrl);
        }

        return true;
    }

    public void reload() {
        if (webView != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadLink();
                }
            });
        }
    }

    /**
     * Supplies includeClient when the arguments omit lap_include_client. Without any arguments it
     * is not consulted, and includeClient stays false.
     */
    protected boolean defaultIncludeClient() {
        return false;
    }

    @Override
    public int getOrder() {
        return 1000;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Guards against registering twice; onDetach clears the field, so the next attach
        // registers again.
        if (mediaListener == null) {
            mediaListener = BroadcastAction.MEDIA_REQUEST_COMPLETED.registerReceiver(context, new BroadcastAction.ActionReceiver() {
                @Override
                public void onIntent(Intent intent) {
                    handleMediaResult(intent);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments all four fields keep their defaults, so nothing loads and the idle
        // state shows.
        if (getArguments() != null) {
            linkUrl = getArguments().getString("lap_linkurl", null);
            html = getArguments().getString("lap_html", null);
            includeClient = getArguments().getBoolean("lap_include_client", defaultIncludeClient());
            handleSysCommands = getArguments().getBoolean("lap_url_override_sys_cmd", false);
        }
    }

    @SuppressLint({"InflateParams", "SetJavaScriptEnabled"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The superclass view must contain a view with Ids.loadingContainer.
        loadingContainer = view.findViewById(Ids.loadingContainer);
        // The container gets a fresh id, so a later lookup of Ids.loadingContainer in this
        // hierarchy no longer finds it.
        loadingContainer.setId(ViewUtils.newViewId("loading_container"));

        // Computed before the null check. It is true only when a WebView survives from an earlier
        // view, which makes onViewCreated skip loading.
        webViewKept = webView != null;
        // A kept WebView is not configured again; its loading state is shown according to
        // isLoadingEnabled.
        if (webView == null) {
            // Inflated without a parent. Only the WebView is taken from the layout, and it is
            // added to loadingContainer below.
            webView = inflater.inflate(Layouts.webViewLayout, null).findViewById(Ids.webView);

            configureWebView(webView);

            WebSettings webSettings = webView.getSettings();
            // Pinch zoom works without the on-screen zoom buttons.
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
        }
        else showState(isLoadingEnabled(), false);

        // The WebView must have no parent here, which is why onDestroyView removes it from the old
        // container.
        loadingContainer.addView(webView);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detached so the kept WebView can join the next view's container; the WebView itself
        // stays in its field.
        loadingContainer.removeView(webView);
        loadingContainer = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Releases the receiver registered in onAttach. Clearing the field lets the next onAttach
        // register a new one.
        BroadcastAction.unregisterReceiver(getContext(), mediaListener);
        mediaListener = null;
    }
}
