/*
 * Lets OkHttp share cookies with an Android WebView CookieManager. Requests read the manager's
 * cookies for the URL, and responses write theirs back only when persistCookies is set.
 */
package app.config;

import android.webkit.CookieManager;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CookieJarImpl implements CookieJar {
    private final CookieManager cookieManager;
    private final boolean persistCookies;

    CookieJarImpl(final CookieManager cookieManager, final boolean persistCookies) {
        this.cookieManager = cookieManager;
        this.persistCookies = persistCookies;
    }

    @Override
    public List<Cookie> loadForRequest(final HttpUrl url) {
        final String urlString = url.toString();
        final String cookieString = cookieManager.getCookie(urlString);
        if (cookieString == null || cookieString.isEmpty()) {
            return Collections.emptyList();
        }

        final String[] cookies = cookieString.split(";");
        final List<Cookie> cookieList = new ArrayList<>(cookies.length);
        for (final String cookie : cookies) {
            // An entry that does not parse as a cookie (no name=value) is left out.
            final Cookie parsed = Cookie.parse(url, cookie);
            if (parsed != null) {
                cookieList.add(parsed);
            }
        }
        return cookieList;
    }

    @Override
    public void saveFromResponse(final HttpUrl url, final List<Cookie> cookies) {
        // With persistCookies false, cookies set by responses are dropped and the jar only reads.
        if (!persistCookies) {
            return;
        }

        final String urlString = url.toString();
        for (Cookie cookie : cookies) {
            // Cookie.toString gives Set-Cookie form, so attributes such as expiry and path reach
            // the manager.
            cookieManager.setCookie(urlString, cookie.toString());
        }
    }
}
