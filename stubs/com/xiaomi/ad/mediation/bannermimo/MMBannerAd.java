/*
 * STAND-IN: the Xiaomi ad SDK's banner: show draws a placeholder into the banner container and posts
 * onAdShow; a tap on it is a click, a tap on its "关闭" the dismiss.
 */
package com.xiaomi.ad.mediation.bannermimo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMStandIn;

public class MMBannerAd {
    private final Context context;
    private final MMAdConfig config;
    private final String dspName;
    private View view;

    public interface AdBannerActionListener {
        void onAdClicked();

        void onAdDismissed();

        void onAdRenderFail(int code, String msg);

        void onAdShow();
    }

    MMBannerAd(Context context, MMAdConfig config, String dspName) {
        this.context = context;
        this.config = config;
        this.dspName = dspName;
    }

    public String getDspName() {
        return dspName;
    }

    public void show(final AdBannerActionListener listener) {
        ViewGroup container = config.container();
        if (container == null) {
            listener.onAdRenderFail(-1, "no banner container");
            return;
        }
        view = MMStandIn.adView(context, "Mimo banner ad", new Runnable() {
            @Override
            public void run() {
                listener.onAdClicked();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onAdDismissed();
            }
        });
        container.addView(view);
        MMStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    listener.onAdShow();
                }
            }
        });
    }

    public void destroy() {
        MMStandIn.remove(view);
        view = null;
    }
}
