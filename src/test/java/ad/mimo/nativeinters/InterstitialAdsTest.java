/*
 * Runs an interstitial zone (type 1) with a null root, so ads are laid on the activity's content
 * view. InterAdBase is instrumented, so the half-second hold-back follows idleFor rather than how
 * fast the machine runs. A Volley listener counts finished image requests, because a native
 * overlay waits for its image before it shows. The helpers request and requestNative wrap the ask,
 * the load, the hold-back and the layout. The tests cover the hold-back, falling through to the
 * next platform, the test-mode close button, the template overlay's close delay and failed render,
 * and the three native skins' close delay and pulse.
 */
package ad.mimo.nativeinters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleySingleton;
import com.xiaomi.ad.mediation.MMStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import ad.mimo.config.AdConfig;
import ad.mimo.utils.AdLogger;
import ad.rotation.RealTimeAdController;
import example.Player;

/**
 * The interstitials (640, 696, and the native overlays 782, 783, 784) in an interstitial zone of the game.
 * InterAdBase times its half-second hold-back with System.currentTimeMillis(); instrumented, that reads the
 * main looper's clock, so the hold-back follows idleFor, not how fast the machine answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ad.mimo.nativeinters.InterAdBase")
public class InterstitialAdsTest extends AdsTestBase {
    /** Image requests Volley has finished (their answer has been handed to the ad). */
    private final AtomicInteger imagesDone = new AtomicInteger();
    /**
     * Only REQUEST_FINISHED counts, so requestNative goes on only once the image answer has been
     * handed over, not when the request is merely queued or started.
     */
    private final RequestQueue.RequestEventListener volleyEvents = (request, event) -> {
        if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
            imagesDone.incrementAndGet();
        }
    };

    @Before
    public void listenToVolley() {
        // The queue belongs to the process-wide VolleySingleton, so stopListening must remove the
        // listener; otherwise earlier test instances' counters stay attached.
        VolleySingleton.getInstance(activity).getRequestQueue().addRequestEventListener(volleyEvents);
    }

    @After
    public void stopListening() {
        VolleySingleton.getInstance(activity).getRequestQueue().removeRequestEventListener(volleyEvents);
    }

    private RealTimeAdController inters(int... platIds) {
        return controller(zone(new AdConfig(), 1, mimo(platIds)), null);
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Asks the zone for an ad and lets it load, be handed on (after its half second) and show. */
    private void request(RealTimeAdController controller, int loads) throws Exception {
        controller.startRequestAd(0, run);
        // loadCalls counts across the whole test, so loads is the running total for this request.
        // 500 ms of looper time covers the hold-back, and the last idle runs what the hand-on
        // posted.
        waitFor(() -> MMStandIn.loadCalls == loads);
        idleFor(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The same for a native overlay, whose image comes first; answers the overlay laid over the game. */
    private ViewGroup requestNative(RealTimeAdController controller) throws Exception {
        // The count is taken before the ask, so the wait is for this request's image and not an
        // earlier one.
        int images = imagesDone.get();
        idleFor(20); // a frame lays out what has changed and lets the main looper take posts again
        controller.startRequestAd(0, run);
        waitFor(() -> imagesDone.get() > images);
        idleFor(600); // and a few frames, to lay the overlay out
        ViewGroup content = (ViewGroup) content();
        // The overlay is taken as the last child of content, which relies on it being added last.
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void fullScreenInterstitialIsHandedOnAfterHalfASecondThenShowsOnceAndCloses() throws Exception {
        RealTimeAdController controller = inters(640);
        controller.startRequestAd(0, run);
        waitFor(() -> MMStandIn.loadCalls == 1);
        // At 490 ms nothing is reported. At 500 ms success and show arrive together, so success is
        // held back with the show rather than reported at load.
        idleFor(490);
        assertTrue(run.events.isEmpty());
        idleFor(10);
        assertEquals(List.of("success 640", "show 640"), run.events);

        View ad = find(content(), "Mimo interstitial ad");
        // The second click adds no second "click 640".
        ad.performClick();
        ad.performClick();
        content().findViewWithTag("close").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("success 640", "show 640", "click 640", "close 640"), run.events);
        assertNull(find(content(), "Mimo interstitial ad"));

        // the controller is free for the next one
        request(controller, 2);
        assertEquals(List.of("success 640", "show 640"), run.events.subList(4, 6));
        assertEquals(List.of("shown", "shown"), run.shows);
    }

    @Test
    public void aFailedLoadGivesTheZoneToTheNextPlatformOnlyThen() throws Exception {
        // Only 640's position fails, so 696 still loads.
        MMStandIn.failLoads("pos_640", 40001, "no fill");
        RealTimeAdController controller = inters(640, 696);
        controller.startRequestAd(0, run);
        waitFor(() -> MMStandIn.loadCalls == 1);
        // After the failed load there is no show result yet, because the zone has not given up.
        assertTrue(run.shows.isEmpty());
        // The second platform is asked only after another half second of looper time; until then
        // loadCalls stays 1.
        idleFor(500);
        waitFor(() -> MMStandIn.loadCalls == 2);
        idleFor(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("fail 640", "success 696", "show 696"), run.events);
        assertEquals(List.of("shown"), run.shows);
    }

    @Test
    public void inTestModeAShownInterstitialGetsACloseButtonThatClosesIt() throws Exception {
        // The flag is static; reset sets it back to false after the test.
        AdLogger.isOpenAdsTest = true;
        request(inters(640), 1);
        assertEquals(List.of("success 640", "show 640"), run.events);
        List<View> buttons = views(content(), v -> v instanceof Button);
        assertEquals(1, buttons.size());
        assertEquals("关闭", ((Button) buttons.get(0)).getText().toString());

        buttons.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("success 640", "show 640", "close 640"), run.events);
        assertTrue(views(content(), v -> v instanceof Button).isEmpty());
    }

    @Test
    public void templateInterstitialOverlayGetsAWorkingCloseButtonAfterItsDelay() throws Exception {
        RealTimeAdController controller = inters(696);
        request(controller, 1);
        assertEquals(List.of("success 696", "show 696"), run.events);
        // The overlay sits three levels above the template view and must be a direct child of
        // content.
        ViewGroup overlay = (ViewGroup) find(content(), "Mimo template ad").getParent().getParent().getParent();
        assertEquals(content(), overlay.getParent());
        Button close = (Button) views(overlay, v -> v instanceof Button).get(0);
        assertEquals(View.GONE, close.getVisibility());
        // Two seconds of looper time make the close button visible, with no online delay set.
        idleFor(2000);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("success 696", "show 696", "close 696"), run.events);
        assertNull(overlay.getParent());

        // a click on the next one reports it and closes it two seconds later
        request(controller, 2);
        find(content(), "Mimo template ad").performClick();
        idleFor(1900);
        assertNotNull(find(content(), "Mimo template ad"));
        idleFor(100);
        // The first overlay left three events, so this one's four are at indexes 3 to 6.
        assertEquals(List.of("success 696", "show 696", "click 696", "close 696"), run.events.subList(3, 7));
        assertNull(find(content(), "Mimo template ad"));

        // one that fails to render takes its dimmed overlay away and is closed
        MMStandIn.failRenders = true;
        int children = ((ViewGroup) content()).getChildCount();
        request(controller, 3);
        // A failed render reports success then close, with no show.
        assertEquals(List.of("success 696", "close 696"), run.events.subList(7, 9));
        assertEquals(children, ((ViewGroup) content()).getChildCount());
    }

    @Test
    public void nativeOverlaySkinsShowTheFeedAdPulseAndCloseOnTheirImageOrAfterAClick() throws Exception {
        ShadowChoreographer.setPaused(true); // the pulse moves with the looper's clock
        String[] skins = {"one", "two", "three"};
        int[] platIds = {782, 783, 784};
        for (int i = 0; i < 3; i++) {
            // The close delay and the action-button animation are set per skin name, so each of
            // the three skins is configured before its own request.
            online("inters_closebtn_delaytime_" + skins[i], "1");
            online("inters_actionbtn_animator_" + skins[i], "1");
            int id = platIds[i];
            // Cleared for each skin so the first overlay's events start at index 0.
            run.events.clear();
            RealTimeAdController controller = inters(id);

            ViewGroup overlay = requestNative(controller);
            assertEquals(List.of("success " + id, "show " + id), run.events);
            assertNotNull(find(overlay, "Mimo f")); // the title cut to six characters
            assertNotNull(find(overlay, "A placeholder feed ad"));
            View action = (View) find(overlay, "Open").getParent();
            // The close image is found as the first ImageView hidden right after the show.
            ImageView close = (ImageView) views(overlay, v -> v instanceof ImageView && v.getVisibility() == View.GONE).get(0);
            idleFor(1000);
            assertEquals(View.VISIBLE, close.getVisibility());
            // After one second of paused-choreographer time, the action view's scale below 1 shows
            // the pulse has run.
            assertTrue(id + " pulses", action.getScaleX() < 1f);
            Player.tap(close);
            assertNull(overlay.getParent());
            assertEquals("the close image closes, no click", List.of("success " + id, "show " + id, "close " + id), run.events);

            overlay = requestNative(controller);
            ((View) find(overlay, "Open").getParent()).performClick();
            assertNull(overlay.getParent());
            assertEquals(List.of("success " + id, "show " + id, "click " + id, "close " + id), run.events.subList(3, 7));
        }
    }
}
