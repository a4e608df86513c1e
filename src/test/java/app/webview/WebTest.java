/*
 * Base of the web screen tests, on top of ScreenTest: through @Config it replaces Robolectric's
 * WebView shadow with RecordingWebView, whose static fields the tests read after a screen has
 * posted or loaded. The helpers find views in a window, check and build the next started activity,
 * pick options-menu items and confirm dialogs. load() plays the engine: it fetches the page with
 * OkHttp and the WebView's cookies, then calls the client's started and finished callbacks and the
 * chrome client's title callback in that order.
 */
package app.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.*;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.annotation.*;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.ui.ScreenTest;
import okhttp3.*;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Drives the screens as a user does and plays the web engine: Robolectric's WebView loads nothing, and this one keeps
 * the last POST (which it drops) and counts loads. */
@Config(shadows = WebTest.RecordingWebView.class)
public abstract class WebTest extends ScreenTest {

    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static, so they hold the last post and the load count of any WebView in the process, not
         * of one view.
         */
        public static String posted;
        public static byte[] body;
        public static int loads;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            posted = url;
            body = data;
        }

        @Implementation
        protected void loadUrl(String url) {
            // Counts first, then delegates, so the shadow still records the last loaded URL that
            // the tests read through getLastLoadedUrl.
            loads++;
            super.loadUrl(url);
        }
    }

    /**
     * The unchecked cast holds because the predicate keeps only instances of type; the overload
     * gathers the matches into the given list.
     */
    protected static <T extends View> List<T> views(View view, Class<T> type) {
        return (List<T>) (List<?>) views(view, type::isInstance, new ArrayList<>());
    }

    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Fails unless the started intent names exactly the expected class, then builds and sets up
     * that activity from the same intent.
     */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Builds a fresh menu, lets the activity fill it and selects every item whose title matches; a
     * title that matches nothing selects nothing and does not fail.
     */
    protected static void selectMenu(Activity activity, String title) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++)
            if (title.equals(menu.getItem(i).getTitle().toString())) activity.onOptionsItemSelected(menu.getItem(i));
    }

    /**
     * Waits until a WebView exists under the root and returns the first one found.
     */
    protected static WebView webView(View root) {
        waitFor(() -> !views(root, WebView.class).isEmpty());
        return views(root, WebView.class).get(0);
    }

    protected static WebViewClient client(WebView view) {
        return shadowOf(view).getWebViewClient();
    }

    /**
     * A request with fixed answers: GET, not a redirect, no gesture and null headers; only the URL
     * and the main-frame flag vary.
     */
    protected static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /** Fetches (or posts) the page with the WebView's cookies and reports it loaded, with its title. */
    protected static String load(WebView view, String url, byte[] post) throws Exception {
        Request.Builder request = new Request.Builder().url(url);
        String cookie = CookieManager.getInstance().getCookie(url);
        // Sends the WebView's cookies so the server sees the session of the logged-in user.
        if (cookie != null) request.header("Cookie", cookie);
        if (post != null) request.post(RequestBody.create(post, MediaType.get("application/x-www-form-urlencoded")));
        String page;
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            page = response.body().string();
        }
        // Started before finished, as the engine reports them; screens that hide their loading
        // indicator on finish depend on this.
        client(view).onPageStarted(view, url, null);
        client(view).onPageFinished(view, url);
        // The dot matches no line break, so the title must sit on one line; the first match is
        // used, e.g. "<title>Service</title>" gives "Service".
        Matcher title = Pattern.compile("<title>(.*)</title>").matcher(page);
        if (title.find()) shadowOf(view).getWebChromeClient().onReceivedTitle(view, title.group(1));
        return page;
    }

    /** The texts of the rows of the screen's lists (laid out at full length); clicks the row showing click. */
    protected static String rows(View root, String click) {
        StringBuilder texts = new StringBuilder();
        for (RecyclerView list : views(root, RecyclerView.class)) {
            // Lays each list out at an exact 1000 by 50000 pixels so the RecyclerView binds all
            // rows up to that height, not only those a screen would show.
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 50000);
            for (int i = 0; i < list.getChildCount(); i++)
                for (TextView text : views(list.getChildAt(i), TextView.class)) {
                    texts.append(text.getText()).append('\n');
                    // On the first text equal to click the whole row is clicked and only the texts
                    // read so far are returned; a null click reads every list, and a missing row
                    // fails with all the texts.
                    if (text.getText().toString().equals(click)) {
                        list.getChildAt(i).performClick();
                        idle();
                        return texts.toString();
                    }
                }
        }
        if (click != null) throw new AssertionError("no row " + click + " in\n" + texts);
        return texts.toString();
    }

    /**
     * Fills the first text field of the latest dialog when input is given, then presses button1,
     * the positive button, and idles.
     */
    protected static void answer(String input) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (input != null) views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(input);
        dialog.findViewById(android.R.id.button1).performClick();
        idle();
    }
}
