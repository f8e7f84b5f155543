/*
 * Records analytics events only as debug lines under the tag "COM-Statistic", printing parameters
 * through the map's own toString, for example "onNewEvent level {id=3}".
 */
package com.weltaria.common.utils;

import java.util.Map;

/** Analytics: each event is written to the log. */
public class StatisticUtils {
    private static final String TAG = "COM-Statistic";

    public static void onEvent(String event, String value) {
        LogUtil.log(TAG, "onEvent " + event + " " + value);
    }

    public static void onNewEvent(String event) {
        LogUtil.log(TAG, "onNewEvent " + event);
    }

    public static void onNewEvent(String event, Map<String, ?> params) {
        LogUtil.log(TAG, "onNewEvent " + event + " " + params);
    }
}
