/* STAND-IN: the Xiaomi ad SDK's full-screen interstitial loader: posts one placeholder ad, or the asked-for error. */
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMStandIn;

public class MMAdFullScreenInterstitial {
    private final String posId;

    public interface FullScreenInterstitialAdListener {
        void onFullScreenInterstitialAdLoadError(MMAdError error);

        void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad);
    }

    public MMAdFullScreenInterstitial(Context context, String posId) {
        this.posId = posId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, FullScreenInterstitialAdListener listener) {
        MMStandIn.answer(posId, listener, l -> l.onFullScreenInterstitialAdLoaded(new MMFullScreenInterstitialAd(MMStandIn.dspName)),
                FullScreenInterstitialAdListener::onFullScreenInterstitialAdLoadError);
    }
}
