/*
 * Declares the five events a listener-style adapter reports: ListenerAdPlatform calls the first
 * four after it tells the rotation, and the subclasses call the close.
 */
package ad.mimo.listener;

import ad.mimo.nativeinters.AdPlatformBase;

/** An adapter's events, told to the controller that owns it. */
public interface AdListener {
    void onReceiveAdSuccess(AdPlatformBase adapter);

    void onReceiveAdFailed(AdPlatformBase adapter, String error);

    void onShowAd(AdPlatformBase adapter);

    void onClickAd(AdPlatformBase adapter);

    void onCloseAd(AdPlatformBase adapter);
}
