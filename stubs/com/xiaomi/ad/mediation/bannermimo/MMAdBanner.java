/* STAND-IN: the Xiaomi ad SDK's banner loader: posts one placeholder banner, or the asked-for error. */
package com.xiaomi.ad.mediation.bannermimo;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMStandIn;

import java.util.Collections;
import java.util.List;

public class MMAdBanner {
    private final Context context;
    private final String posId;

    public interface BannerAdListener {
        void onBannerAdLoadError(MMAdError error);

        void onBannerAdLoaded(List<MMBannerAd> list);
    }

    public MMAdBanner(Context context, String posId) {
        this.context = context;
        this.posId = posId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, BannerAdListener listener) {
        MMStandIn.answer(posId, listener, l -> l.onBannerAdLoaded(Collections.singletonList(new MMBannerAd(context, config, MMStandIn.dspName))),
                BannerAdListener::onBannerAdLoadError);
    }
}
