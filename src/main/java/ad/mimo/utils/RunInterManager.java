/*
 * Holds one eagerly built instance. closeRunInter wraps the callback in a Runnable and hands it to
 * runOnUiThread, which runs it at once when already on that thread; with a null activity it runs
 * on the caller's thread.
 */
package ad.mimo.utils;

import android.app.Activity;

/** Ends the interstitial running over an activity: its close is called back on the activity's UI thread. */
public class RunInterManager {
    private static final RunInterManager instance = new RunInterManager();

    public interface CloseCallback {
        void onAdsClose();
    }

    public static RunInterManager getInstance() {
        return instance;
    }

    public void closeRunInter(Activity act, final CloseCallback callback) {
        Runnable close = new Runnable() {
            @Override
            public void run() {
                callback.onAdsClose();
            }
        };
        if (act != null) {
            act.runOnUiThread(close);
        } else {
            close.run();
        }
    }
}
