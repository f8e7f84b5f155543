/*
 * Collects small helpers: dp and px conversion by screen density, screen width and package name
 * passed on to other helpers, and config lookups.
 */
package com.weltaria.common.utils;

import android.content.Context;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.RemoteConfig;
import com.weltaria.common.UserApp;

/** Sizes, the app package and the channel's market app. */
public class CommonUtil {
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest value for positive inputs. For example,
        // 10 dp at density 2.75 is 27.5, which gives 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return BaseActivityHelper.getScreenWidth(context);
    }

    public static String getAppPkgName(Context context) {
        return UserApp.getAppPkgName(context);
    }

    /** The package of the channel's app market (constant config "ChannelApp"), "" when none. */
    public static String getChannelApp() {
        return RemoteConfig.getString("ChannelApp", "");
    }

    /** A plausible IMEI: 14 to 17 digits, not all zeros. */
    public static boolean checkIMEI(String imei) {
        // Example: a 15-digit number passes, while fifteen zeros or 13 digits fail.
        return imei != null && imei.matches("\\d{14,17}") && !imei.matches("0+");
    }
}
