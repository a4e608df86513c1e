package app;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.CookieManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.base.BaseApplication;
import app.config.ConfigManager;
import app.reminder.core.ReminderJobs;
import app.start.Jobs;
import app.stubs.server.StandInServer;
import app.support.ServerUrls;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in server (one per test JVM), with the app
 * pointed at it through ServerUrls.configureHost as a run on this machine does. The stand-in
 * serves TLS with the JDK's own provider, which fails to start where Conscrypt comes first, so
 * both sides use the JDK's.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class StandInTest {

    protected static StandInServer server;
    protected Application app;

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) server = StandInServer.start(0);
    }

    @Before
    public void pointAppAtServer() {
        server.setMaintenance(false);
        app = RuntimeEnvironment.getApplication();
        ServerUrls.configureHost(app, server.host());
    }

    /** Waits for the app's queued background tasks, so that none runs on into the next test. */
    @After
    public void finishBackgroundTasks() {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitFor(() -> done.getCount() == 0);
    }

    /** Plays the web engine on the login page: posts its form and keeps the session cookie. Returns the redirect. */
    protected String logIn(String user, String password) throws IOException {
        String loginUrl = ServerUrls.getUrl(ServerUrls.UrlType.LOGIN_URL);
        OkHttpClient client = new OkHttpClient.Builder().followRedirects(false).build();
        Request request = new Request.Builder().url(loginUrl)
                .post(new FormBody.Builder().add("username", user).add("password", password).build()).build();
        try (Response response = client.newCall(request).execute()) {
            for (String cookie : response.headers("Set-Cookie")) {
                CookieManager.getInstance().setCookie(loginUrl, cookie);
            }
            return response.header("Location");
        }
    }

    /** Logs in and loads config.xml and the data set, as the start and its INIT job do. */
    protected ConfigManager loadData() throws IOException {
        logIn("muster", "geheim");
        ConfigManager configManager = BaseApplication.from(app).getComponent();
        AtomicReference<ConfigManager.FetchResult> fetched = new AtomicReference<>();
        configManager.fetchAsync(app, fetched::set);
        waitFor(() -> fetched.get() != null);
        assertEquals(ConfigManager.FetchResult.SUCCESS, fetched.get());
        configManager.update(app, true, false);
        assertTrue(!configManager.getDataset().isEmpty());
        return configManager;
    }

    /** Runs the pending job of this trigger through the app's job service, as the system would. */
    protected void runJob(ReminderJobs.JobTrigger trigger) {
        JobInfo info = pendingJob(trigger);
        assertNotNull("no pending job " + trigger, info);
        app.getSystemService(JobScheduler.class).cancel(info.getId());
        Jobs jobs = Robolectric.buildService(Jobs.class).create().get();
        assertTrue(jobs.onStartJob(new JobParameters(null, null, info.getId(), info.getExtras(), null, null, 0,
                false, false, false, null, null, null)));
        waitFor(() -> shadowOf(jobs).getIsJobFinished());
        assertFalse(shadowOf(jobs).getIsRescheduleNeeded());
    }

    /** The job of this trigger waiting in the system's scheduler, or null. */
    protected JobInfo pendingJob(ReminderJobs.JobTrigger trigger) {
        return app.getSystemService(JobScheduler.class).getPendingJob(301293814 + trigger.priority);
    }

    /** Runs the main looper until the condition holds (background tasks post back to it). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
