package ad.mimo.nativeinters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.ad.mediation.MMStandIn;
import com.xiaomi.ad.mediation.splashad.MMAdSplash;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import ad.mimo.config.AdzConfig2;

/** Splashes through the concrete controller: the SDK's, the native one drawn here, and the house one. */
public class SplashAdsTest extends AdsTestBase {
    private FrameLayout root;

    @Before
    public void setUp() {
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    private static AdzConfig2 splashZone(int platId, String ids, int skipBtn) {
        AdzConfig2 zone = AdRun.zone(new AdzConfig2(), 2, platId, ids);
        zone.skipBtn = skipBtn;
        return zone;
    }

    @Test
    public void sdkSplashShowsInTheRootClicksAndClosesOnce() throws Exception {
        run.start(activity, splashZone(640, "mimo_app,splash_pos", 0), root).waitFor("show");
        assertTrue(run.adapter instanceof MimoSplashAd);
        assertEquals(Arrays.asList("shown"), run.shows);

        AdRun.find(root, "Mimo splash ad").performClick();
        AdRun.find(root, "close").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(MMAdSplash.SHOW_MS, TimeUnit.MILLISECONDS);

        assertEquals(Arrays.asList("success", "show", "click", "close"), run.events);
        assertNull(AdRun.find(root, "Mimo splash ad"));
    }

    @Test
    public void failedSdkSplashFallsThroughToTheHouseSplash() throws Exception {
        MMStandIn.failLoads("splash_pos", 204, "no fill");
        AdzConfig2 zone = splashZone(640, "mimo_app,splash_pos", 0);
        zone.adPlatDistribConfigs.add(AdRun.plat(521, "house_app,house_pos", 2));

        run.start(activity, zone, root).waitFor("show");

        assertEquals(Arrays.asList("fail:204 no fill", "success", "show"), run.events);
        assertTrue(run.adapter instanceof ApiSplashAdapter);
        // house id 21 lays the splash over the whole activity
        TextView words = (TextView) AdRun.find(activity.getWindow().getDecorView(), "House splash ad");
        assertNull(AdRun.find(root, "House splash ad"));
        words.performClick();
        AdRun.find(activity.getWindow().getDecorView(), "close").performClick();
        assertEquals(Arrays.asList("fail:204 no fill", "success", "show", "click", "close"), run.events);
    }

    @Test
    public void nativeSplashDrawsTheAdAndTheAppAndItsCountdownEndsIt() throws Exception {
        run.start(activity, splashZone(643, "mimo_app,native_splash_pos", 1), root).waitFor("show");
        assertEquals(Arrays.asList("success", "show"), run.events);

        assertNotNull(root.findViewById(999));
        assertNotNull(AdRun.find(root, "Mimo feed ad"));
        assertNotNull(AdRun.find(root, "A placeholder feed ad"));
        assertEquals("Weltaria Game", ((TextView) root.findViewById(888)).getText().toString());
        assertNotNull(((ImageView) root.findViewById(666)).getDrawable());
        assertNotNull(AdRun.find(root, "游戏创造快乐"));
        assertNotNull(AdRun.find(root, "跳过"));
        TextView countdown = (TextView) AdRun.find(root, "5");

        // the countdown ticks once a second on its timer; let it reach 4, then shorten the rest
        MimoNativeSplash splash = (MimoNativeSplash) run.adapter;
        for (int i = 0; i < 200 && !"4".contentEquals(countdown.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("4", countdown.getText().toString());
        splash.timeNumber = 1;
        run.waitFor("close");
        assertEquals("0", countdown.getText().toString());
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("success", "show", "close"), run.events);
    }

    @Test
    public void nativeSplashClosesAfterAClickAndOnSkip() throws Exception {
        run.start(activity, splashZone(643, "mimo_app,native_splash_pos", 1), root).waitFor("show");

        root.findViewById(999).performClick();
        AdRun.find(root, "跳过").performClick();

        assertEquals(Arrays.asList("success", "show", "click", "close", "close"), run.events);
    }

    @Test
    public void nativeSplashWithoutSkipButtonHasNoCountdown() throws Exception {
        run.start(activity, splashZone(643, "mimo_app,native_splash_pos", 0), root).waitFor("show");

        assertNull(AdRun.find(root, "跳过"));
        assertNull(AdRun.find(root, "5"));
    }
}
