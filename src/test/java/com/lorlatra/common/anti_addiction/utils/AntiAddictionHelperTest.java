/*
 * Tests `AntiAddictionHelper` against one fixed rules JSON. It covers how each date picks its
 * allowance and play windows, where the window and allowance limits fall, and how the strict-mode
 * clock follows server-time syncs. Each helper is built from a freshly parsed bean, a `DateLookup`
 * over the test application, and a server time in milliseconds that `at()` computes in the local
 * time zone.
 */
package com.lorlatra.common.anti_addiction.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.lorlatra.common.anti_addiction.bean.UnderageLimitControlBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionHelperTest {
    // weekend Sat+Sun 60 min, holidays 120 min, special dates with no rule of their own: the default 90 min
    private static final String RULES = "{\"strictMode\":1,"
            + "\"defaultPeriodControl\":{\"playDuration\":90,\"playArea\":[\"20:00_21:00\"]},"
            + "\"timeControl\":{"
            + "\"weekend\":{\"data\":[6,7],\"periodControl\":{\"playDuration\":60,\"playArea\":[\"20:00_21:00\"]}},"
            + "\"holiday\":{\"data\":[],\"periodControl\":{\"playDuration\":120,\"playArea\":[\"10:00_12:00\",\"20:00_21:00\"]}},"
            + "\"otherDate\":{\"data\":[\"2025-10-15\",\"2025-10-4\"]}}}";

    private final DateLookup lookup = new DateLookup(RuntimeEnvironment.getApplication());

    /**
     * `clear()` zeroes seconds and milliseconds so each time is exact. The month argument is
     * 1-based and shifted to `Calendar`'s 0-based months.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    private static AntiAddictionHelper helper(long serverMs) {
        UnderageLimitControlBean bean = new Gson().fromJson(RULES, UnderageLimitControlBean.class);
        return new AntiAddictionHelper(bean, new DateLookup(RuntimeEnvironment.getApplication()), serverMs);
    }

    @Test
    public void dayRulesWeekendHolidayAndSpecialDates() {
        // Weekdays are numbered from Monday as 1 to Sunday as 7.
        assertEquals("Sunday is 7", "7", DateLookup.getWeekDay("2025-10-19"));
        assertEquals("Monday is 1", "1", DateLookup.getWeekDay("2025-10-13"));
        // Holidays come from `DateLookup`, not from the rules: the holiday list is empty, yet 1
        // October 2025, for which `getDayType` gives -1, gets the holiday allowance.
        assertEquals(-1, lookup.getDayType("2025", "10-1"));
        assertEquals(0, lookup.getDayType("2025", "10-15"));

        // Allowances are returned in seconds: 60 min gives 3600, 120 gives 7200 and 90 gives 5400.
        // A plain weekday has no rule and gets 0.
        assertEquals("plain weekday", 0, helper(at(2025, 10, 14, 20, 30)).getPlayDurationSeconds());
        assertEquals("Saturday", 3600, helper(at(2025, 10, 18, 20, 30)).getPlayDurationSeconds());
        assertEquals("Sunday", 3600, helper(at(2025, 10, 19, 20, 30)).getPlayDurationSeconds());
        assertEquals("holiday on a weekday", 7200, helper(at(2025, 10, 1, 20, 30)).getPlayDurationSeconds());
        // The order of precedence is special date over holiday over weekend. 5 October is a Sunday
        // that is also a holiday and gets 7200. 4 October is a Saturday listed as a special date
        // and gets the default 5400.
        assertEquals("holiday beats weekend", 7200, helper(at(2025, 10, 5, 20, 30)).getPlayDurationSeconds());
        assertEquals("special date, default rule", 5400, helper(at(2025, 10, 15, 20, 30)).getPlayDurationSeconds());
        assertEquals("special date beats holiday", 5400, helper(at(2025, 10, 4, 20, 30)).getPlayDurationSeconds());
    }

    @Test
    public void playAreaAndAllowanceEdges() {
        AntiAddictionHelper saturday = helper(at(2025, 10, 18, 20, 0));
        // The window "20:00_21:00" includes its start and excludes its end, so 20:59 is inside and
        // 21:00 is not.
        assertTrue(saturday.isInPlayArea(20, 0));
        assertTrue(saturday.isInPlayArea(20, 59));
        assertFalse("end is exclusive", saturday.isInPlayArea(21, 0));
        assertFalse(saturday.isInPlayArea(19, 59));
        // The allowance is a strict upper bound: 3599 s used out of 3600 is under it, and 3600 is
        // not.
        assertTrue(saturday.isUnderLimit(3599));
        assertFalse(saturday.isUnderLimit(3600));
        // Holidays have two windows, and 11:00 falls in "10:00_12:00".
        assertTrue(helper(at(2025, 10, 1, 11, 0)).isInPlayArea(11, 0));

        // A weekday with no rule has no window and a zero allowance, so even 0 s used is not under
        // the limit.
        assertFalse("weekday: no window", helper(at(2025, 10, 14, 20, 30)).isPlayAllowedNow());
        assertFalse("weekday: no time", helper(at(2025, 10, 14, 20, 30)).isUnderLimit(0));
    }

    @Test
    public void strictModeTimeMovesWithServerTimeDifferences() {
        AntiAddictionHelper h = helper(at(2025, 10, 18, 20, 30));
        assertTrue(h.hasServerTime());
        assertTrue(h.isPlayAllowedNow());
        // The first sync only records a mark. Later syncs move the helper's clock by the
        // difference, counted in seconds: 3600 later takes 20:30 to 21:30, outside the window.
        h.syncServerTime(1_000_000L);
        assertTrue("the first sync only sets the mark", h.isPlayAllowedNow());
        h.syncServerTime(1_000_000L + 3600);
        assertFalse("an hour later, 21:30", h.isPlayAllowedNow());
    }
}
