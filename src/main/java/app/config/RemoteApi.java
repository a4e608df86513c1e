/*
 * Talks to the server endpoints named in ServerUrls through HttpFetcher and reduces each HTTP
 * status to a small enum. Content downloads share request, which skips the network in test builds
 * and returns ERROR_INTERNET when offline. It also applies a length limit for each endpoint and
 * maps status codes to ResultCode. AuthFlow.checkAuth combines the login, version and
 * session-cookie checks, and AuthFlow.logout judges requestLogout's raw status.
 */
package app.config;

import android.content.Context;

import app.base.BaseApplication;
import app.support.DeviceInfo;
import app.support.Logger;
import app.support.ServerUrls;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class RemoteApi {

    enum LoginStatus {
        OK,
        UNREACHABLE,
        MAINTENANCE
    }

    enum VersionStatus {
        OK,
        ERROR_UNREACHABLE,
        UNAUTHENTICATED,
        MAINTENANCE,
        ERROR_UNKNOWN
    }

    enum RegisterStatus {
        OK,
        INVALID,
        UNAUTHENTICATED,
        ERROR_UNREACHABLE,
        ERROR_UNKNOWN
    }

    enum ResultCode {
        OK,
        INVALID_URL,
        ERROR_INTERNET,
        ERROR_UNREACHABLE,
        UNAUTHENTICATED,
        MAINTENANCE,
        ERROR_CONTENTLENGTH,
        ERROR_UNKNOWN
    }

    /**
     * payload is non-null only for OK from a 200 with content, and test builds get OK with a null
     * payload; errorDetail is set only for ERROR_CONTENTLENGTH.
     */
    static class ApiResponse {
        public final ResultCode status;
        public final String payload;
        public final String errorDetail;

        private ApiResponse(final ResultCode status, final String payload) {
            this(status, payload, null);
        }

        private ApiResponse(final ResultCode status, final String payload, final String errorDetail) {
            this.status = status;
            this.payload = payload;
            this.errorDetail = errorDetail;
        }
    }

    private static Timeout defaultTimeout() {
        return DeviceInfo.getTimeout();
    }

    /**
     * A null or malformed url gives null instead of an exception.
     */
    public static String getHost(final String url) {
        if (url == null) {
            return null;
        }
        try {
            return new URL(url).getHost();
        } catch (final java.net.MalformedURLException ignored) {
            return null;
        }
    }

    public static LoginStatus checkLogin(final Context context) {
        // Only 200 counts as OK and 503 as maintenance; every other status, 401 included, reports
        // UNREACHABLE.
        final HttpFetcher.HttpResponse response = HttpFetcher.fetchLimited(context, ServerUrls.getUrl(ServerUrls.UrlType.LOGIN_URL), Timeout.SHORT, 0);
        if (response.getStatusCode() == 200) {
            return LoginStatus.OK;
        }
        return response.getStatusCode() == 503 ? LoginStatus.MAINTENANCE : LoginStatus.UNREACHABLE;
    }

    /**
     * True only when host equals the host of the configured login URL; null never matches.
     */
    public static boolean isDefaultHost(final String host) {
        return host != null && host.equals(getHost(ServerUrls.getUrl(ServerUrls.UrlType.LOGIN_URL)));
    }

    /**
     * Order matters: the test-build shortcut comes before the connectivity check, and a fetcher
     * error outranks the status code. Any fetcher error is reported as ERROR_CONTENTLENGTH with
     * its text.
     */
    private static ApiResponse request(final Context context, final String urlString, final Timeout timeout, final int maxContentLength) {
        if (BaseApplication.isTestBuild()) {
            return new ApiResponse(ResultCode.OK, null);
        }
        if (!NetworkUtil.isOnline(context)) {
            return new ApiResponse(ResultCode.ERROR_INTERNET, null);
        }

        final HttpFetcher.HttpResponse httpResponse = HttpFetcher.fetchLimited(context, urlString, timeout, maxContentLength);
        if (httpResponse.getError() != null) {
            return new ApiResponse(ResultCode.ERROR_CONTENTLENGTH, null, httpResponse.getError());
        }

        final int statusCode = httpResponse.getStatusCode();
        final String content = httpResponse.getContent();
        if (statusCode == 401) {
            return new ApiResponse(ResultCode.UNAUTHENTICATED, null);
        }
        if (statusCode == 404) {
            return new ApiResponse(ResultCode.INVALID_URL, null);
        }
        if (statusCode == 503) {
            return new ApiResponse(ResultCode.MAINTENANCE, null);
        }
        // A 200 without content, or any other status such as 500, ends as ERROR_UNKNOWN.
        if (statusCode == 200 && content != null) {
            return new ApiResponse(ResultCode.OK, content);
        }
        return new ApiResponse(ResultCode.ERROR_UNKNOWN, null);
    }

    /**
     * Progress from the fetcher goes on to callback, which must be non-null. A non-200 status is
     * logged and gives null, while a 200 returns the content as received.
     */
    public static String fetchPage(final Context context, final String url, final ProgressCallback callback) {
        final HttpFetcher.HttpResponse response = HttpFetcher.fetchWithCallback(context, url, false, defaultTimeout(), new HttpFetcher.ProgressListener() {
            @Override
            public void onProgress(final int progress) {
                callback.onProgress(progress);
            }
        });
        final int statusCode = response.getStatusCode();
        if (statusCode == 200) {
            return response.getContent();
        }
        Logger.logWarning("status: " + statusCode);
        return null;
    }

    public interface ProgressCallback {
        void onProgress(int progress);
    }

    public static VersionStatus checkVersion(final Context context) {
        final HttpFetcher.HttpResponse response = HttpFetcher.fetchLimited(context, ServerUrls.getUrl(ServerUrls.UrlType.VERSION_URL), Timeout.SHORT, 0);
        final int statusCode = response.getStatusCode();
        if (statusCode == 200) {
            return VersionStatus.OK;
        }
        if (statusCode == 401) {
            return VersionStatus.UNAUTHENTICATED;
        }
        if (statusCode == 503) {
            return VersionStatus.MAINTENANCE;
        }
        // Statuses 0 and -1 are not HTTP codes, so the result falls back to the stored cookies;
        // any other status, e.g. 500 or 404, gives ERROR_UNREACHABLE.
        return statusCode == 0 || statusCode == -1
                ? checkSessionCookie(context)
                : VersionStatus.ERROR_UNREACHABLE;
    }

    /**
     * Removes the WebView's session cookies first, so only persistent cookies for the version URL
     * count. A remaining cookie gives OK and none gives UNAUTHENTICATED; no other status is
     * returned.
     */
    public static VersionStatus checkSessionCookie(final Context context) {
        final String url = ServerUrls.getUrl(ServerUrls.UrlType.VERSION_URL);
        android.webkit.CookieManager.getInstance().removeSessionCookies(null);
        final String cookie = android.webkit.CookieManager.getInstance().getCookie(url);

        if (cookie == null) {
            return VersionStatus.UNAUTHENTICATED;
        } else {
            return VersionStatus.OK;
        }
    }

    /**
     * The version, config and update fetchers differ only in URL, timeout and length limit: 10000
     * for version, 5000 with the LONG timeout for config, 100000 for update.
     */
    public static ApiResponse fetchVersion(final Context context, final boolean withSession) {
        final String versionUrl = ServerUrls.getUrl(ServerUrls.UrlType.VERSION_URL);
        // The renew parameter is added with "?", which assumes the configured version URL has no
        // query string.
        final String url = withSession ? (versionUrl + "?renew=1") : versionUrl;
        return request(context, url, defaultTimeout(), 10000);
    }

    public static ApiResponse fetchConfig(final Context context) {
        return request(context, ServerUrls.getUrl(ServerUrls.UrlType.CONFIG_URL), Timeout.LONG, 5000);
    }

    public static ApiResponse fetchUpdate(final Context context) {
        return request(context, ServerUrls.getUrl(ServerUrls.UrlType.UPDATE_URL), defaultTimeout(), 100000);
    }

    public static int requestLogout(final Context context) {
        // The status is returned as it came; AuthFlow.logout treats 200 and 401 as success.
        final HttpFetcher.HttpResponse response = HttpFetcher.fetch(context, ServerUrls.getUrl(ServerUrls.UrlType.LOGOUT_URL), defaultTimeout());
        return response.getStatusCode();
    }

    public static RegisterStatus registerFcm(final Context context, final String registration, final boolean revoke) {
        // A null or empty registration fails without contacting the server.
        if (registration == null || registration.length() == 0) {
            return RegisterStatus.ERROR_UNKNOWN;
        }

        // The token is sent as URL-safe Base64 without line breaks, made from its bytes in the
        // platform default charset.
        final String base64Registration = android.util.Base64.encodeToString(registration.getBytes(), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
        final Map<String, String> params = new HashMap<>();
        params.put("fcm", "1");
        params.put("registration", base64Registration);
        params.put("unregister", revoke ? "1" : "0");

        final HttpFetcher.HttpResponse httpResponse = HttpFetcher.fetchWithParams(context, ServerUrls.getUrl(ServerUrls.UrlType.UPDATE_FCM_REGISTRATION_URL), params, false, defaultTimeout());
        final int status = httpResponse.getStatusCode();
        // Only 200, 400 and 401 have their own result; any other status gives ERROR_UNKNOWN, and
        // ERROR_UNREACHABLE is never returned here.
        if (status == 200) {
            return RegisterStatus.OK;
        } else if (status == 400) {
            return RegisterStatus.INVALID;
        } else if (status == 401) {
            return RegisterStatus.UNAUTHENTICATED;
        } else {
            return RegisterStatus.ERROR_UNKNOWN;
        }
    }
}
