/*
 * Runs the reminder jobs on DataSet's pickups and checks what they leave in the system services:
 * stored reminders, the next alarm, shown notifications and pending jobs. Expectations come from
 * DataSet.pickups for today in the system zone. Each reminder is looked up by a key built from the
 * pickup uuid and its first notification time. Tests that need pickups call loadData() before
 * running a job.
 */
package app.reminder;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import app.R;
import app.StandInTest;
import app.base.BaseApplication;
import app.config.Notifications;
import app.model.pickup.Pickup;
import app.reminder.core.ReminderEntry;
import app.reminder.core.ReminderJobs;
import app.reminder.core.ReminderJobs.JobTrigger;
import app.start.Alarm;
import app.start.DeepLink;
import app.stubs.server.DataSet;
import app.ui.lap2.LapDetailFragment;
import app.ui.lap2.SimpleScreenFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test reads what runJob leaves behind through Robolectric's shadows of AlarmManager,
 * NotificationManager and JobScheduler.
 */
public class ReminderJobTest extends StandInTest {

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    private ReminderEntry reminder(DataSet.Pickup pickup) {
        // Only the first notification time of the pickup goes into the key.
        return ReminderJobs.findReminder(ReminderEntry.buildKey(pickup.uuid, millis(pickup.notifications.get(0))), app);
    }

    private static long millis(ZonedDateTime time) {
        return time.toInstant().toEpochMilli();
    }

    private static DataSet.Pickup pickup(String uuidPrefix, int days) {
        // The uuid is the prefix followed by the target day in ISO form with the dashes removed,
        // eight digits year, month, day.
        String uuid = uuidPrefix + LocalDate.now().plusDays(days).toString().replace("-", "");
        for (DataSet.Pickup p : DataSet.pickups(LocalDate.now(), ZoneId.systemDefault())) {
            if (p.uuid.equals(uuid)) return p;
        }
        // The assertion message names the uuid that was not found.
        throw new AssertionError(uuid);
    }

    @Test
    public void jobAfterLoadSyncsNotificationDatesAndSetsNextAlarm() throws Exception {
        loadData();
        // Read before the job runs; the expected next alarm and the uptime boundary both start
        // from it.
        long now = System.currentTimeMillis();
        runJob(JobTrigger.APPLICATION_LAUNCH);

        Set<String> expected = new TreeSet<>(), stored = new TreeSet<>();
        long next = Long.MAX_VALUE;
        for (DataSet.Pickup p : DataSet.pickups(LocalDate.now(), ZoneId.systemDefault())) {
            for (ZonedDateTime n : p.notifications) {
                expected.add(ReminderEntry.buildKey(p.uuid, millis(n)));
                // Only notification times more than five minutes (300000 ms) after now count as
                // the next reminder.
                if (millis(n) > now + 300000L) next = Math.min(next, millis(n));
            }
        }
        // Entries are compared through getUuid(), so each stored entry's uuid equals its built
        // key.
        for (ReminderEntry e : ReminderJobs.loadAllReminders(app)) stored.add(e.getUuid());
        assertEquals(expected, stored);

        // the earliest reminder still to come, or the next 4-h uptime boundary when that is sooner
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // Boot time is now minus elapsedRealtime; adding four hours gives the boundary. For an
        // uptime of one hour, it falls three hours after now.
        long boundary = now - SystemClock.elapsedRealtime() + 4 * 3600000L;
        // Allows five seconds for time passing between now and the job's scheduling.
        assertTrue(Math.abs(Math.min(next, boundary) - alarm.triggerAtTime) < 5000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(Alarm.class.getName(), fired.getComponent().getClassName());
        assertEquals(app.getPackageName() + ".alarm", fired.getAction());
    }

    @Test
    public void alarmShowsDueReminderMarksItDeliveredAndSetsNextAlarm() throws Exception {
        runJob(JobTrigger.APPLICATION_LAUNCH); // the start before any data: only the 4-h alarm
        loadData();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // Firing only posts the broadcast; idling the main looper delivers it.
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        long now = System.currentTimeMillis();
        runJob(JobTrigger.ALARM);

        // today's Restmüll at l1: reminded yesterday 18:00, more than 6 h ago, so shown as late
        ReminderEntry due = reminder(pickup("l1-rest-", 0));
        assertEquals("ALRM", due.getDeliveredBy());
        assertTrue(due.getDeliveredAt() >= now && !due.isIgnored());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(nm).getNotification(due.getId());
        assertEquals("Abfuhrkalender Erinnerung", shown.extras.getString(Notification.EXTRA_TITLE));
        // The text uses the German full weekday and the date after the category.
        assertEquals("Verspätet: Restmüll - " + DateTimeFormatter.ofPattern("EEEE, dd.MM.yyyy", Locale.GERMAN)
                .format(LocalDate.now()), shown.extras.getString(Notification.EXTRA_TEXT));
        // The reminder channel plays the app's chimes sound resource.
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.chimes),
                nm.getNotificationChannel(shown.getChannelId()).getSound());
        // a silent notification after it gets a channel without sound
        Notifications.showSimple(app, 1, "Stumm", "Stumm", true);
        assertNull(nm.getNotificationChannel(shadowOf(nm).getNotification(1).getChannelId()).getSound());

