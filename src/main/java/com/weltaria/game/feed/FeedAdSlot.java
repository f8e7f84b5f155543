/*
 * Keeps a pool of native feed ads for one game position. load asks the zone's controller for as
 * many ads as the capacity leaves free. Each success adds ads to ready and posts the next request
 * to the main thread, and show moves an ad from ready to shown under the game's index. remove
 * releases an index's ad so a later load can refill it, and every change to ready, shown or wanted
 * holds the slot's lock.
 */
package com.weltaria.game.feed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.weltaria.common.UserApp;
import com.weltaria.game.feed.layout.AdmobFeedLayout;
import com.weltaria.game.feed.layout.BaseFeedLayout;
import com.weltaria.game.feed.layout.DefaultFeedLayout;
import com.weltaria.game.feed.layout.FeedBigImageRenderer;
import com.weltaria.game.feed.layout.HuaweiFeedLayout;
import com.weltaria.game.feed.layout.NativeFeedLayout;

import java.util.ArrayList;
import java.util.List;

import ad.mimo.config.AdzBaseConfig;
import ad.mimo.listener.AdCoreListener;
import ad.mimo.manager.ConfigManager;
import ad.mimo.nativeinters.AdPlatformBase;
import ad.mimo.nativeinters.NativeAdBinder;
import ad.rotation.RealTimeAdController;
import ad.rotation.RotationAdController;

/**
 * One feed-ad slot of the game: up to its capacity of native ads of the ad zone whose code is the
 * slot's position name, loaded through the zone's controller; each index the game shows gets one
 * of them, until it is removed.
 */
public class FeedAdSlot implements AdCoreListener {
    private static final String TAG = "Feed-FeedAdSlot";

    private final String positionName;
    private final Context context;
    private final GameAdsBtnType type;
    private final int capacity;
    private final List<FeedAdsGameInfo> ready = new ArrayList<>();
    /**
     * Ads bound to game indexes; the total of ready and shown only grows in the success callback,
     * which stops at capacity.
     */
    private final SparseArray<FeedAdsGameInfo> shown = new SparseArray<>();
    /**
     * Made once, on the first request that finds a matching zone, and reused afterwards.
     */
    private RealTimeAdController controller;
    /** Ads still to request in the current load. */
    private int wanted;

    public FeedAdSlot(String positionName, Context context, GameAdsBtnType type, int capacity) {
        this.positionName = positionName;
        this.context = context;
        this.type = type;
        this.capacity = capacity;
    }

    /** Requests ads until the slot holds its capacity; clear drops the ads not shown first. */
    public synchronized void load(boolean clear) {
        if (clear) {
            // Only ready ads are dropped; ads already bound to indexes stay shown.
            ready.clear();
        }
        // For example capacity 3 with one ready and one shown asks for 1; with clear it asks for
        // 2.
        wanted = capacity - ready.size() - shown.size();
        UserApp.LogD(TAG, positionName + " 请求广告 " + wanted + " 条");
        requestNext();
    }

    private synchronized void requestNext() {
        if (wanted <= 0) {
            return;
        }
        if (controller == null) {
            AdzBaseConfig zone = null;
            // The loop does not stop at a match, so when several zones share the code the last one
            // found is used.
            for (AdzBaseConfig config : ConfigManager.getInstance().adzConfigs.values()) {
                if (positionName.equals(config.adzCode)) {
                    zone = config;
                }
            }
            if (zone == null) {
                UserApp.LogD(TAG, positionName + " 没有广告位配置");
                // No controller is made here, so the next load scans the zones again.
                wanted = 0;
                return;
            }
            controller = new RealTimeAdController(context, zone, null, this);
        }
        controller.startRequestAd(wanted, new RotationAdController.ShowListener() {
            @Override
            public void onAdSuccessShow() {
            }

            @Override
            public void onAdFailedToShow(String reason) {
                UserApp.LogD(TAG, positionName + " 请求失败 " + reason);
                synchronized (FeedAdSlot.this) {
                    // Setting wanted under the slot's lock keeps it consistent with load and the
                    // success callback; zero stops further requests until the next load.
                    wanted = 0;
                }
            }

            @Override
            public void onNoCacheAd() {
            }

            @Override
            public void waitRequest() {
            }
        });
    }

