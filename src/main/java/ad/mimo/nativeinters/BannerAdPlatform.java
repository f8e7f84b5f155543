/*
 * Adds a host container to the listener adapters. A subclass loads its banner view and hands it to
 * addAdView, which replaces what the container held and reports the show. notifyCloseAd marks the
 * banner unloaded and tells only the core listener. The request timer uses getBannerFailTime, so a
 * subclass can give banners their own load limit.
 */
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
public abstract class BannerAdPlatform extends ListenerAdPlatform<AdBannerCallback> {
    protected ViewGroup rootView;

    public BannerAdPlatform(ViewGroup rootView, Context context, AdBannerConfig adzConfig, AdPlatConfig adPlatConfig, AdBannerCallback callback) {
        super(context, adzConfig, adPlatConfig, callback);
        this.rootView = rootView;
    }

    /** A banner's request timeout is its fail time. */
    @Override
    public int getReqOutTime() {
        // Goes through getBannerFailTime, whose default calls super, so a subclass that overrides
        // only getBannerFailTime changes the timer without recursion.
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
        // Every child is removed first, so the container holds only the newest banner.
        rootView.removeAllViews();
        ViewGroup.LayoutParams params;
        // LayoutParams follow the parent type: a RelativeLayout centres the view by rule, and any
        // other container gets FrameLayout params with horizontal centre gravity.
        if (rootView instanceof RelativeLayout) {
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rl.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params = rl;
        } else {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        }
        rootView.addView(view, params);
        // The show is reported only after addView, so the rotation's ShowCallBack comes once the
        // view is in the container.
        notifyShowAd();
    }

    public void notifyCloseAd() {
        AdLogger.LogD(getClass().getSimpleName() + " notifyCloseAd");
        // A close skips the timer and the rotation: it only clears loaded and reaches the core
        // listener.
        loaded = false;
        if (coreListener != null) {
            coreListener.onCloseAd(this);
        }
    }
}
