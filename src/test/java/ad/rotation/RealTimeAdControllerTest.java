/*
 * Exercises the banner waterfall of RealTimeAdController on a RelativeLayout that is set as the
 * activity content before each test. Each case builds a zone whose platforms carry a priority, a
 * percent share and a times-limit string, and sets the zone's total window reqOutTime and
 * per-platform window skipOutTime. It then starts a request and waits on the events and shows
 * recorded in run. Failures are injected per position through MMStandIn or ApiStandIn, whose
 * loadCalls counters show how many platforms were actually asked.
 */
package ad.rotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.xiaomi.ad.mediation.MMStandIn;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.List;

import ad.api.ApiStandIn;
import ad.api.core.view.BannerAdView;
import ad.mimo.config.AdBannerConfig;
import ad.mimo.config.AdPlatConfig;
import ad.mimo.nativeinters.AdsTestBase;

/** The waterfall over a banner zone, through the concrete controller, on the ad SDK stand-ins. */
public class RealTimeAdControllerTest extends AdsTestBase {
    private RelativeLayout container;

    @Before
    public void addContainer() {
        container = new RelativeLayout(activity);
        activity.setContentView(container);
    }

    /**
     * Adds the fields the rotation reads on top of the base plat helper: percent is the share
     * among platforms of one priority, and timesLimit is a comma-separated list of caps. A first
     * entry of 1 stops the platform after one success, and 0 sets no cap.
     */
    private static AdPlatConfig plat(int platId, String ids, int priority, double percent, String timesLimit) {
        AdPlatConfig p = plat(platId, ids, priority);
        p.percent = percent;
        p.timesLimit = timesLimit;
        return p;
    }

    /**
     * The timeout test pairs 0.3 and 0.1 with a 350 ms sleep and a 150 ms looper idle, so both
     * windows read as seconds.
     */
    private RealTimeAdController controller(double reqOutTime, double skipOutTime, AdPlatConfig... plats) {
        AdBannerConfig zone = zone(new AdBannerConfig(), 0, plats);
        zone.reqOutTime = reqOutTime;
        zone.skipOutTime = skipOutTime;
        return controller(zone, container);
    }

    @Test
    public void aFailingFirstPlatformGivesWayToTheSecondWhichShowsInTheContainer() throws Exception {
        // Only the first platform's position fails, so the waterfall must move to priority 2 and
        // put 521's banner in the container.
        MMStandIn.failLoads("mimo_pos", 40001, "no fill");
        RealTimeAdController controller = controller(3, 1, plat(640, "mimo_app,mimo_pos", 1, 1, "0,0,0,0"), plat(521, "x,y", 2, 1, "0,0,0,0"));

        controller.startRequestAd(0, run);
        waitFor("show 521");

        assertEquals(List.of("fail 640", "success 521", "show 521"), run.events);
        assertEquals(List.of("shown"), run.shows);
        assertTrue(container.getChildAt(0) instanceof BannerAdView);
        // The banner's first child is clicked as the ad body, and the child tagged close then
        // removes the whole banner, leaving the container empty.
        View banner = container.getChildAt(0);
        ((android.view.ViewGroup) banner).getChildAt(0).performClick();
        banner.findViewWithTag("close").performClick();
        assertEquals(List.of("fail 640", "success 521", "show 521", "click 521", "close 521"), run.events);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void twoPlatformsOfOnePriorityShareTheRequestsByPercent() throws Exception {
        RealTimeAdController controller = controller(3, 1, plat(521, "x,y", 1, 0.25, "0,0,0,0"), plat(522, "a,b", 1, 0.75, "0,0,0,0"));

        // Each round waits until total successes equal the round number, so requests never
        // overlap. With shares 0.25 and 0.75, 521 should win about 25 of 100. The 10 to 45 band
        // absorbs the random split, and 100 loadCalls shows one platform is asked per request.
        for (int i = 1; i <= 100; i++) {
            controller.startRequestAd(0, run);
            final int n = i;
            waitFor(() -> run.count("success 521") + run.count("success 522") == n);
        }

        int first = run.count("success 521");
        assertTrue("521 won " + first + " of 100", first >= 10 && first <= 45);
        assertEquals(100, ApiStandIn.loadCalls);
    }

    @Test
    public void aPlatformOverItsTimesLimitIsSkipped() throws Exception {
        RealTimeAdController controller = controller(3, 1, plat(521, "x,y", 1, 1, "1,0,0,0"), plat(522, "a,b", 2, 1, "0,0,0,0"));

        // 521 may succeed once under its first cap entry of 1, so the second request passes it
        // over for priority 2 and each request costs exactly one load.
        controller.startRequestAd(0, run);
        waitFor("success 521");
        controller.startRequestAd(0, run);
        waitFor("success 522");

        assertEquals(1, run.count("success 521"));
        assertEquals(2, ApiStandIn.loadCalls);
    }

    @Test
    public void theTotalWindowEndsTheRotationAsATimeout() throws Exception {
        ApiStandIn.failLoads("1", "no fill"); // platform 521 always asks for position "1"
        RealTimeAdController controller = controller(0.3, 0.1, plat(521, "x,y", 1, 1, "0,0,0,0"), plat(522, "a,b", 2, 1, "0,0,0,0"));

        // Sleeping past the 0.3 s total window ends the rotation as a timeout before 522 is ever
        // tried. Two more seconds of idling then prove the late failure adds no event.
        controller.startRequestAd(0, run);
        waitFor(() -> ApiStandIn.loadCalls == 1);
        Thread.sleep(350);
        // the first platform's own timeout (skipOutTime) passes before its late failure
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        waitFor(() -> !run.shows.isEmpty());

        assertEquals(List.of("failed No Ad Loaded 请求超时"), run.shows);
        assertEquals(1, ApiStandIn.loadCalls);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(run.events.isEmpty());
    }

    @Test
    public void aMimoBannerClosedByTheUserIsNotRequestedAgainWithinTheBanTime() throws Exception {
        RealTimeAdController controller = controller(3, 1, plat(640, "mimo_app,mimo_pos", 1, 1, "0,0,0,0"));

        controller.startRequestAd(0, run);
        waitFor("show 640");
        assertEquals(1, container.getChildCount());
        find(container, "Mimo banner ad").performClick();
        container.findViewWithTag("close").performClick();
        // Runs the work posted by the close, which records the trailing fail 640.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("success 640", "show 640", "click 640", "close 640", "fail 640"), run.events);
        assertEquals(0, container.getChildCount());
        // shows is cleared so the next wait ends only on the second request's result, a timeout
        // reached without a second load.
        run.shows.clear();
        controller.startRequestAd(0, run);
        waitFor(() -> !run.shows.isEmpty());
        assertEquals(List.of("failed No Ad Loaded 请求超时"), run.shows);
        assertEquals(1, MMStandIn.loadCalls);
    }
}
