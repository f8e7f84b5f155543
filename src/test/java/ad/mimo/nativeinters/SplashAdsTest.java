/*
 * Runs splash zones (type 2) into a RelativeLayout root through the concrete controller.
 * splashZone sets skipBtn, which decides whether the native splash gets its skip button and
 * countdown. The tests cover the SDK splash (640), falling through from a failed SDK splash to the
 * house splash (521), and the native splash (643). For the native splash they check its views, its
 * countdown and how it closes on a click or skip. Events are read from run, and the running
 * adapter from run.adapter.
 */
package ad.mimo.nativeinters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMStandIn;
import com.xiaomi.ad.mediation.splashad.MMAdSplash;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import ad.mimo.config.SplashAdzConfig;

/** Splashes through the concrete controller: the SDK's, the native one drawn here, and the house one. */
public class SplashAdsTest extends AdsTestBase {
    /** The game's splash container: a RelativeLayout, which keeps the native splash's lower band below its ad panel. */
    private RelativeLayout root;

    @Before
    public void setUp() {
        root = new RelativeLayout(activity);
        activity.setContentView(root);
    }

    /**
     * Per the last test, skipBtn 1 gives the native splash a skip button and countdown, and 0
     * gives neither.
     */
    private static SplashAdzConfig splashZone(int platId, String ids, int skipBtn) {
        SplashAdzConfig zone = zone(new SplashAdzConfig(), 2, plat(platId, ids, 1));
        zone.skipBtn = skipBtn;
        return zone;
    }

    @Test
    public void sdkSplashShowsInTheRootClicksClosesOnceAndReportsALaterErrorAsAShowError() throws Exception {
        request(splashZone(640, "mimo_app,splash_pos", 0), root);
        waitFor("show 640");
        assertTrue(run.adapter instanceof MimoSplashAd);
        assertEquals(Arrays.asList("shown"), run.shows);

        // an error the SDK sends once the splash shows is a show error, not a failed request
        Field sdkListener = MimoSplashAd.class.getDeclaredField("listener");
        sdkListener.setAccessible(true);
        ((MMAdSplash.SplashAdInteractionListener) sdkListener.get(run.adapter)).onError(new MMAdError(3, "render failed"));
        // The error is only logged under DBT-AD as a show error; no "fail 640" is added to the
        // events.
        assertTrue(ShadowLog.getLogsForTag("DBT-AD").stream().anyMatch(l -> l.msg.endsWith("report show error 3 render failed")));
        assertEquals(Arrays.asList("success 640", "show 640"), run.events);

        find(root, "Mimo splash ad").performClick();
        find(root, "close").performClick();
        // Idling for the SDK's full show time still gives only one close.
        shadowOf(Looper.getMainLooper()).idleFor(MMAdSplash.SHOW_MS, TimeUnit.MILLISECONDS);

        assertEquals(Arrays.asList("success 640", "show 640", "click 640", "close 640"), run.events);
        assertNull(find(root, "Mimo splash ad"));
    }

    @Test
    public void failedSdkSplashFallsThroughToTheHouseSplash() throws Exception {
        MMStandIn.failLoads("splash_pos", 204, "no fill");
        SplashAdzConfig zone = splashZone(640, "mimo_app,splash_pos", 0);
        // The house platform has priority 2, so it is asked only after 640 has failed.
        zone.adPlatDistribConfigs.add(plat(521, "house_app,house_pos", 2));

        request(zone, root);
        waitFor("show 521");

        assertEquals(Arrays.asList("fail 640", "success 521", "show 521"), run.events);
        // errors holds the SDK's code and message exactly as given to failLoads.
        assertEquals(Arrays.asList("204 no fill"), run.errors);
        assertTrue(run.adapter instanceof ApiSplashAdapter);
        // house id 21 lays the splash over the whole activity
        TextView words = (TextView) find(activity.getWindow().getDecorView(), "House splash ad");
        assertNull(find(root, "House splash ad"));
        words.performClick();
        find(activity.getWindow().getDecorView(), "close").performClick();
        assertEquals(Arrays.asList("fail 640", "success 521", "show 521", "click 521", "close 521"), run.events);
    }

    @Test
    public void nativeSplashDrawsTheAdAndTheAppAndItsCountdownEndsIt() throws Exception {
        request(splashZone(643, "mimo_app,native_splash_pos", 1), root);
        waitFor("show 643");
        assertEquals(Arrays.asList("success 643", "show 643"), run.events);

        // The native splash's parts are looked up by the ids it gives them.
        assertNotNull(root.findViewById(999));
        assertNotNull(find(root, "Mimo feed ad"));
        assertNotNull(find(root, "A placeholder feed ad"));
        assertEquals("Weltaria Game", ((TextView) root.findViewById(888)).getText().toString());
        assertNotNull(((ImageView) root.findViewById(666)).getDrawable());
        assertNotNull(find(root, "游戏创造快乐"));
        assertNotNull(find(root, "跳过"));
        // The countdown is found by its first text, "5".
        TextView countdown = (TextView) find(root, "5");

        // the countdown ticks once a second on its timer; let it reach 4, then shorten the rest
        MimoNativeSplash splash = (MimoNativeSplash) run.adapter;
        waitFor(() -> "4".contentEquals(countdown.getText()));
        // Once it reads 4, timeNumber is set to 1, so the countdown ends on its next ticks instead
        // of running on to zero from 4.
        splash.timeNumber = 1;
        waitFor("close 643");
        assertEquals("0", countdown.getText().toString());
        // Waiting past another tick shows that the end of the countdown reports the close only
        // once.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("success 643", "show 643", "close 643"), run.events);
    }

    @Test
    public void nativeSplashOfAVideoAdLoadsOnceSucceedsOnceAndShows() throws Exception {
        // The test's name calls this pattern type a video ad.
        MMStandIn.feedPatternType = 5;
        request(splashZone(643, "mimo_app,native_splash_pos", 1), root);
        waitFor("success 643");
        // The sleep and idle give a second load or success the chance to arrive before the counts
        // are checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, MMStandIn.loadCalls);
        assertEquals(1, run.count("success 643"));
        // drawn like a picture ad, and shown
        waitFor("show 643");
        assertNotNull(find(root, "Mimo feed ad"));
        assertNotNull(find(root, "跳过"));
    }

    @Test
    public void nativeSplashClosesAfterAClickAndOnSkip() throws Exception {
        request(splashZone(643, "mimo_app,native_splash_pos", 1), root);
        waitFor("show 643");

        root.findViewById(999).performClick();
        find(root, "跳过").performClick();

        // The click closes the splash and the skip reports a second close, so "close 643" appears
        // twice.
        assertEquals(Arrays.asList("success 643", "show 643", "click 643", "close 643", "close 643"), run.events);
    }

    @Test
    public void nativeSplashWithoutSkipButtonHasNoCountdown() throws Exception {
        request(splashZone(643, "mimo_app,native_splash_pos", 0), root);
        waitFor("show 643");

        assertNull(find(root, "跳过"));
        assertNull(find(root, "5"));
    }
}
