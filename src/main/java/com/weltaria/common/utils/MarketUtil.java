/*
 * Opens an app's details page in a market app and reports whether the activity could be started.
 */
package com.weltaria.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/** Opens the app's page in an app market. */
public class MarketUtil {
    /** market://details?id=appPkg, in marketPkg when given; false when no market could open it. */
    public static boolean openAppMarket(Activity activity, String appPkg, String marketPkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
        // NEW_TASK starts the market in its own task, apart from the calling activity's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(marketPkg)) {
            intent.setPackage(marketPkg);
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            // An ActivityNotFoundException lands here when no installed app, or not the given
            // market, handles the link.
            LogUtil.e("COM-MarketUtil", "openAppMarket: " + e);
            return false;
        }
    }
}
