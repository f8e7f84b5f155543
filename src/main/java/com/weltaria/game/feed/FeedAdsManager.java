/*
 * Keeps one lazily created manager that owns up to four native feed ad slots, selected by a scene
 * number from 0 to 3. Requests to display, render, show or remove an ad are routed to the matching
 * slot. Slots are built on the first init or request call and then reused, so later calls only
 * trigger loads. A scene outside 0–3, or a scene whose slot has not been built yet, is ignored, or
 * reports display type 0.
 */
package com.weltaria.game.feed;

import android.content.Context;
import android.view.ViewGroup;

import com.weltaria.common.UserApp;

public class FeedAdsManager  {

    private static FeedAdsManager instance;

    /**
     * Builds the instance on the first call and returns that same instance afterwards.
     */
    public static FeedAdsManager getInstance() {
        if (instance == null) {
            instance = new FeedAdsManager();
        }
        return instance;
    }

    /**
     * Each slot stays null until its init or request method runs.
     */
    private FeedAdSlot overSceneIconAd;
    private FeedAdSlot startSceneIconAd;
    private FeedAdSlot bigImageAd;
    private FeedAdSlot videoAd;

    // 0:开始场景 1:结束场景 2:大图 3:视频
    private FeedAdSlot getAdBySceneId(int scene) {
        if (scene == 0) {
            return startSceneIconAd;
        }
        if (scene == 1) {
            return overSceneIconAd;
        }
        if (scene == 2) {
            return bigImageAd;
        }
        if (scene == 3) {
            return videoAd;
        }
        return null;
    }

    /**
     * Returns 0 when the scene is out of range or its slot does not exist yet; otherwise the slot
     * decides. For example, scene 2 before requestBigImage has run yields 0.
     */
    public int getAdDisplayType(Context context, int scene, int index) {
        FeedAdSlot slot = getAdBySceneId(scene);
        int result = 0;

        if (slot != null) {
            result = slot.getDisplayType(scene, index);
        }
        UserApp.LogD("FeedAdsGameUtils", String.format("%d号广告展示方式:%d, scene=%d", index, result, scene));
        return result;
    }

    public void requestBigImage(Context context, boolean request, boolean needCache) {
        if (bigImageAd == null) {
            // Built only once, with 2 in the position that holds the start and end maximums in
            // initSceneAds. Later calls keep the first slot and the context it was given.
            bigImageAd = new FeedAdSlot("NATIVE_BIG", context, GameAdsBtnType.OVER_SCENE_BIG, 2);
            UserApp.LogD("FeedAdsGameUtils", "初始化游戏大图广告位");
        }

        UserApp.LogD("FeedAdsGameUtils", "大图广告位, request:" + request + ", clear:" + needCache);
        // With request set to false, the call only makes sure the slot exists; needCache matters
        // only when it is passed to load.
        if (request) {
            bigImageAd.load(needCache);
        }
    }

    public void showSceneAd(int scene, int index, ViewGroup nativeAdView) {
        FeedAdSlot slot = getAdBySceneId(scene);
        if (slot != null) {
            slot.render(index, nativeAdView);
        }
    }

    public void initVideoAd(Context context) {
        if (videoAd == null) {
            videoAd = new FeedAdSlot("NATIVE_VIDEO", context, GameAdsBtnType.OVER_SCENE_VIDEO, 2);
        }

        UserApp.LogD("FeedAdsGameUtils", "游戏初始化豆腐块视频广告");
        // Loads with false on every call, even when the slot already existed.
        videoAd.load(false);
    }

    public void showNativeAd(Context activity, int scene, int index, final ViewGroup nativeAdView, FeedLayoutFactory layoutFactory, ColorResolver colorHelper) {
        FeedAdSlot slot = getAdBySceneId(scene);
        if (slot != null) {
            slot.show(index, nativeAdView, layoutFactory, colorHelper);
        }
    }

    /** Takes the ad shown for the index out of the view; an unknown scene does nothing. */
    public void removeAds(int scene, int index, ViewGroup nativeAdView) {
        FeedAdSlot slot = getAdBySceneId(scene);
        if (slot != null) {
            slot.remove(index, nativeAdView);
        }
    }

    /**
     * The maximums only take effect when the slots are first built. Calling again with new values
     * keeps the old slots but still reloads both of them.
     */
    public void initSceneAds(Context context, int startMax, int endMax) {
        if (startSceneIconAd == null) {
            startSceneIconAd = new FeedAdSlot("NATIVE_START", context, GameAdsBtnType.START_SCENE_ICON, startMax);
        }
        if (overSceneIconAd == null) {
            overSceneIconAd = new FeedAdSlot("NATIVE_OVER", context, GameAdsBtnType.OVER_SCENE_ICON, endMax);
        }
        UserApp.LogD("FeedAdsGameUtils", String.format("游戏初始化信息流广告，开始场景最大展示%d条,结束场景最大展示%d条", startMax, endMax));
        startSceneIconAd.load(false);
        overSceneIconAd.load(false);
    }
}