    /** The display style of the ad for the index (the one shown there, else the next one); 0 none. */
    public synchronized int getDisplayType(int scene, int index) {
        FeedAdsGameInfo info = shown.get(index);
        // Only peeks at the head of ready, and nothing moves until show, so two calls for
        // different unbound indexes report the same ad.
        if (info == null && !ready.isEmpty()) {
            info = ready.get(0);
        }
        return info == null ? 0 : info.style;
    }

    /** Renders the ad of the index into the view with the widget's rectangles and colours. */
    public void show(int index, ViewGroup view, FeedLayoutFactory layoutFactory, ColorResolver colorHelper) {
        FeedAdsGameInfo info;
        synchronized (this) {
            info = shown.get(index);
            if (info == null && !ready.isEmpty()) {
                // The head ad is bound to this index, so repeated shows of the index render the
                // same ad.
                info = ready.remove(0);
                shown.put(index, info);
            }
        }
        if (info == null) {
            UserApp.LogD(TAG, positionName + " 没有可展示的广告 " + index);
            return;
        }
        // Rendering happens outside the lock, after the ad is stamped with its index and the
        // slot's button type.
        info.adId = index;
        info.adType = type;
        BaseFeedLayout layout;
        // Platform checks come first and win over the slot type, so an admob ad in an
        // OVER_SCENE_VIDEO slot still gets AdmobFeedLayout.
        if (info.isPlatform("admob") || info.isPlatform("vungle")) {
            layout = new AdmobFeedLayout();
        } else if (info.isPlatform("huawei")) {
            layout = new HuaweiFeedLayout();
        } else if (info.isPlatform("adtiming")) {
            layout = new FeedBigImageRenderer();
        } else if (type == GameAdsBtnType.OVER_SCENE_VIDEO) {
            layout = new NativeFeedLayout();
        } else {
            layout = new DefaultFeedLayout();
        }
        layout.show(view.getContext(), view, info, layoutFactory, colorHelper);
    }

    public void render(int index, ViewGroup view) {
        show(index, view, new FeedLayoutFactory(), new ColorResolver());
    }

    /** Ends the ad shown for the index and empties the view. */
    public void remove(int index, ViewGroup view) {
        FeedAdsGameInfo info;
        synchronized (this) {
            info = shown.get(index);
            shown.remove(index);
        }
        if (info != null) {
            // Release runs outside the lock, and the view is emptied even when nothing was shown
            // for the index.
            info.release();
        }
        view.removeAllViews();
    }

    @Override
    public void onReceiveNativeAdSuccess(AdPlatformBase adapter, List<NativeAdBinder> binders) {
        synchronized (this) {
            for (NativeAdBinder binder : binders) {
                // Binders beyond the free capacity are dropped instead of queued.
                if (ready.size() + shown.size() < capacity) {
                    ready.add(new FeedAdsGameInfo(context, binder));
                }
            }
            // wanted falls by one per callback, not per binder: with wanted 2 and one binder each
            // time, two successes end the chain.
            wanted--;
        }
        UserApp.LogD(TAG, positionName + " 收到广告 " + binders.size() + " 条");
        // The next request runs later on the main thread, after this callback has returned and
        // released the lock.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                requestNext();
            }
        });
    }

    @Override
    public void onReceiveNativeAdFailed(AdPlatformBase adapter, String error) {
        // Only logs, and leaves wanted as it was.
        UserApp.LogD(TAG, positionName + " 广告失败 " + error);
    }

    @Override
    public void onShowNativeAd(AdPlatformBase adapter) {
        UserApp.LogD(TAG, positionName + " 广告展示");
    }

    @Override
    public void onClickNativeAd(AdPlatformBase adapter) {
        UserApp.LogD(TAG, positionName + " 广告点击");
    }
}
