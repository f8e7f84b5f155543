/*
 * A base for banners drawn from a feed ad. It keeps per-banner state for the close button delay,
 * clicks and widening of the click area, and it logs with the platform id first. It adds no
 * loading logic; the subclasses make the request and build the view.
 */
package ad.mimo.nativeinters;

import android.content.Context;
import android.view.ViewGroup;

import ad.mimo.config.AdBannerConfig;
import ad.mimo.config.AdPlatConfig;
import ad.mimo.listener.AdBannerCallback;
import ad.mimo.utils.AdLogger;

/** A banner built from a feed ad, as its FeedAdListener sees it. */
public abstract class FeedAdLoader extends BannerAdPlatform {
    /** Seconds after the show before the close button appears. */
    int delay_show_closebutton;
    boolean clicked;
    /** Whether the click area is widened to the whole holder ("focus transfer"). */
    boolean focusTransfer;

    public FeedAdLoader(ViewGroup rootView, Context context, AdBannerConfig adzConfig, AdPlatConfig adPlatConfig, AdBannerCallback callback) {
        super(rootView, context, adzConfig, adPlatConfig, callback);
    }

    void log(String msg) {
        AdLogger.LogDByDebug(adPlatConfig.platId + "------" + getClass().getSimpleName() + " " + msg);
    }
}
