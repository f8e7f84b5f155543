package ad.mimo.nativeinters;

import android.content.Context;

import ad.mimo.config.AdPlatConfig;
import ad.mimo.config.VideoAdzConfig;
import ad.mimo.listener.AdVideoCallback;
import ad.mimo.utils.AdLogger;

/** Base of the rewarded-video adapters: load, then startShowAd plays; the video's start is its show. */
public abstract class VideoAdPlatform extends AdPlatformBase {
    protected AdVideoCallback coreListener;

    public VideoAdPlatform(Context context, VideoAdzConfig adzConfig, AdPlatConfig adPlatConfig, AdVideoCallback callback) {
        this.ctx = context;
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
        this.coreListener = callback;
    }

    public abstract boolean startRequestAd();

    @Override
    public abstract void startShowAd();

    @Override
    public abstract boolean isLoaded();

    public abstract void onFinishClearCache();

    @Override
    public boolean handle(int value) {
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
        onFinishClearCache();
        coreListener = null;
    }

    @Override
    public void notifyRequestAdSuccess() {
        if (isTimeOut) {
            return;
        }
        AdLogger.LogD(getClass().getSimpleName() + " notifyRequestAdSuccess");
        stopTimer();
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
        reportRequestAdFail(msg);
        if (coreListener != null) {
            coreListener.onReceiveAdFailed(this, msg);
        }
    }

    @Override
    public void notifyShowAd() {
        AdLogger.LogD(getClass().getSimpleName() + " notifyShowAd");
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
        reportShowAdError(code, msg);
    }

    public void notifyVideoStarted() {
        notifyShowAd();
        if (coreListener != null) {
            coreListener.onVideoStarted(this);
        }
    }

    public void notifyVideoCompleted() {
        AdLogger.LogD(getClass().getSimpleName() + " notifyVideoCompleted");
        if (coreListener != null) {
            coreListener.onVideoCompleted(this);
        }
    }

    public void notifyVideoRewarded(String reward) {
        AdLogger.LogD(getClass().getSimpleName() + " notifyVideoRewarded " + reward);
        if (coreListener != null) {
            coreListener.onVideoRewarded(this, reward);
        }
    }

    public void notifyCloseVideoAd() {
        AdLogger.LogD(getClass().getSimpleName() + " notifyCloseVideoAd");
        if (coreListener != null) {
            coreListener.onCloseAd(this);
        }
    }
}
