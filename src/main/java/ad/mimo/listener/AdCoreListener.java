/*
 * Declares the callbacks for native ads: a load ends in success, with the binders built for the
 * ads, or in failure with an error text, and after that each show and click is reported per
 * adapter.
 */
package ad.mimo.listener;

import java.util.List;

import ad.mimo.nativeinters.AdPlatformBase;
import ad.mimo.nativeinters.NativeAdBinder;

/** The native ads' listener: the loaded ads come as binders. */
public interface AdCoreListener {
    void onReceiveNativeAdSuccess(AdPlatformBase adapter, List<NativeAdBinder> binders);

    void onReceiveNativeAdFailed(AdPlatformBase adapter, String error);

    void onShowNativeAd(AdPlatformBase adapter);

    void onClickNativeAd(AdPlatformBase adapter);
}
