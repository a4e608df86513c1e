/*
 * Checks two rules of the event store against Robolectric's application context. One rule is that
 * the service-run table is trimmed to a size limit on save. The other is that an event's meta
 * survives an update that changes only its time. Each test writes through the store's static
 * methods and reads the values back.
 */
package app.support;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The event log's rules: the service-run table keeps the newest entries up to its limit, and an event's meta stays until replaced. */
@RunWith(RobolectricTestRunner.class)
public class EventLogTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void serviceRunsKeepTheNewestUpToTheLimit() {
        for (int i = 1; i <= 5; i++) {
            // Times 1 to 5 are saved with a limit of 3, and the last entry has no meta. Only times
            // 5, 4 and 3 should remain, with the newest first.
            EventDatabase.saveEntry(context, EventDatabase.LogType.SERVICE_RUN, i, i == 5 ? null : "run " + i, 3);
        }
        List<EventDatabase.Entry> entries = EventDatabase.loadEntries(context, EventDatabase.LogType.SERVICE_RUN);
        assertEquals(3, entries.size());
        assertEquals(5, entries.get(0).time);
        // The null meta of time 5 reads back as "?".
        assertEquals("?", entries.get(0).meta);
        // Index 2 holds the oldest entry that was kept, time 3; times 1 and 2 were dropped.
        assertEquals("run 3", entries.get(2).meta);
    }

    @Test
    public void eventMetaStaysUntilReplaced() {
        EventLog.EventKind kind = EventLog.EventKind.AUTO_MAINTENANCE_TASK_COMPLETED;
        assertEquals(0, EventLog.getEventTime(context, kind));
        EventLog.storeEvent(context, kind, 1000, "erste");
        // Only the time changes here, so the meta from the earlier storeEvent must remain.
        EventLog.recordEventTime(context, kind, 2000);
        assertEquals(2000, EventLog.getEventTime(context, kind));
        assertEquals("erste", EventLog.getEventMeta(context, kind));
        // An empty meta is stored as given and does not count as absent, so it replaces "erste".
        EventLog.storeEvent(context, kind, 3000, "");
        assertEquals("", EventLog.getEventMeta(context, kind));
    }
}
