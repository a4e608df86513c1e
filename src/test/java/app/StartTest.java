package app;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.start.Home;
import app.start.Launch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends StandInTest {

    @Test
    public void launchGoesHomeWhenLoggedInWithData() throws Exception {
        loadData();
        ActivityController<Launch> launch = Robolectric.buildActivity(Launch.class).setup();
        waitFor(() -> shadowOf(launch.get()).peekNextStartedActivity() != null);
        Intent home = shadowOf(launch.get()).getNextStartedActivity();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        Robolectric.buildActivity(Home.class, home).setup();
    }
}
