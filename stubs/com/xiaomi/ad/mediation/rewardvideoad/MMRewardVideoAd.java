/*
 * STAND-IN: the Xiaomi ad SDK's reward video: showAd lays a placeholder over the activity and posts
 * onAdShown; the "video" plays for VIDEO_MS of looper time, then completes and rewards. A tap on it
 * is a click, a tap on its "关闭" the close.
 */
package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMStandIn;

public class MMRewardVideoAd {
    public static final long VIDEO_MS = 1000;
    private final String dspName;
    private RewardVideoAdInteractionListener listener;
    private View view;

    public interface RewardVideoAdInteractionListener {
        void onAdClicked(MMRewardVideoAd ad);

        void onAdShown(MMRewardVideoAd ad);

        void onAdVideoComplete(MMRewardVideoAd ad);

        void onAdClosed(MMRewardVideoAd ad);

        void onAdError(MMRewardVideoAd ad, com.xiaomi.ad.mediation.MMAdError error);

        void onAdVideoSkipped(MMRewardVideoAd ad);

        void onAdReward(MMRewardVideoAd ad, MMAdReward reward);
    }

    MMRewardVideoAd(String dspName) {
        this.dspName = dspName;
    }

    public String getDspName() {
        return dspName;
    }

    public void setInteractionListener(RewardVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        view = MMStandIn.adView(activity, "Mimo reward video", new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClicked(MMRewardVideoAd.this);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                MMStandIn.remove(view);
                view = null;
                if (listener != null) {
                    listener.onAdClosed(MMRewardVideoAd.this);
                }
            }
        });
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        MMStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShown(MMRewardVideoAd.this);
                }
            }
        });
        MMStandIn.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null && view != null) {
                    listener.onAdVideoComplete(MMRewardVideoAd.this);
                    listener.onAdReward(MMRewardVideoAd.this, new MMAdReward());
                }
            }
        }, VIDEO_MS);
    }
}
