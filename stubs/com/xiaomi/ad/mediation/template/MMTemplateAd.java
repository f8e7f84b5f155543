/*
 * STAND-IN: the Xiaomi ad SDK's template ad: showAd draws a placeholder into the template container
 * and posts onAdLoaded and onAdShow (or onAdRenderFailed where a test asks for render failures); a
 * tap on it is a click, a tap on its "关闭" the dismiss.
 */
package com.xiaomi.ad.mediation.template;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMStandIn;

public class MMTemplateAd {
    private final Context context;
    private final MMAdConfig config;
    private final String dspName;
    private View view;

    public interface TemplateAdInteractionListener {
        void onAdLoaded();

        void onAdShow();

        void onAdRenderFailed();

        void onAdClicked();

        void onAdDismissed();

        void onError(MMAdError error);
    }

    MMTemplateAd(Context context, MMAdConfig config, String dspName) {
        this.context = context;
        this.config = config;
        this.dspName = dspName;
    }

    public String getDspName() {
        return dspName;
    }

    public void showAd(final TemplateAdInteractionListener listener) {
        ViewGroup container = config.container();
        if (container == null) {
            if (listener != null) {
                listener.onError(new MMAdError(-1, "no template container"));
            }
            return;
        }
        view = MMStandIn.adView(context, "Mimo template ad", new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdDismissed();
                }
            }
        });
        container.addView(view);
        MMStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null || view == null) {
                    return;
                }
                if (MMStandIn.failRenders) {
                    listener.onAdRenderFailed();
                } else {
                    listener.onAdLoaded();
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
