/*
 * Handles the privacy pages' extra action by writing one log line naming the activity.
 */
package com.weltaria.common.helper;

import android.app.Activity;

import com.weltaria.common.utils.LogUtil;

/** Actions of the privacy pages beyond their own buttons. */
public class ActivityHelper {

    /** The pages' extra action (code 999): no page sends it yet, so it is only logged. */
    public static void onExtraAction(Activity activity) {
        // String concatenation logs a null activity as "null".
        LogUtil.log("ActivityHelper", "extra action on " + activity);
    }
}
