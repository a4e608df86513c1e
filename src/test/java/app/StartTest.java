package app;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import app.reminder.core.ReminderJobs.JobTrigger;
import app.resources2.Ids;
import app.start.Home;
import app.start.Launch;
import app.ui.login.LoginDialogFragment;
import app.webview.WebTest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start example: the launcher fetches config.xml from the stand-in and shows the login page; the host's part
 * (the web engine) posts the stand-in's form and reports the redirect to success/; the data-init job runs and the
 * home screen opens. Prints what the home screen shows.
 */
public class StartTest extends WebTest {

    @Test
    public void startLogsInLoadsTheDataAndOpensTheHomeMenu() throws Exception {
        Launch launch = Robolectric.buildActivity(Launch.class).setup().get();
        waitFor(() -> launch.getSupportFragmentManager().findFragmentByTag("lap_login_dialog") != null);
        LoginDialogFragment dialog = (LoginDialogFragment) launch.getSupportFragmentManager().findFragmentByTag("lap_login_dialog");
        WebView web = webView(dialog.requireView());
        assertTrue(client(web).shouldOverrideUrlLoading(web, logIn("muster", "geheim")));

        waitFor(() -> pendingJob(JobTrigger.INIT_DATASOURCE) != null);
        runJob(JobTrigger.INIT_DATASOURCE);
        waitFor(() -> shadowOf(launch).peekNextStartedActivity() != null);
        Home home = next(launch, Home.class);

        List<String> menu = new ArrayList<>();
        waitFor(() -> {
            menu.clear();
            for (TextView text : views(root(home), TextView.class)) {
                if (text.getId() == Ids.itemTitle) menu.add(text.getText().toString());
            }
            return !menu.isEmpty();
        });
        System.out.println("Startbildschirm \"" + home.getSupportActionBar().getTitle() + "\": " + String.join(", ", menu));
        assertTrue(menu.contains("Abfuhrtermine"));
    }
}
