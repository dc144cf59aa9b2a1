/*
 * Checks Util's grouped numbers, clocks, durations and template filling on fixed inputs, with no
 * window or host.
 */
package app.battle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Util's texts (no window): numbers grouped by threes, clocks, durations in their two largest
 * units, and templates with a '#' (or %s/%d) for the value.
 */
public class UtilTest {

    @Test
    public void formatsNumbersAndTimes() {
        assertEquals("1.234.567", Util.formatNumber(1234567));
        assertEquals("-1.000", Util.formatNumber(-1000));
        assertEquals("999", Util.formatNumber(999));
        assertEquals("1:02:05", Util.formatClock(3725));
        assertEquals("1:05", Util.formatClock(65));
        // A negative clock clamps to 0:00.
        assertEquals("0:00", Util.formatClock(-5));
        // 90061 seconds are 1 day, 1 hour, 1 minute and 1 second; only the two largest units are
        // kept.
        assertEquals("1 day 1 hour", Util.formatDuration(90061));
        // 3600 is exactly one hour, and the zero minutes are left out.
        assertEquals("1 hour", Util.formatDuration(3660 - 60));
        assertEquals("0 second", Util.formatDuration(0));
        // This long value is read as milliseconds: 125000 gives 2 minutes 5 seconds, where the int
        // form above is read as seconds.
        assertEquals("2 minute 5 second", Util.formatDuration(125000L));
        assertEquals("01:01", Util.toText(3661));
    }

    @Test
    public void fillsTemplates() {
        assertEquals("Level 5 reached", Util.format("Level # reached", "5"));
        assertEquals("Cost: 10 gold", Util.format("Cost: %d gold", "10"));
        // A null template yields the value alone; one with no '#' or %s/%d gets the value
        // appended.
        assertEquals("Wolf", Util.format(null, "Wolf"));
        assertEquals("Name: Wolf", Util.format("Name: ", "Wolf"));
    }
}
