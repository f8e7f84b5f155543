/*
 * Gives every adapter its zone and platform settings, a request timeout timer, and the report
 * methods that subclasses call as SDK events arrive. startTimer posts a timeout task on the main
 * looper. If the task runs before stopTimer, reportTimeOutFail marks isTimeOut, fails the request
 * at the rotation and calls the adapter's requestTimeOut. The rotation listener is set through
 * setReaAdListener, and every report checks it for null, so reports made before it is set only
 * log.
 */
package ad.mimo.nativeinters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import ad.mimo.config.AdPlatConfig;
import ad.mimo.config.AdzBaseConfig;
import ad.mimo.utils.AdCountLimiter;
import ad.mimo.utils.AdLogger;

/**
 * The base of every ad adapter: its zone and platform, the request timer, and the report methods.
 * The reports go to the log and drive the rotation's listener: a request success is ReqCallBack(true),
 * a failure ReqCallBack(false), a timeout ReqCallBack(false) then ReqCallBackTimeOut, a show
 * ShowCallBack and a click ClickCallBack.
 */
public abstract class AdPlatformBase {
    /**
     * Values for mState; no method of this class reads or writes mState, so its meaning belongs to
     * the subclasses.
     */
    protected static final int STATE_START = 0;
    protected static final int STATE_REQUEST = 1;
    protected static final int STATE_SUCCESS = 2;
    protected static final int STATE_FAIL = 3;

    protected Context ctx;
    protected AdzBaseConfig adzConfig;
    protected AdPlatConfig adPlatConfig;
    /**
     * Set by reportTimeOutFail and cleared only by startTimer; ListenerAdPlatform drops request
     * results while it is true.
     */
    protected boolean isTimeOut;
    protected int mState;

    /**
     * The timeout in ms set by the rotation; 0 or less means getReqOutTime falls back to the
     * zone's value.
     */
    private int reqOutTime;
    private RotationListener rotationListener;
    /**
     * Bound to the main looper, so the timeout task runs on the main thread whatever thread
     * started the timer.
     */
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private final Runnable timeOutTask = new Runnable() {
        @Override
        public void run() {
            reportTimeOutFail();
        }
    };

    /** The rotation's listener for one request of this adapter. */
    public interface RotationListener {
        void ClickCallBack();

        void ReqCallBack(Boolean isCan);

        void ReqCallBackTimeOut();

        void ShowCallBack();
    }

    /**
     * Starts one request; ListenerAdPlatform returns false when the request could not start.
     */
    public abstract boolean handle(int value);

    public abstract void finish();

    public abstract void requestTimeOut();

    public abstract void notifyRequestAdSuccess();

    public abstract void notifyRequestAdFail(String msg);

    public abstract void notifyShowAd();

    public abstract void notifyClickAd();

    public abstract void notifyShowAdError(int code, String msg);

    public void onResume() {
    }

    public void onPause() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed() {
    }

    public void onShowDelay() {
    }

    public boolean isLoaded() {
        return false;
    }

    public void startShowAd() {
    }

    public void setReaAdListener(RotationListener listener) {
        rotationListener = listener;
    }

    public int getAdPlatId() {
        return adPlatConfig.platId;
    }

    /** 100 × (priority + percent), with the platform id as a tie-breaking fraction. */
    public double getAdPriorityPercent() {
        // Example: priority 1, percent 0.25 and platId 108 give 125.000108. For ids below
        // 1,000,000 the fraction stays under 1, so it only separates platforms whose first term is
        // equal.
        return 100.0 * (adPlatConfig.priority + adPlatConfig.percent) + adPlatConfig.platId / 1000000.0;
    }

    /** Shows counted by the rotation for this platform, over its percent. */
    public Double getShowNumPercent() {
        // Reads today's count under "<adzType>_<platId>_2"; e.g. 6 shows at percent 0.5 give 12.0.
        // A percent of 0 gives Infinity, or NaN when there are no shows.
        double showNum = AdCountLimiter.getInstance().getNumCount(adzConfig.adzType + "_" + adPlatConfig.platId + "_2");
        return showNum / adPlatConfig.percent;
    }

