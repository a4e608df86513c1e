/*
 * Turns WebView page callbacks into two hooks, onLoadingChanged and onErrorMessage, which have no
 * body here and are overridden by the client in CommandLauncher. Page start reports loading, page
 * finish reports done, and load failures go through onLoadError. The legacy error callback sends
 * every error there, while the newer error and HTTP-error callbacks first drop failures outside
 * the main frame. SSL errors are logged and then left to the default handling.
 */
package app.webview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.resources2.Strings;
import app.support.Logger;

import java.net.HttpURLConnection;

class BaseWebViewClient extends WebViewClient {

    /**
     * Always false, so a finished page is reported with the special-page flag clear; only
     * onLoadError sets that flag.
     */
    private boolean isSpecialPage(String requestUrl) {
        return false;
    }

    /**
     * Receives true on page start and false on page finish or on a load error.
     */
    protected void onLoadingChanged(boolean loading, boolean specialPage) {
    }

    /**
     * Receives a string resource id and the failing URL.
     */
    protected void onErrorMessage(int messageId, String url) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        onLoadingChanged(false, isSpecialPage(url));
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        onLoadingChanged(true, false);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        // The legacy callback covers every frame, and each error goes to onLoadError with the
        // WebView error code in place of a status.
        super.onReceivedError(view, errorCode, description, failingUrl);
        onLoadError(view, failingUrl, errorCode);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedError(WebView view, WebResourceRequest request,
                                WebResourceError error) {
        // Not passed to super, which would report a main-frame error a second time through the
        // variant above; a failing sub-resource leaves the page as it is.
        if (!request.isForMainFrame())
            return;
        onLoadError(view, request.getUrl().toString(), error.getErrorCode());
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                    WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // A failing sub-resource, such as a missing favicon, leaves the page as it is.
        if (!request.isForMainFrame())
            return;
        onLoadError(view, request.getUrl().toString(), errorResponse.getStatusCode());
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Logger.logWarning("SSL error: (" + error.getUrl() + ")");
        // After logging, the default WebViewClient handling decides the request, and that handling
        // cancels it.
        super.onReceivedSslError(view, handler, error);
    }

    /**
     * A 503 status is ignored, so the page stays as it is and no message appears. Any other code,
     * for example a 404 from onReceivedHttpError, reports loading finished with the special-page
     * flag set, logs URL and code, and asks for the URL-error message.
     */
    private void onLoadError(WebView view, String url, int statusCode) {
        if (statusCode == HttpURLConnection.HTTP_UNAVAILABLE)
            return;

        onLoadingChanged(false, true);
        Logger.logInfo("URL error: " + url + "(" + statusCode + ")");
        onErrorMessage(Strings.urlError, url);
    }
}
