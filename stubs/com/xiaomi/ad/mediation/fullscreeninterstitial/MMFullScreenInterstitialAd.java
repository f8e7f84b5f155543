/*
 * STAND-IN: the Xiaomi ad SDK's full-screen interstitial: showAd lays a placeholder over the activity
 * and posts onAdShown; a tap on it is a click, a tap on its "关闭" the close.
 */
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMStandIn;

public class MMFullScreenInterstitialAd {
    private final String dspName;
    private FullScreenInterstitialAdInteractionListener listener;
    private View view;

    public interface FullScreenInterstitialAdInteractionListener {
        void onAdClicked(MMFullScreenInterstitialAd ad);

        void onAdClosed(MMFullScreenInterstitialAd ad);

        void onAdRenderFail(MMFullScreenInterstitialAd ad, int code, String msg);

        void onAdShown(MMFullScreenInterstitialAd ad);

        void onAdVideoComplete(MMFullScreenInterstitialAd ad);

        void onAdVideoSkipped(MMFullScreenInterstitialAd ad);
    }

    MMFullScreenInterstitialAd(String dspName) {
        this.dspName = dspName;
    }

    public String getDspName() {
        return dspName;
    }

    public void setInteractionListener(FullScreenInterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        view = MMStandIn.adView(activity, "Mimo interstitial ad", new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClicked(MMFullScreenInterstitialAd.this);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                MMStandIn.post(new Runnable() {
                    @Override
                    public void run() {
                        MMStandIn.remove(view);
                    }
                });
                if (listener != null) {
                    listener.onAdClosed(MMFullScreenInterstitialAd.this);
                }
            }
        });
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        MMStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShown(MMFullScreenInterstitialAd.this);
                }
            }
        });
    }

    public void onDestroy() {
        MMStandIn.remove(view);
        listener = null;
    }
}