    /** The request timeout in ms: the one the rotation set, else the zone's, else 3 s. */
    public int getReqOutTime() {
        // Example: with no rotation value and a zone reqOutTime of 2.5, the result is 2500. A zone
        // value of 0, or one that truncates to 0 ms, gives 3000.
        if (reqOutTime > 0) {
            return reqOutTime;
        }
        int zone = adzConfig == null ? 0 : (int) (adzConfig.reqOutTime * 1000);
        return zone > 0 ? zone : 3000;
    }

    public void setReqOutTime(int reqOutTime) {
        this.reqOutTime = reqOutTime;
    }

    /** The adapter's own request timeout for the rotation (ms), 0 for none. */
    public int getRotaTimeOut() {
        // Delegates to getCostomSkipOutTime, so a subclass overrides that method to set its own
        // value.
        return getCostomSkipOutTime();
    }

    public int getCostomSkipOutTime() {
        return 0;
    }

    /** True for a normal (cached) request, false for a waterfall one. */
    protected boolean isCacheRequest() {
        return true;
    }

    /** Starts the request timer on the main looper. */
    protected void startTimer() {
        // Clears isTimeOut and cancels any pending task before posting, so a restart never leaves
        // two timers. The delay is read now, so a later setReqOutTime applies only from the next
        // start.
        isTimeOut = false;
        timerHandler.removeCallbacks(timeOutTask);
        timerHandler.postDelayed(timeOutTask, getReqOutTime());
    }

    protected void stopTimer() {
        // Only cancels the task; isTimeOut keeps its value, so after a timeout, late results stay
        // dropped until the next startTimer.
        timerHandler.removeCallbacks(timeOutTask);
    }

    private void log(String msg) {
        // Each line carries the class's simple name and the platform id, or an empty id while
        // adPlatConfig is null.
        AdLogger.LogDByDebug(getClass().getSimpleName() + " " + (adPlatConfig == null ? "" : adPlatConfig.platId) + " " + msg);
    }

    protected void reportRequestAd() {
        log("report request");
    }

    protected void reportRequestAdScucess() {
        log("report request success");
        if (rotationListener != null) {
            rotationListener.ReqCallBack(true);
        }
    }

    /**
     * The rotation is told exactly as for a normal success; only the log line differs.
     */
    protected void reportWaterFallSuccess() {
        log("report waterfall success");
        if (rotationListener != null) {
            rotationListener.ReqCallBack(true);
        }
    }

    protected void reportRequestAdFail(String msg) {
        log("report request fail " + msg);
        if (rotationListener != null) {
            rotationListener.ReqCallBack(false);
        }
    }

    /** The request timed out: results that come later are dropped, and the adapter is told. */
    protected void reportTimeOutFail() {
        // Set first, so a result that arrives during the calls below is already dropped. The
        // rotation hears of the failure, then of the timeout, and the adapter's requestTimeOut
        // runs last.
        isTimeOut = true;
        log("report request timeout");
        if (rotationListener != null) {
            rotationListener.ReqCallBack(false);
            rotationListener.ReqCallBackTimeOut();
        }
        requestTimeOut();
    }

    protected void reportShowAd(String sid) {
        // A null sid is logged as empty.
        log("report show " + (sid == null ? "" : sid));
        if (rotationListener != null) {
            rotationListener.ShowCallBack();
        }
    }

    protected void reportClickAd() {
        log("report click");
        if (rotationListener != null) {
            rotationListener.ClickCallBack();
        }
    }

    /**
     * Only logs; the rotation listener is not told of show errors.
     */
    protected void reportShowAdError(int code, String msg) {
        log("report show error " + code + " " + msg);
    }

    /**
     * Only logs; this and the two SDK reports below never reach the rotation listener.
     */
    protected void reportIntersClose(int seconds) {
        log("report interstitial closed after " + seconds + " s");
    }

    /** A request the SDK made by itself (its own banner rotation). */
    protected void reportRequest() {
        log("report sdk request");
    }

    protected void reportShow() {
        log("report sdk show");
    }
}
