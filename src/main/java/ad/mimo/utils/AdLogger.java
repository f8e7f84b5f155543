/*
 * Sends all ad logs to android.util.Log at debug level under one tag; LogD and LogDByDebug behave
 * the same. String.valueOf turns a null message into "null" rather than failing.
 */
package ad.mimo.utils;

import android.content.Context;
import android.util.Log;

/** The ads' logger: everything goes to android.util.Log under one tag. */
public class AdLogger {
    private static final String TAG = "DBT-AD";
    /** Test mode: a close button is laid over shown interstitials. */
    public static boolean isOpenAdsTest = false;

    public static void LogD(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void LogDByDebug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /** In test mode, whether closes are called back without the test close button. */
    public static boolean autoCallbackClose(Context context) {
        // Returns false whatever the context.
        return false;
    }
}
