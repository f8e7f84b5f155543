package ad.rotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.xiaomi.ad.mediation.MMStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import ad.api.ApiStandIn;
import ad.api.core.view.BannerAdView;
import ad.mimo.config.AdBannerConfig;
import ad.mimo.config.AdPlatConfig;
import ad.mimo.listener.AdBannerCallback;
import ad.mimo.nativeinters.AdPlatformBase;
import ad.mimo.nativeinters.MiMoSdkManager;
import example.GameActivity;

/** The waterfall over a banner zone, through the concrete controller, on the ad SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RealTimeAdControllerTest {
    private ActivityController<GameActivity> game;
    private RelativeLayout container;
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> shows = Collections.synchronizedList(new ArrayList<String>());

    /** The game's side: the adapters' events and the show results, as words. */
    private final AdBannerCallback owner = new AdBannerCallback() {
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
    private final RotationAdController.ShowListener showListener = new RotationAdController.ShowListener() {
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
    public void setUp() throws Exception {
        MMStandIn.reset();
        ApiStandIn.reset();
        banCloseTimeReset();
        game = Robolectric.buildActivity(GameActivity.class).setup();
        container = new RelativeLayout(game.get());
        game.get().setContentView(container);
    }

    @After
    public void tearDown() throws Exception {
        game.pause().stop().destroy();
        banCloseTimeReset();
    }

    private static void banCloseTimeReset() throws Exception {
        Field f = MiMoSdkManager.class.getDeclaredField("closeBannerTime");
        f.setAccessible(true);
        f.setLong(null, 0L);
    }

    private static AdPlatConfig plat(int platId, String ids, int priority, double percent, String timesLimit) {
        AdPlatConfig p = new AdPlatConfig();
        p.platId = platId;
        p.adIdVals = ids;
        p.priority = priority;
        p.percent = percent;
        p.timesLimit = timesLimit;
        return p;
    }

    private RealTimeAdController controller(double reqOutTime, double skipOutTime, AdPlatConfig... plats) {
        AdBannerConfig zone = new AdBannerConfig();
        zone.adzId = "test_banner";
        zone.adzType = 0;
        zone.reqOutTime = reqOutTime;
        zone.skipOutTime = skipOutTime;
        for (AdPlatConfig p : plats) {
            zone.adPlatDistribConfigs.add(p);
        }
        return new RealTimeAdController(game.get(), zone, container, owner);
    }

    /** Runs the main looper (without moving its clock) until the rotation thread has done its part. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
    }

    private int count(String event) {
        synchronized (events) {
            return Collections.frequency(events, event);
        }
    }

    @Test
    public void aFailingFirstPlatformGivesWayToTheSecondWhichShowsInTheContainer() throws Exception {
        MMStandIn.failLoads("mimo_pos", 40001, "no fill");
        RealTimeAdController controller = controller(3, 1, plat(640, "mimo_app,mimo_pos", 1, 1, "0,0,0,0"), plat(521, "x,y", 2, 1, "0,0,0,0"));

        controller.startRequestAd(0, showListener);
        waitFor(() -> events.contains("show 521"));

        assertEquals(List.of("fail 640", "success 521", "show 521"), events);
        assertEquals(List.of("shown"), shows);
        assertTrue(container.getChildAt(0) instanceof BannerAdView);
        View banner = container.getChildAt(0);
        ((android.view.ViewGroup) banner).getChildAt(0).performClick();
        banner.findViewWithTag("close").performClick();
        assertEquals(List.of("fail 640", "success 521", "show 521", "click 521", "close 521"), events);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void twoPlatformsOfOnePriorityShareTheRequestsByPercent() throws Exception {
        RealTimeAdController controller = controller(3, 1, plat(521, "x,y", 1, 0.25, "0,0,0,0"), plat(522, "a,b", 1, 0.75, "0,0,0,0"));

        for (int i = 1; i <= 100; i++) {
            controller.startRequestAd(0, showListener);
            final int n = i;
            waitFor(() -> count("success 521") + count("success 522") == n);
        }

        int first = count("success 521");
        assertTrue("521 won " + first + " of 100", first >= 10 && first <= 45);
        assertEquals(100, ApiStandIn.loadCalls);
    }

    @Test
    public void aPlatformOverItsTimesLimitIsSkipped() throws Exception {
        RealTimeAdController controller = controller(3, 1, plat(521, "x,y", 1, 1, "1,0,0,0"), plat(522, "a,b", 2, 1, "0,0,0,0"));

        controller.startRequestAd(0, showListener);
        waitFor(() -> events.contains("success 521"));
        controller.startRequestAd(0, showListener);
        waitFor(() -> events.contains("success 522"));

        assertEquals(1, count("success 521"));
        assertEquals(2, ApiStandIn.loadCalls);
    }

    @Test
    public void theTotalWindowEndsTheRotationAsATimeout() throws Exception {
        ApiStandIn.failLoads("1", "no fill"); // platform 521 always asks for position "1"
        RealTimeAdController controller = controller(0.3, 0.1, plat(521, "x,y", 1, 1, "0,0,0,0"), plat(522, "a,b", 2, 1, "0,0,0,0"));

        controller.startRequestAd(0, showListener);
        waitFor(() -> ApiStandIn.loadCalls == 1);
        Thread.sleep(350);
        // the first platform's own timeout (skipOutTime) passes before its late failure
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        waitFor(() -> !shows.isEmpty());

        assertEquals(List.of("failed No Ad Loaded 请求超时"), shows);
        assertEquals(1, ApiStandIn.loadCalls);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(events.isEmpty());
    }

    @Test
    public void aMimoBannerClosedByTheUserIsNotRequestedAgainWithinTheBanTime() throws Exception {
        RealTimeAdController controller = controller(3, 1, plat(640, "mimo_app,mimo_pos", 1, 1, "0,0,0,0"));

        controller.startRequestAd(0, showListener);
        waitFor(() -> events.contains("show 640"));
        assertEquals(1, container.getChildCount());
        container.findViewWithTag("close").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("success 640", "show 640", "close 640", "fail 640"), events);
        assertEquals(0, container.getChildCount());
        shows.clear();
        controller.startRequestAd(0, showListener);
        waitFor(() -> !shows.isEmpty());
        assertEquals(List.of("failed No Ad Loaded 请求超时"), shows);
        assertEquals(1, MMStandIn.loadCalls);
    }
}
