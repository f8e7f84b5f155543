package ad.mimo.nativeinters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import ad.mimo.config.AdBannerConfig;
import ad.mimo.config.AdPlatConfig;
import ad.mimo.listener.AdBannerCallback;
import ad.mimo.utils.AdLogger;

/**
 * Base of the banner adapters: a banner shows itself in rootView once loaded, and stays loaded
 * until it is closed or fails.
 */
public abstract class BannerAdPlatform extends AdPlatformBase {
    protected ViewGroup rootView;
    protected AdBannerCallback coreListener;
    private boolean loaded;

    public BannerAdPlatform(ViewGroup rootView, Context context, AdBannerConfig adzConfig, AdPlatConfig adPlatConfig, AdBannerCallback callback) {
        this.rootView = rootView;
        this.ctx = context;
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
        this.coreListener = callback;
    }

    public abstract boolean startRequestAd();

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
        loaded = false;
        coreListener = null;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    /** A banner's request timeout is its fail time. */
    @Override
    public int getReqOutTime() {
        return getBannerFailTime();
    }

    /** ms a banner may take to load; by default the rotation's request timeout. */
    public int getBannerFailTime() {
        return super.getReqOutTime();
    }

    /** ms after which a shown banner is loaded again. */
    public int getBannerRefreshTime() {
        return 30 * 1000;
    }

    /** ms a banner stays away after the user closed it. */
    public long getBannerCloseTime() {
        return 60 * 1000L;
    }

    /** Hides the zone's own close button; the banner zones here have none. */
    protected void hideCloseBtn() {
    }

    /** Puts the loaded banner view in the container, centred, and reports it shown. */
    protected void addAdView(View view) {
        if (rootView == null || view == null) {
            return;
        }
        rootView.removeAllViews();
        ViewGroup.LayoutParams params;
        if (rootView instanceof RelativeLayout) {
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rl.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params = rl;
        } else {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        }
        rootView.addView(view, params);
        notifyShowAd();
    }

    @Override
    public void notifyRequestAdSuccess() {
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

    public void notifyCloseAd() {
        AdLogger.LogD(getClass().getSimpleName() + " notifyCloseAd");
        loaded = false;
        if (coreListener != null) {
            coreListener.onCloseAd(this);
        }
    }

    @Override
    public void notifyShowAdError(int code, String msg) {
        reportShowAdError(code, msg);
    }
}
