/*
 * Static helpers for the SDK's screens that pass online parameters and events on to their managers
 * and read screen size and install state from the system.
 */
package com.weltaria.common;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.weltaria.common.online.OnlineParamManager;
import com.weltaria.common.utils.LogUtil;
import com.weltaria.common.utils.StatisticUtils;

import java.util.Map;

/** Screen sizes, online parameters and events for the SDK's screens. */
public class BaseActivityHelper {
    /** An online parameter, "" when not set. */
    public static String getOnlineConfigParams(String key) {
        return OnlineParamManager.getParam(key);
    }

    /**
     * The context is not read; this is the same as the one-argument form.
     */
    public static String getOnlineConfigParams(Context context, String key) {
        return getOnlineConfigParams(key);
    }

    public static int getScreenWidth(Context context) {
        // The current display width in pixels, so the value changes with orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** True when the running version is the one first installed (no update since). */
    public static boolean isInstallVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The two times are equal until the app has been updated at least once.
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (Exception e) {
            LogUtil.e("COM-BaseActivityHelper", "isInstallVersion: " + e);
            // If the package info cannot be read, the app is treated as never updated.
            return true;
        }
    }

    public static void onEvent(String event, String value) {
        StatisticUtils.onEvent(event, value);
    }

    public static void onNewEvent(String event) {
        StatisticUtils.onNewEvent(event);
    }

    public static void onNewEvent(String event, Map<String, ?> params, int[] platforms) {
        // Only the event and its params reach StatisticUtils.
        StatisticUtils.onNewEvent(event, params);
    }
}
