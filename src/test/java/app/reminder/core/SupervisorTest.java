package app.reminder.core;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import app.StandInTest;
import app.start.Jobs;
import app.support.EventLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The supervisor trigger runs at most every four hours, counted from the last run it let through. */
public class SupervisorTest extends StandInTest {

    @Test
    public void supervisorSkipsWithinFourHoursOfTheLastAcceptedRun() {
        ReminderRunner runner = new ReminderRunner(Robolectric.buildService(Jobs.class).create().get());
        // at boot and three hours later: both skipped
        runner.onTrigger(ReminderJobs.JobTrigger.SUPERVISOR);
        ShadowSystemClock.advanceBy(Duration.ofHours(3));
        runner.onTrigger(ReminderJobs.JobTrigger.SUPERVISOR);
        assertEquals(0, EventLog.getEventTime(app, EventLog.EventKind.SERVICE_CYCLE_RUN));
        // five hours after boot the cycle runs
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        runner.onTrigger(ReminderJobs.JobTrigger.SUPERVISOR);
        assertTrue(EventLog.getEventTime(app, EventLog.EventKind.SERVICE_CYCLE_RUN) > 0);
    }
}
