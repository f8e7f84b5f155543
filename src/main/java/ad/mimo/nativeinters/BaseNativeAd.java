/*
 * Base for native ad platforms: it keeps the listener passed in, runs each request under a timer,
 * and turns platform events into reports and listener calls. handle() clears the success flag,
 * starts the timer and asks the subclass's startRequestAd() to begin. The subclass later calls
 * notifyRequestAdSuccess(list) or notifyRequestAdFail(); either one stops the timer, unless
 * isTimeOut is already set, in which case the late result is dropped. Clicks and shows are
 * reported and forwarded the same way. finish() lets the subclass release its cache and then drops
 * the listener.
 */
package ad.mimo.nativeinters;

import android.content.Context;

import java.util.List;

import ad.mimo.config.AdPlatConfig;
import ad.mimo.config.AdzConfig;
import ad.mimo.listener.AdCoreListener;
import ad.mimo.utils.AdLogger;

public abstract class BaseNativeAd extends AdPlatformBase {


    protected AdCoreListener coreListener;
    private boolean requestSucceeded;

    public BaseNativeAd(Context context, AdzConfig adzConfig, AdPlatConfig adPlatConfig, AdCoreListener nativeListener) {
        super();

        ctx = context;
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;

        coreListener = nativeListener;
    }

    @Override
    public void finish() {
        onFinishClearCache();
        // Cleared after the subclass cleanup, so a later click or show is still logged and
        // reported but reaches no listener.
        coreListener = null;
    }

    @Override
    public boolean handle(int adNum) {
        // Cleared first so isLoaded() reads false for the whole new request, even if an earlier
        // request succeeded.
        requestSucceeded = false;
        startTimer();

        if (startRequestAd(adNum)) {
            // Only cache requests are reported when they start; the success path below likewise
            // splits cache reports from waterfall reports.
            if (isCacheRequest()) {
                reportRequestAd();
            }
            return true;
        }

        // startRequestAd() declined, so the timer started above is stopped again and nothing is
        // reported.
        stopTimer();
        return false;
    }

    @Override
    public void notifyClickAd() {
        AdLogger.LogD(getClass().getSimpleName() + " notifyClickAd");

        reportClickAd();

        if (coreListener != null) {
            coreListener.onClickNativeAd(this);
        }
    }

    @Override
    public void notifyRequestAdFail(String msg) {
        if (isTimeOut) {
            return;
        }

        AdLogger.LogD(getClass().getSimpleName() + " notifyNativeRequestAdFail:" + msg);

        stopTimer();

        reportRequestAdFail(msg);

        if (coreListener != null) {
            coreListener.onReceiveNativeAdFailed(this, msg);
        }
    }

    /**
     * Native results come with a binder list, so they go through the overload below; this
     * no-argument form does nothing.
     */
    @Override
    public void notifyRequestAdSuccess() {

    }

    public void notifyRequestAdSuccess(List<NativeAdBinder> binderList) {
        if (isTimeOut) {
            return;
        }

        AdLogger.LogD(getClass().getSimpleName() + " notifyNativeRequestAdSuccess");

        // Set before the listener is called, so isLoaded() already reads true inside
        // onReceiveNativeAdSuccess.
        requestSucceeded = true;
        stopTimer();

        if (isCacheRequest()) {
            reportRequestAdScucess();
        } else {
            reportWaterFallSuccess();
        }

        if (coreListener != null) {
            coreListener.onReceiveNativeAdSuccess(this, binderList);
        }
    }

    @Override
    public void notifyShowAd() {
        // A show without a host is reported with a null host.
        notifyShowAd(null);
    }

    @Override
    public void notifyShowAdError(int code, String msg) {
        reportShowAdError(code, msg);
    }

    public void notifyShowAd(String host) {
        AdLogger.LogD(getClass().getSimpleName() + " notifyShowAd");

        reportShowAd(host);

        if (coreListener != null) {
            coreListener.onShowNativeAd(this);
        }
    }

    /** Loaded once its ads were handed on. */
    @Override
    public boolean isLoaded() {
        return requestSucceeded;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    abstract public boolean startRequestAd(int adNum);

    abstract public void onFinishClearCache();
}
