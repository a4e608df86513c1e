/*
 * Drives the login dialog that Launch shows by calling the WebView client's callbacks directly. A
 * failed sub-resource leaves the page alone, while a failed page shows the error view and exactly
 * one toast. Retry loads the login URL once more. A wrong password keeps the dialog, and the
 * success redirect starts Home and finishes Launch.
 */
package app.ui.login;

import android.view.View;
import android.webkit.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.resources2.Ids;
import app.resources2.Strings;
import app.start.Home;
import app.start.Launch;
import app.support.ServerUrls;
import app.webview.WebTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends WebTest {

    @Test
    public void loginFormGoesOnWithGoodUserStaysWithWrongPasswordRetriesAfterError() throws Exception {
        loadData();
        // Cookies are removed before Launch is built; the dialog is then polled for by its tag.
        CookieManager.getInstance().removeAllCookies(null);
        Launch launch = Robolectric.buildActivity(Launch.class).setup().get();
        waitFor(() -> launch.getSupportFragmentManager().findFragmentByTag("lap_login_dialog") != null);
        LoginDialogFragment dialog = (LoginDialogFragment) launch.getSupportFragmentManager().findFragmentByTag("lap_login_dialog");
        WebView web = webView(dialog.requireView());
        String loginUrl = ServerUrls.getUrl(ServerUrls.UrlType.LOGIN_URL);
        assertEquals(loginUrl, shadowOf(web).getLastLoadedUrl());

        // a missing favicon leaves the page; a failed page shows the error, once, and retry loads it again
        View error = dialog.requireView().findViewById(Ids.error);
        // A 404 for the favicon must not show the error view.
        client(web).onReceivedHttpError(web, request(server.url("favicon.ico"), false),
                new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        assertFalse(error.isShown());
        client(web).onReceivedError(web, request(loginUrl, true), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        });
        assertTrue(error.isShown());
        // The page error raises exactly one toast, carrying the URL error text.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(launch.getString(Strings.urlError), ShadowToast.getTextOfLatestToast());
        // The load counter is read first, so the retry must add exactly one load of the login URL.
        int loads = RecordingWebView.loads;
        dialog.requireView().findViewById(Ids.retry_button).performClick();
        assertEquals(loads + 1, RecordingWebView.loads);
        assertEquals(loginUrl, shadowOf(web).getLastLoadedUrl());

        // a wrong password: the stand-in answers with the form again and the dialog stays
        assertTrue(load(web, loginUrl, "username=muster&password=falsch".getBytes()).contains("awk_err"));
        assertTrue(dialog.getDialog().isShowing());
        assertNull(shadowOf(launch).getNextStartedActivity());

        // the right one: the redirect to success/ ends the dialog and the app goes home
        String location = logIn("muster", "geheim");
        // logIn returns the redirect location. The client must report it as handled, returning
        // true, which ends the dialog.
        assertTrue(client(web).shouldOverrideUrlLoading(web, location));
        // The wait peeks without taking the intent, so getNextStartedActivity can still read it.
        waitFor(() -> shadowOf(launch).peekNextStartedActivity() != null);
        assertEquals(Home.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }
}
