/*
 * STAND-IN: the Xiaomi ad SDK's splash: load draws a placeholder into the splash container and posts
 * onAdShow (or the asked-for error). A tap on it is a click, a tap on its "关闭" the skip; after
 * SHOW_MS of looper time it is dismissed.
 */
package com.xiaomi.ad.mediation.splashad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMStandIn;

public class MMAdSplash {
    public static final long SHOW_MS = 5000;
    private final Context context;
    private final String posId;
    private View view;

    public interface SplashAdInteractionListener {
        void onAdClicked();

        void onAdDismissed();

        void onAdShow();

        void onAdSkip();

        void onError(MMAdError error);
    }

    public MMAdSplash(Context context, String posId) {
        this.context = context;
        this.posId = posId;
    }

    public void onCreate() {
    }

    public void load(final MMAdConfig config, final SplashAdInteractionListener listener) {
        final MMAdError error = MMStandIn.load(posId);
        MMStandIn.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup container = config.container();
                if (error != null || container == null) {
                    listener.onError(error != null ? error : new MMAdError(-1, "no splash container"));
                    return;
                }
                view = MMStandIn.adView(context, "Mimo splash ad", new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdClicked();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            MMStandIn.remove(view);
                            view = null;
                            listener.onAdSkip();
                        }
                    }
                });
                container.addView(view);
                listener.onAdShow();
                MMStandIn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            MMStandIn.remove(view);
                            view = null;
                            listener.onAdDismissed();
                        }
                    }
                }, SHOW_MS);
            }
        });
    }
}
