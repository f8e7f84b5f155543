/* STAND-IN: the Xiaomi ad SDK's feed-ad loader: posts adCount placeholder feed ads, or the asked-for error. */
package com.xiaomi.ad.mediation.feedad;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMStandIn;

import java.util.ArrayList;
import java.util.List;

public class MMAdFeed {
    private final String posId;

    public interface FeedAdListener {
        void onFeedAdLoadError(MMAdError error);

        void onFeedAdLoaded(List<MMFeedAd> list);
    }

    public MMAdFeed(Context context, String posId) {
        this.posId = posId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, FeedAdListener listener) {
        MMStandIn.answer(posId, listener, l -> {
            List<MMFeedAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, config.adCount); i++) {
                ads.add(new MMFeedAd(posId + "_" + i, MMStandIn.dspName, MMStandIn.feedPatternType));
            }
            l.onFeedAdLoaded(ads);
        }, FeedAdListener::onFeedAdLoadError);
    }
}
