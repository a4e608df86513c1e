package app.config;

import android.content.Context;
import android.webkit.CookieManager;

import app.support.Logger;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Fetches URLs with OkHttp. Requests carry the app's User-Agent and the cookies of the WebView
 * CookieManager; cookies the server sets are kept there only when persistCookies is set. The body
 * is read by ContentReader.
 */
public final class HttpFetcher {

    /**
     * Shared by all requests, so they share one connection pool; each request derives a client
     * with its own timeouts and cookie jar.
     */
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();

    private static final ProgressListener NO_PROGRESS = new ProgressListener() {
        @Override
        public void onProgress(int progress) {
        }
    };

    private HttpFetcher() {
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }

    public static final class HttpResponse {

        private final int statusCode;
        private final String content;
        private final String error;

        private HttpResponse(int statusCode, String content, String error) {
            this.statusCode = statusCode;
            this.content = content;
            this.error = error;
        }

        /**
         * The HTTP status, or -1 when no response arrived.
         */
        public int getStatusCode() {
            return statusCode;
        }

        /**
         * The body text of a response below 300; null otherwise.
         */
        public String getContent() {
            return content;
        }

        /**
         * Set only when the body broke the length limit.
         */
        public String getError() {
            return error;
        }
    }

    /**
     * GET with a body limit of maxContentLength bytes; 0 means no limit.
     */
    public static HttpResponse fetchLimited(Context context, String url, Timeout timeout, int maxContentLength) {
        return execute(context, url, null, false, timeout, maxContentLength, NO_PROGRESS);
    }

    public static HttpResponse fetchWithCallback(Context context, String url, boolean persistCookies, Timeout timeout, ProgressListener progressListener) {
        return execute(context, url, null, persistCookies, timeout, 0, progressListener);
    }

    public static HttpResponse fetch(Context context, String url, Timeout timeout) {
        return execute(context, url, null, false, timeout, 0, NO_PROGRESS);
    }

    /**
     * POSTs the parameters as a form.
     */
    public static HttpResponse fetchWithParams(Context context, String url, Map<String, String> params, boolean persistCookies, Timeout timeout) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        return execute(context, url, form.build(), persistCookies, timeout, 0, NO_PROGRESS);
    }

    static OkHttpClient client(Timeout timeout, boolean persistCookies) {
        return BASE_CLIENT.newBuilder()
                .connectTimeout(timeout.connectTimeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeout.readTimeoutMs, TimeUnit.MILLISECONDS)
                .cookieJar(new CookieJarImpl(CookieManager.getInstance(), persistCookies))
                .build();
    }

    static Request.Builder request(Context context, String url) {
        return new Request.Builder()
                .url(url)
                .header("User-Agent", NetworkUtil.getUserAgent(context));
    }

    private static HttpResponse execute(Context context, String url, RequestBody body, boolean persistCookies,
                                        Timeout timeout, int maxContentLength, ProgressListener progressListener) {
        int statusCode = -1;
        try {
            Request.Builder request = request(context, url);
            if (body != null) {
                request.post(body);
            }
            try (Response response = client(timeout, persistCookies).newCall(request.build()).execute()) {
                statusCode = response.code();
                ContentReader.FetchResult result = new ContentReader().fetchContent(response, maxContentLength, progressListener);
                return new HttpResponse(statusCode, result.getContent(), null);
            }
        } catch (ContentReader.ContentLengthException e) {
            Logger.logThrowable(e);
            return new HttpResponse(statusCode, null, e.getMessage());
        } catch (IOException | IllegalArgumentException e) {
            // No response (or a malformed URL), or a status of 300 and above: only the status is
            // kept.
            Logger.logThrowable(e);
            return new HttpResponse(statusCode, null, null);
        }
    }

}
