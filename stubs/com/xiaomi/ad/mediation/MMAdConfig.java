/*
 * STAND-IN: the Xiaomi ad SDK (com.xiaomi.ad.mediation) can't be had here. This holds a load's
 * settings; the stand-in's ads draw into the container given here and need no activity.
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
    }

    public void setFeedActivity(Activity activity) {
    }

    public void setInsertActivity(Activity activity) {
    }

    public void setRewardVideoActivity(Activity activity) {
    }

    public void setSplashActivity(Activity activity) {
    }

    /** The container a template, banner or splash ad draws into. */
    public ViewGroup container() {
        return container;
    }
}
