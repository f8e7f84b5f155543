/*
 * Accumulates how long the app has been open, in whole seconds, and persists the running total to
 * shared preferences. Construction starts a main-thread loop that ticks every 5 seconds. Each tick
 * measures the time since the previous tick, adds it to the total loaded at start, saves the
 * result and reports the total and the increment to the callback. clearAllData stops the loop for
 * good, since nothing in the class restarts it.
 */
package com.lorlatra.common.anti_addiction.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.Keep;

import com.weltaria.common.utils.MessageUtils;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.common.utils.LogUtil;

@Keep
public class DBTOpenTimeAgent {
    private static final int DTIME = 5;
    public static String SP_KEY_TOTAL_TIME = "dbtOpenTotalTime";
    public static final String TAG = "DBT-OpenTimeAgent";
    private final OpenTimeCallback mCallBack;
    private Handler mHandler;
    private Runnable mRunnable;
    private long openTimeSeconds;
    private long startTime;

    public interface OpenTimeCallback {
        void onOpenTimeSave(Long totalTime, int duration);
    }

    public DBTOpenTimeAgent(OpenTimeCallback mCallBack) {
        this.mCallBack = mCallBack;
        startTimer();
    }

    /**
     * Measures elapsed real time since startTime, rounds it to whole seconds and restarts the
     * interval. A 5.4 s gap gives 5, and the 0.4 s remainder is not carried over. The first tick,
     * posted immediately, gives 0 and is skipped by the caller.
     */
    private int getDu() {
        int round = Math.round(((float) (SystemClock.elapsedRealtime() - this.startTime)) / 1000.0f);
        log("获取时间区间getDu:" + round);
        this.startTime = SystemClock.elapsedRealtime();
        return round;
    }

    private void log(String message) {
        LogUtil.log(TAG, message);
    }

    private void startTimer() {
        log("startTimer");
        String openTimeSp = getOpenTimeSp();
        this.startTime = SystemClock.elapsedRealtime();
        // The stored total is kept as a string, with "0" when nothing is saved, and 0 is passed as
        // the parse fallback.
        this.openTimeSeconds = MessageUtils.toLong(openTimeSp, 0L);
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mRunnable = new Runnable() {
            @Override
            public void run() {
                mHandler.postDelayed(this, 5000);
                int du = getDu();
                if (du > 0) {
                    openTimeSeconds += du;
                    SharedPreferencesUtil.getInstance().setString(SP_KEY_TOTAL_TIME, String.valueOf(openTimeSeconds));
                    log("累计打开时长：" + openTimeSeconds);
                    mCallBack.onOpenTimeSave(openTimeSeconds, du);
                }
            }
        };
        this.mHandler.post(this.mRunnable);
    }

    public void clearAllData() {
        if (!(this.mHandler == null || this.mRunnable == null)) {
            this.mHandler.removeCallbacks(this.mRunnable);
            this.mHandler = null;
            this.mRunnable = null;
        }
    }

    public String getOpenTimeSp() {
        String string = SharedPreferencesUtil.getInstance().getString(SP_KEY_TOTAL_TIME, "0");
        log("getOpenTimeSp:" + string);
        return string;
    }
}
