/* STAND-IN: the Xiaomi ad SDK's reward-video loader: posts one placeholder video, or the asked-for error. */
package com.xiaomi.ad.mediation.rewardvideoad;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMStandIn;

public class MMAdRewardVideo {
    private final String posId;

    public interface RewardVideoAdListener {
        void onRewardVideoAdLoaded(MMRewardVideoAd ad);

        void onRewardVideoAdLoadError(MMAdError error);
    }

    public MMAdRewardVideo(Context context, String posId) {
        this.posId = posId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, RewardVideoAdListener listener) {
        MMStandIn.answer(posId, listener, l -> l.onRewardVideoAdLoaded(new MMRewardVideoAd(MMStandIn.dspName)),
                RewardVideoAdListener::onRewardVideoAdLoadError);
    }
}
