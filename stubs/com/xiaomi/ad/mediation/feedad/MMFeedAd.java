/*
 * STAND-IN: the Xiaomi ad SDK's feed ad: placeholder words and image URLs on the local server. After
 * registerView a tap on a registered view is a click, and the ad is shown once its container is on
 * a window.
 */
package com.xiaomi.ad.mediation.feedad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiaomi.ad.mediation.MMAdImage;
import com.xiaomi.ad.mediation.MMStandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MMFeedAd {
    private final String name;
    private final String dspName;
    private final int patternType;
    private FeedAdInteractionListener listener;
    private boolean shown;

    public interface FeedAdInteractionListener {
        void onAdClicked(MMFeedAd ad);

        void onAdShown(MMFeedAd ad);

        void onAdError(MMFeedAd ad, com.xiaomi.ad.mediation.MMAdError error);
    }

    /** Video events of a feed ad (none are sent by the stand-in). */
    public interface FeedAdVideoListener {
    }

    MMFeedAd(String name, String dspName, int patternType) {
        this.name = name;
        this.dspName = dspName;
        this.patternType = patternType;
    }

    public List<MMAdImage> getImageList() {
        return Collections.singletonList(new MMAdImage(MMStandIn.imageUrl("feed_" + name)));
    }

    public MMAdImage getIcon() {
        return new MMAdImage(MMStandIn.imageUrl("icon_" + name));
    }

    public String getTitle() {
        return "Mimo feed ad";
    }

    public String getDescription() {
        return "A placeholder feed ad";
    }

    public String getCTAText() {
        return "Open";
    }

    public int getPatternType() {
        return patternType;
    }

    public String getDspName() {
        return dspName;
    }

    public View getVideoView(Context context) {
        return patternType == 5 ? new FrameLayout(context) : null;
    }

    public void registerView(Context context, ViewGroup container, View customView, List<View> clickViews, List<View> creativeViews,
                             FrameLayout.LayoutParams params, FeedAdInteractionListener listener, FeedAdVideoListener videoListener) {
        this.listener = listener;
        List<View> views = new ArrayList<>();
        if (clickViews != null) {
            views.addAll(clickViews);
        }
        if (creativeViews != null) {
            views.addAll(creativeViews);
        }
        for (View v : views) {
            if (v != null) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (MMFeedAd.this.listener != null) {
                            MMFeedAd.this.listener.onAdClicked(MMFeedAd.this);
                        }
                    }
                });
            }
        }
        if (container.isAttachedToWindow()) {
            postShown();
        } else {
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    postShown();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    private void postShown() {
        MMStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (!shown && listener != null) {
                    shown = true;
                    listener.onAdShown(MMFeedAd.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
