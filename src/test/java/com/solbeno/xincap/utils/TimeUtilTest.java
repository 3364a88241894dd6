/*
 * Checks TimeUtil's relative-time labels and its date-time parsing. Timestamps are built by at()
 * in the default time zone, which the first test sets to Asia/Shanghai.
 */
package com.solbeno.xincap.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * clear() zeroes seconds and milliseconds, and month is 1-based here but 0-based in Calendar.
     * For example, at(2026, 6, 15, 12, 0) sets June 15 at noon.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void intervalNamesTheLargestUnitAndFallsBackToADate() {
        // setDefault is global to the JVM, so at() and TimeUtil share this zone, and it stays set
        // for tests run later.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        long now = at(2026, 6, 15, 12, 0);
        // Under a minute is still shown as one minute ago.
        assertEquals("1分钟前", TimeUtil.getInterval2(now, now - 59 * 1000L));
        assertEquals("30分钟前", TimeUtil.getInterval2(now, now - 30 * MINUTE));
        // 5 h 10 min is shown in the largest unit, truncated to 5 hours.
        assertEquals("5小时前", TimeUtil.getInterval2(now, now - 5 * HOUR - 10 * MINUTE));
        assertEquals("3天前", TimeUtil.getInterval2(now, now - 3 * DAY));
        // Beyond the day range, a date in the same year shows as month-day, and an earlier year
        // adds a two-digit year. A time in the future shows the full date.
        assertEquals("05-01", TimeUtil.getInterval2(now, at(2026, 5, 1, 8, 0)));
        assertEquals("25-12-31", TimeUtil.getInterval2(now, at(2025, 12, 31, 8, 0)));
        assertEquals("2026-06-15", TimeUtil.getInterval2(now, now + HOUR));
    }

    @Test
    public void msReadsTwentyFourHourTimes() {
        assertEquals(at(2026, 6, 15, 12, 30), TimeUtil.getMs("2026-06-15 12:30:00"));
        // 18:05 must read as evening, which shows the pattern uses the 24-hour clock.
        assertEquals(at(2026, 6, 15, 18, 5), TimeUtil.getMs("2026-06-15 18:05:00"));
    }

}
