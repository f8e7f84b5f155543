/*
 * Keeps two launch facts in the SDK's preferences through SharedPreferencesUtil. Both methods are
 * synchronized, so a method's read-then-write is not interleaved with another call to the same
 * method.
 */
package com.weltaria.common.utils;

import android.content.Context;

import java.util.TimeZone;

/** Launch facts kept in the SDK's preferences: the first play time and the days the app was used. */
public class AppLaunchUtil {
    private static final AppLaunchUtil instance = new AppLaunchUtil();

    public static AppLaunchUtil getInstance() {
        return instance;
    }

    /** The time (ms) of the first call, kept from then on. */
    public static synchronized long getFirstPlayTime(Context context) {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        // Stored as a string. A missing value reads as 0, which triggers writing the current time.
        long first = MessageUtils.toLong(prefs.getString(context, "dbt_first_play_time", null), 0);
        if (first == 0) {
            first = System.currentTimeMillis();
            prefs.setString(context, "dbt_first_play_time", String.valueOf(first));
        }
        return first;
    }

    /** The number of days (today included) on which the app was launched. */
    public synchronized int getLaunchDays(Context context) {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        long now = System.currentTimeMillis();
        // Counts days since the epoch in local time: adding the zone offset moves the day boundary
        // to local midnight. For example, at UTC+8, 01:00 local is still the previous UTC day but
        // counts as the new local day.
        int today = (int) ((now + TimeZone.getDefault().getOffset(now)) / 86400000L);
        int days = prefs.getInt(context, "dbt_launch_days", 0);
        // Counts at most once per local day, so many calls on one day return the same number.
        if (prefs.getInt(context, "dbt_last_launch_day", -1) != today) {
            days++;
            prefs.setInt(context, "dbt_launch_days", days);
            prefs.setInt(context, "dbt_last_launch_day", today);
        }
        return days;
    }
}