        // Biotonne at l1 six days ago: reminded more than 48 h ago, marked but not shown
        ReminderEntry expired = reminder(pickup("l1-bio-", -6));
        // Delivered but ignored: it has a delivery time yet counts as ignored, and no notification
        // exists for it.
        assertTrue(expired.getDeliveredAt() > 0 && expired.isIgnored());
        assertNull(shadowOf(nm).getNotification(expired.getId()));

        // After delivery, the next alarm lies in the future.
        assertTrue(alarms().peekNextScheduledAlarm().triggerAtTime > now);
    }

    @Test
    public void tappingReminderOpensPickupDetail() throws Exception {
        loadData();
        runJob(JobTrigger.APPLICATION_LAUNCH);
        DataSet.Pickup pickup = pickup("l1-rest-", 0);
        // The launch job alone already showed this reminder, since its time has passed.
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(reminder(pickup).getId());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(DeepLink.class.getName(), tap.getComponent().getClassName());

        // it finishes in onCreate, so the system takes it no further
        DeepLink link = Robolectric.buildActivity(DeepLink.class, tap).create().get();
        Intent detail = shadowOf(link).getNextStartedActivity();
        assertEquals(SimpleScreenFragment.class.getName(), detail.getComponent().getClassName());
        assertEquals(LapDetailFragment.class, detail.getSerializableExtra("lap_fragment"));
        assertEquals("Restmüll", detail.getStringExtra("lap_title"));
        // the detail screen looks its pickup up by this key
        Pickup shownPickup = (Pickup) BaseApplication.from(app).getComponent().findItem(detail.getStringExtra("lap_detail_key_key"));
        assertEquals(pickup.uuid, shownPickup.getUuid());
        assertTrue(link.isFinishing());
    }

    @Test
    public void bootAndTimeChangeScheduleTheirJobs() {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // Both time actions map to the trigger code "TIME".
        String[][] cases = {{Intent.ACTION_BOOT_COMPLETED, "BOOT"}, {Intent.ACTION_TIME_CHANGED, "TIME"},
                {Intent.ACTION_TIMEZONE_CHANGED, "TIME"}};
        for (String[] c : cases) {
            // Cleared before each broadcast, so pendingJob finds only the job that broadcast
            // scheduled.
            scheduler.cancelAll();
            app.sendBroadcast(new Intent(c[0]));
            shadowOf(Looper.getMainLooper()).idle();
            JobTrigger trigger = JobTrigger.fromCode(c[1]);
            JobInfo job = pendingJob(trigger);
            // The job's "type" extra carries the trigger code; the action is the failure message.
            assertEquals(c[0], c[1], job.getExtras().getString("type"));
            assertEquals(app.start.Jobs.class.getName(), job.getService().getClassName());
        }
        // a shutdown is only logged
        scheduler.cancelAll();
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle();
        // No job is pending after the shutdown broadcast.
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }

    @Test
    public void clearJobWipesRemindersAndCancelsAlarm() throws Exception {
        loadData();
        runJob(JobTrigger.APPLICATION_LAUNCH);
        assertFalse(ReminderJobs.loadAllReminders(app).isEmpty());
        // The clear job is scheduled and then run. It must empty the stored reminders and leave no
        // alarm set.
        ReminderJobs.scheduleJob(app, JobTrigger.CLEAR_DATASOURCE);
        runJob(JobTrigger.CLEAR_DATASOURCE);
        assertTrue(ReminderJobs.loadAllReminders(app).isEmpty());
        assertNull(alarms().peekNextScheduledAlarm());
    }
}
