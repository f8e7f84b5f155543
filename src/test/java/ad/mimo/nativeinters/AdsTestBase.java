/*
 * Runs every ad test on one pattern. Each test gets a freshly built GameActivity and an AdRun,
 * which is the controller's owner and records what the game hears. Static state is cleared both
 * before the activity is built and after it is torn down: MMStandIn, ApiStandIn, GameEngine's
 * calls, the test-mode flag and MiMoSdkManager's close times. A test builds a zone with zone, plat
 * and mimo, then runs it through controller or request. It then calls waitFor to pump the main
 * looper while the rotation thread works, and looks up the shown views with views or find.
 */
package ad.mimo.nativeinters;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltaria.common.online.OnlineParamManager;
import com.xiaomi.ad.mediation.MMStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import ad.api.ApiStandIn;
import ad.mimo.config.AdPlatConfig;
import ad.mimo.config.AdzBaseConfig;
import ad.mimo.utils.AdLogger;
import ad.rotation.RealTimeAdController;
import engine.GameEngine;
import example.GameActivity;

/**
 * The ad tests' base: the game's activity for the ads to show in, on fresh ad SDK stand-ins; zones run
 * by the concrete controller, whose owner is the run that records what the game hears; and the ways to
 * wait for the rotation and to find the views it shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdsTestBase {
    /**
     * Kept so that endGame can take the activity through pause, stop and destroy.
     */
    private ActivityController<GameActivity> game;
    protected GameActivity activity;
    /**
     * JUnit builds a new instance for each test, so the events, shows and binders recorded here
     * always start empty.
     */
    protected final AdRun run = new AdRun();

    @Before
    public void startGame() throws Exception {
        // The reset also runs before setup, so statics left by a test that failed before its
        // @After cannot reach the new activity.
        reset();
        game = Robolectric.buildActivity(GameActivity.class).setup();
        activity = game.get();
    }

    @After
    public void endGame() throws Exception {
        activity.finish(); // a native splash's countdown timer stops on a finishing activity
        game.pause().stop().destroy();
        // The reset after teardown also clears whatever the ad code recorded while the activity
        // was going down.
        reset();
    }

    /** Resets the stand-ins, the game engine's calls and the test mode, and forgets the closes. */
    private static void reset() throws Exception {
        MMStandIn.reset();
        ApiStandIn.reset();
        GameEngine.clear();
        AdLogger.isOpenAdsTest = false;
        // The close times are static fields, so without clearing them a close in one test would
        // hold back the banner or native request of the next.
        forgetCloses();
    }

    /** Forgets the last banner and native ad closes, so they may be asked for again. */
    protected static void forgetCloses() throws Exception {
        // The fields are private and are reached by name through reflection; setLong with a null
        // target works because they are static. A renamed field fails here with
        // NoSuchFieldException.
        for (String name : new String[]{"closeBannerTime", "closeNativeTime"}) {
            Field f = MiMoSdkManager.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setLong(null, 0L);
        }
    }

    protected void online(String key, String value) {
        // commit writes synchronously, so the value is stored before this returns and the next ad
        // request can read it.
        activity.getSharedPreferences(OnlineParamManager.FILE, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** A zone of the type (index in ConfigManager.AD_TYPES) holding the platforms, asked for in 3 s, each in 1 s. */
    protected static <T extends AdzBaseConfig> T zone(T zone, int adzType, AdPlatConfig... plats) {
        // The id comes from the type, so type 1 gives "test_1", and two zones of one type in a
        // test share an id.
        zone.adzId = "test_" + adzType;
        zone.adzType = adzType;
        zone.reqOutTime = 3;
        zone.skipOutTime = 1;
        // Appends to the zone's list, so platforms a caller adds afterwards, as SplashAdsTest
        // does, come after these.
        zone.adPlatDistribConfigs.addAll(List.of(plats));
        return zone;
    }

    /** A platform asking for the ids "appId,posId"; the lower priority is asked first. */
    protected static AdPlatConfig plat(int platId, String ids, int priority) {
        AdPlatConfig p = new AdPlatConfig();
        p.platId = platId;
        p.adIdVals = ids;
        p.priority = priority;
        p.percent = 1;
        return p;
    }

    /** Mimo platforms in this order of priority; platform N asks for position "pos_N". */
    protected static AdPlatConfig[] mimo(int... platIds) {
        AdPlatConfig[] plats = new AdPlatConfig[platIds.length];
        for (int i = 0; i < platIds.length; i++) {
            // Priority is the position plus one, so mimo(640, 696) gives 640 priority 1 and 696
            // priority 2, and 640 is asked first with the ids "mimo_app,pos_640".
            plats[i] = plat(platIds[i], "mimo_app,pos_" + platIds[i], i + 1);
        }
        return plats;
    }

    /** The zone's concrete controller, in the game's activity, with the run as its owner. */
    protected RealTimeAdController controller(AdzBaseConfig zone, ViewGroup root) {
        return new RealTimeAdController(activity, zone, root, run);
    }

    /** Asks the zone's rotation for an ad through a new controller. */
    protected void request(AdzBaseConfig zone, ViewGroup root) {
        // Each call builds a new controller, so nothing from an earlier controller carries over;
        // the run serves both as owner and as the request's callback.
        controller(zone, root).startRequestAd(1, run);
    }

    /**
     * Runs the main looper (its clock standing) until the rotation thread and the image loads have
     * done their part, then once more.
     */
    protected void waitFor(BooleanSupplier done) throws InterruptedException {
        // The limit is in wall-clock time because the rotation works on its own thread while the
        // looper's clock stands still.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The failure message carries everything heard so far, which shows where the
                // rotation stopped.
                fail("timed out: " + run.events + " " + run.shows);
            }
            // idle runs only the tasks due at the current looper time; the short sleep gives the
            // rotation thread time to post its next step.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        // The last idle runs what the step that met the condition posted, such as the show that
        // follows a success.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The same until the game has heard this, an adapter's event or a show result. */
    protected void waitFor(String heard) throws InterruptedException {
        waitFor(() -> run.events.contains(heard) || run.shows.contains(heard));
    }

    /** The views under root, root too, that pass the test, in the tree's order. */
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

    /** The view in front (the last in the tree) of those under root that show the text or have it as tag; null when none. */
    protected static View find(View root, String text) {
        // The text is compared with contentEquals because getText returns a CharSequence. The last
        // match is taken because later children are drawn over earlier ones.
        List<View> found = views(root, v -> text.equals(v.getTag()) || v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    protected View content() {
        return activity.findViewById(android.R.id.content);
    }
}
