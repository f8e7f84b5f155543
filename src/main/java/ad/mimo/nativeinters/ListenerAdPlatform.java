/*
 * Runs the request cycle for adapters that report to one listener. handle starts the timer, then
 * calls startRequestAd. The notify methods stop the timer, set loaded, tell the rotation through
 * the base reports, and then tell the core listener. finish clears the cache and drops the core
 * listener, so later events reach only the rotation.
 */
package ad.mimo.nativeinters;

import android.content.Context;

import ad.mimo.config.AdPlatConfig;
import ad.mimo.config.AdzBaseConfig;
import ad.mimo.listener.AdListener;
import ad.mimo.utils.AdLogger;

/**
 * Base of the banner and rewarded-video adapters: a request runs under the timer, and each event is
 * reported to the rotation, then handed to the core listener. A late answer after a timeout is dropped.
 */
public abstract class ListenerAdPlatform<L extends AdListener> extends AdPlatformBase {
    protected L coreListener;
    /** Whether the last request succeeded and the ad has not closed since. */
    boolean loaded;

    /**
     * Package-private, so only adapters in this package can extend this class.
     */
    ListenerAdPlatform(Context context, AdzBaseConfig adzConfig, AdPlatConfig adPlatConfig, L callback) {
        this.ctx = context;
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
        this.coreListener = callback;
    }

    public abstract boolean startRequestAd();

    public abstract void onFinishClearCache();

    @Override
    public boolean handle(int value) {
        // The timer starts before the request, so an SDK that answers inside startRequestAd is
        // already timed. When the start fails, the timer is cancelled and nothing is reported.
        startTimer();
        if (startRequestAd()) {
            reportRequestAd();
            return true;
        }
        stopTimer();
        return false;
    }

    @Override
    public void finish() {
        // The subclass cache is cleared first, then the core listener is dropped; the rotation
        // listener stays set.
        onFinishClearCache();
        loaded = false;
        coreListener = null;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void notifyRequestAdSuccess() {
        // A result after a timeout is ignored whole: the rotation already got ReqCallBack(false),
        // and loaded is left as it was.
        if (isTimeOut) {
            return;
        }
        AdLogger.LogD(getClass().getSimpleName() + " notifyRequestAdSuccess");
        stopTimer();
        loaded = true;
        reportRequestAdScucess();
        if (coreListener != null) {
            coreListener.onReceiveAdSuccess(this);
        }
    }

    @Override
    public void notifyRequestAdFail(String msg) {
        if (isTimeOut) {
            return;
        }
        AdLogger.LogD(getClass().getSimpleName() + " notifyRequestAdFail:" + msg);
        stopTimer();
        loaded = false;
        reportRequestAdFail(msg);
        if (coreListener != null) {
            coreListener.onReceiveAdFailed(this, msg);
        }
    }

    @Override
    public void notifyShowAd() {
        AdLogger.LogD(getClass().getSimpleName() + " notifyShowAd");
        // Shows are not gated by isTimeOut, and they are reported with no sid.
        reportShowAd(null);
        if (coreListener != null) {
            coreListener.onShowAd(this);
        }
    }

    @Override
    public void notifyClickAd() {
        AdLogger.LogD(getClass().getSimpleName() + " notifyClickAd");
        reportClickAd();
        if (coreListener != null) {
            coreListener.onClickAd(this);
        }
    }

    @Override
    public void notifyShowAdError(int code, String msg) {
        // Only logs; neither the rotation nor the core listener hears of show errors.
        reportShowAdError(code, msg);
    }
}
