/*
 * Adds the rewarded-video events, which VideoAdPlatform calls; onVideoStarted comes after
 * onShowAd, because a video start is first reported as a show.
 */
package ad.mimo.listener;

import ad.mimo.nativeinters.AdPlatformBase;

/** The rewarded videos' listener: AdListener's events (a close is onCloseAd) and the video's own. */
public interface AdVideoCallback extends AdListener {
    void onVideoStarted(AdPlatformBase adapter);

    void onVideoCompleted(AdPlatformBase adapter);

    void onVideoRewarded(AdPlatformBase adapter, String reward);
}
