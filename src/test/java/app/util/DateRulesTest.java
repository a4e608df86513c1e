/*
 * Pins DateUtils parsing and day keys under Europe/Berlin, where on 2025-03-30 the offset changes
 * from +01:00 to +02:00, and restores the default zone afterwards.
 */
package app.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The server's date texts, and the day key (local midnight) on the day the clocks go forward. */
@RunWith(RobolectricTestRunner.class)
public class DateRulesTest {

    @Test
    public void datesParsedAndDaysKeyedAtLocalMidnight() {
        TimeZone saved = TimeZone.getDefault();
        // The default zone is global state; the finally block restores it even when an assertion
        // fails.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            Date noon = DateUtils.parse("2025-03-30T10:00:00Z");
            assertEquals(noon, DateUtils.parse("2025-03-30T12:00:00+02:00"));
            // A time with no offset is read as local time: 12:00 at +02:00 is 10:00Z.
            assertEquals(noon, DateUtils.parse("2025-03-30T12:00:00"));
            long midnight = DateUtils.parse("2025-03-30T00:00:00+01:00").getTime();
            // A date alone gives local midnight, which is still at +01:00 on that day.
            assertEquals(midnight, DateUtils.parse("2025-03-30").getTime());
            assertEquals(midnight, DateUtils.toTimestamp(DateUtils.parse("2025-03-30T23:59:59+02:00")));
            // The day was 23 hours long, so the next day's key is 23 hours after this one, not 24.
            assertEquals(midnight + 23 * 3600000L, DateUtils.toTimestamp(DateUtils.parse("2025-03-31T08:00:00+02:00")));
            assertNull(DateUtils.parse("30.03.2025"));
            // A dotted date and an impossible date both give null, instead of an exception or a
            // rolled-over day.
            assertNull(DateUtils.parse("2025-02-30"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
