package ad.mimo.nativeinters;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.ad.mediation.MMStandIn;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ad.api.ApiStandIn;
import ad.mimo.config.AdPlatConfig;
import ad.mimo.config.AdzBaseConfig;
import ad.mimo.listener.AdCoreListener;
import ad.mimo.listener.AdVideoCallback;
import ad.rotation.RealTimeAdController;
import ad.rotation.RotationAdController;
import engine.GameEngine;

/** A zone's owner in the tests: records what the concrete controller hands on, in order. */
class AdRun implements AdVideoCallback, AdCoreListener, RotationAdController.ShowListener {
    final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    final List<String> shows = Collections.synchronizedList(new ArrayList<String>());
    volatile AdPlatformBase adapter;
    volatile List<NativeAdBinder> binders;
    RealTimeAdController controller;

    /** Resets the stand-ins, the game engine's calls and the SDK manager's close times. */
    static void reset() throws Exception {
        MMStandIn.reset();
        ApiStandIn.reset();
        GameEngine.clear();
        Field f = MiMoSdkManager.class.getDeclaredField("closeNativeTime");
        f.setAccessible(true);
        f.setLong(null, 0L);
    }

    /** A zone of the type (index in ConfigManager.AD_TYPES) holding one platform. */
    static <T extends AdzBaseConfig> T zone(T zone, int adzType, int platId, String ids) {
        zone.adzId = "test_" + adzType;
        zone.adzType = adzType;
        zone.reqOutTime = 3;
        zone.skipOutTime = 1;
        zone.adPlatDistribConfigs.add(plat(platId, ids, 1));
        return zone;
    }

    static AdPlatConfig plat(int platId, String ids, int priority) {
        AdPlatConfig p = new AdPlatConfig();
        p.platId = platId;
        p.adIdVals = ids;
        p.priority = priority;
        p.percent = 1;
        return p;
    }

    /** Asks the zone's rotation for an ad through the concrete controller. */
    AdRun start(Activity activity, AdzBaseConfig zone, ViewGroup root) {
        controller = new RealTimeAdController(activity, zone, root, this);
        controller.startRequestAd(1, this);
        return this;
    }

    /**
     * Runs the main looper (the rotation and the image loads run on other threads) until the event,
     * an adapter's or the rotation's.
     */
    void waitFor(String event) throws InterruptedException {
        for (int i = 0; i < 400 && !has(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!has(event)) {
            throw new AssertionError("no " + event + " in " + events + " " + shows);
        }
    }

    private boolean has(String event) {
        return events.contains(event) || shows.contains(event);
    }

    int count(String event) {
        return Collections.frequency(events, event);
    }

    /** The first view under root that shows the text, or has it as tag; null when none. */
    static View find(View root, String text) {
        if (text.equals(root.getTag()) || root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private void add(AdPlatformBase a, String event) {
        adapter = a;
        events.add(event);
    }

    @Override
    public void onReceiveAdSuccess(AdPlatformBase a) {
        add(a, "success");
    }

    @Override
    public void onReceiveAdFailed(AdPlatformBase a, String error) {
        add(a, "fail:" + error);
    }

    @Override
    public void onShowAd(AdPlatformBase a) {
        add(a, "show");
    }

    @Override
    public void onClickAd(AdPlatformBase a) {
        add(a, "click");
    }

    @Override
    public void onCloseAd(AdPlatformBase a) {
        add(a, "close");
    }

    @Override
    public void onVideoStarted(AdPlatformBase a) {
        add(a, "started");
    }

    @Override
    public void onVideoCompleted(AdPlatformBase a) {
        add(a, "completed");
    }

    @Override
    public void onVideoRewarded(AdPlatformBase a, String reward) {
        add(a, "rewarded");
    }

    @Override
    public void onReceiveNativeAdSuccess(AdPlatformBase a, List<NativeAdBinder> list) {
        binders = list;
        add(a, "native");
    }

    @Override
    public void onReceiveNativeAdFailed(AdPlatformBase a, String error) {
        add(a, "nativeFail:" + error);
    }

    @Override
    public void onShowNativeAd(AdPlatformBase a) {
        add(a, "nativeShow");
    }

    @Override
    public void onClickNativeAd(AdPlatformBase a) {
        add(a, "nativeClick");
    }

    @Override
    public void onAdSuccessShow() {
        shows.add("shown");
    }

    @Override
    public void onAdFailedToShow(String reason) {
        shows.add("failed:" + reason);
    }

    @Override
    public void onNoCacheAd() {
        shows.add("noCache");
    }

    @Override
    public void waitRequest() {
        shows.add("wait");
    }
}
