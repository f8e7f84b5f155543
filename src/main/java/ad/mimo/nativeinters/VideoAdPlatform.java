/*
 * Adapts the listener adapter for rewarded video: each subclass says when its ad is loaded and how
 * to play it, and relays the SDK's video events through the notify methods. A start counts as the
 * show for the rotation and the core listener, and onVideoStarted follows it. Completion, reward
 * and close go only to the core listener, with no rotation report.
 */
package ad.mimo.nativeinters;

import android.content.Context;

import ad.mimo.config.AdPlatConfig;
import ad.mimo.config.VideoAdzConfig;
import ad.mimo.listener.AdVideoCallback;
import ad.mimo.utils.AdLogger;

/** Base of the rewarded-video adapters: load, then startShowAd plays; the video's start is its show. */
public abstract class VideoAdPlatform extends ListenerAdPlatform<AdVideoCallback> {
    public VideoAdPlatform(Context context, VideoAdzConfig adzConfig, AdPlatConfig adPlatConfig, AdVideoCallback callback) {
        super(context, adzConfig, adPlatConfig, callback);
    }

    @Override
    public abstract void startShowAd();

    @Override
    public abstract boolean isLoaded();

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
