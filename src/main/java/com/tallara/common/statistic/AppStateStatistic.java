/*
 * Writes app foreground and background events to the log under a fixed tag.
 */
package com.tallara.common.statistic;

import android.content.Context;

import com.weltaria.common.utils.LogUtil;

/** App front/back events; analytics write each event to the log. */
public class AppStateStatistic {
    /**
     * The COM- prefix matches the tag RemoteConfig and BaseActivityHelper use for their errors.
     */
    private static final String TAG = "COM-AppStateStatistic";

    public static void onAppForeground(Context context) {
        LogUtil.log(TAG, "app_foreground");
    }

    public static void onAppBackground(Context context) {
        LogUtil.log(TAG, "app_background");
    }
}
