package ad.mimo.nativeinters;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleySingleton;
import com.weltaria.common.online.OnlineParamManager;
import com.xiaomi.ad.mediation.MMStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import ad.mimo.config.AdPlatConfig;
import ad.mimo.config.AdzBaseConfig;
import ad.mimo.listener.AdBannerCallback;
import ad.mimo.utils.AdLogger;
import ad.rotation.RealTimeAdController;
import ad.rotation.RotationAdController;
import example.GameActivity;

/**
 * A zone of Mimo platforms run by the concrete controller in the game's activity, on the Xiaomi ad
 * SDK stand-in: what the game hears is kept as words ("success 643", "shown"...). The owner is
 * told every adapter event, of banners and interstitials alike.
 */
public abstract class AdZoneTestBase {
    protected ActivityController<GameActivity> game;
    protected final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    protected final List<String> shows = Collections.synchronizedList(new ArrayList<String>());
    /** Image requests Volley has finished (their answer has been handed to the ad). */
    protected final AtomicInteger imagesDone = new AtomicInteger();
    private final RequestQueue.RequestEventListener volleyEvents = (request, event) -> {
        if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
            imagesDone.incrementAndGet();
        }
    };

    protected final AdBannerCallback owner = new AdBannerCallback() {
        public void onReceiveAdSuccess(AdPlatformBase a) {
            events.add("success " + a.getAdPlatId());
        }

        public void onReceiveAdFailed(AdPlatformBase a, String error) {
            events.add("fail " + a.getAdPlatId());
        }

        public void onShowAd(AdPlatformBase a) {
            events.add("show " + a.getAdPlatId());
        }

        public void onClickAd(AdPlatformBase a) {
            events.add("click " + a.getAdPlatId());
        }

        public void onCloseAd(AdPlatformBase a) {
            events.add("close " + a.getAdPlatId());
        }
    };

    protected final RotationAdController.ShowListener showListener = new RotationAdController.ShowListener() {
        public void onAdSuccessShow() {
            shows.add("shown");
        }

        public void onAdFailedToShow(String reason) {
            shows.add("failed " + reason);
        }

        public void onNoCacheAd() {
        }

        public void waitRequest() {
        }
    };

    @Before
    public void startGame() throws Exception {
        MMStandIn.reset();
        resetBannerClose();
        AdLogger.isOpenAdsTest = false;
        game = Robolectric.buildActivity(GameActivity.class).setup();
        VolleySingleton.getInstance(game.get()).getRequestQueue().addRequestEventListener(volleyEvents);
    }

    @After
    public void endGame() throws Exception {
        VolleySingleton.getInstance(game.get()).getRequestQueue().removeRequestEventListener(volleyEvents);
        AdLogger.isOpenAdsTest = false;
        game.pause().stop().destroy();
        resetBannerClose();
    }

    /** Forgets the last banner close, so a banner may be asked for again. */
    protected static void resetBannerClose() throws Exception {
        Field f = MiMoSdkManager.class.getDeclaredField("closeBannerTime");
        f.setAccessible(true);
        f.setLong(null, 0L);
    }

    protected void online(String key, String value) {
        game.get().getSharedPreferences(OnlineParamManager.FILE, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** The zone holds the platforms in this order of priority; platform N asks for position "pos_N". */
    protected RealTimeAdController controller(AdzBaseConfig zone, int adzType, ViewGroup root, int... platIds) {
        zone.adzId = "test_zone";
        zone.adzType = adzType;
        zone.reqOutTime = 3;
        zone.skipOutTime = 1;
        for (int i = 0; i < platIds.length; i++) {
            AdPlatConfig p = new AdPlatConfig();
            p.platId = platIds[i];
            p.adIdVals = "mimo_app,pos_" + platIds[i];
            p.priority = i + 1;
            p.percent = 1;
            zone.adPlatDistribConfigs.add(p);
        }
        return new RealTimeAdController(game.get(), zone, root, owner);
    }

    /** Runs the main looper (its clock standing) until the rotation thread and Volley have done their part. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
    }

    protected static List<View> views(View root, Predicate<View> which) {
        List<View> found = new ArrayList<>();
        if (which.test(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), which));
            }
        }
        return found;
    }

    /** The view showing these words, or null. */
    protected static TextView text(View root, String words) {
        List<View> found = views(root, v -> v instanceof TextView && words.contentEquals(((TextView) v).getText()));
        return found.isEmpty() ? null : (TextView) found.get(0);
    }

    protected View content() {
        return game.get().findViewById(android.R.id.content);
    }
}
