/*
 * STAND-IN: the Xiaomi ad SDK (com.xiaomi.ad.mediation) can't be had here. This holds a load's
 * settings; the stand-in's ads draw into the container and activity given here.
 */
package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.view.ViewGroup;

public class MMAdConfig {
    public int imageWidth;
    public int imageHeight;
    public int viewWidth;
    public int viewHeight;
    public int adCount = 1;
    public int rewardCount;
    public int splashAdTimeOut;
    public boolean supportDeeplink;
    public String rewardName;

    private ViewGroup container;
    private Activity activity;

    public void setTemplateContainer(ViewGroup container) {
        this.container = container;
    }

    public void setBannerContainer(ViewGroup container) {
        this.container = container;
    }

    public void setSplashContainer(ViewGroup container) {
        this.container = container;
    }

    public void setBannerActivity(Activity activity) {
        this.activity = activity;
    }

    public void setFeedActivity(Activity activity) {
        this.activity = activity;
    }

    public void setInsertActivity(Activity activity) {
        this.activity = activity;
    }

    public void setRewardVideoActivity(Activity activity) {
        this.activity = activity;
    }

    public void setSplashActivity(Activity activity) {
        this.activity = activity;
    }

    /** The container a template, banner or splash ad draws into. */
    public ViewGroup container() {
        return container;
    }

    public Activity activity() {
        return activity;
    }
}
