/*
 * Robolectric tests of what UserApp's start does to the ad SDK. FreshUserApp clears the SDK
 * singletons before the real onCreate runs, so each test's application starts the SDK as if for
 * the first time. The first test runs the main looper's queued work, then checks for a single SDK
 * init and the unpacked images. The second checks that bringing up GameActivity while the
 * HideLocalApi property is set removes the storage root.
 */
package ad.mimo.nativeinters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weltaria.api.utils.StorageUtil;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.ActivityLifecycleCallbackUtils;
import com.xiaomi.ad.mediation.MMStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;

import example.GameActivity;

/** The ad SDK start, from UserApp's own start (with the SDK's singletons fresh). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AdSdkStartTest.FreshUserApp.class)
public class AdSdkStartTest {
    /** UserApp, started with no ad SDK state left from earlier tests. */
    public static class FreshUserApp extends UserApp {
        @Override
        public void onCreate() {
            try {
                // Each class's static instance field is nulled by reflection; a missing field
                // fails app creation with IllegalStateException.
                for (Class<?> c : new Class<?>[]{MiMoSdkManager.class, ActivityLifecycleCallbackUtils.class}) {
                    Field f = c.getDeclaredField("instance");
                    f.setAccessible(true);
                    f.set(null, null);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            DauAdsAppManager.instance = null;
            // Reset here so the init counts the test reads come only from this application's
            // start.
            MMStandIn.reset();
            // The real start runs only after every singleton is cleared.
            super.onCreate();
        }
    }

    private static File images() {
        return new File(StorageUtil.getRootPath(), "api_save_document");
    }

    @Test
    public void startInitialisesTheMimoSdkOnceAndUnpacksTheHouseAdImages() {
        // Runs whatever the start queued on the main looper, so the init and the unpacking are
        // done before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // the zones hold several Mimo platforms (640, 696): one init, with the first app id
        assertEquals(1, MMStandIn.initCalls);
        assertEquals("mimo_app_id", MMStandIn.initAppId);
        assertTrue(MiMoSdkManager.getInstance().isInitialized());
        // the placeholder zips are unpacked; a missing "_en" zip falls back to the "_zh" one
        assertTrue(new File(images(), "ban_zh/banner_1.png").isFile());
        assertTrue(new File(images(), "ban_en/banner_1.png").isFile());
        assertTrue(new File(images(), "itst_zh/insert_1.png").isFile());
        assertTrue(new File(images(), "splash_zh/splash_1.png").isFile());
        assertTrue(new File(images(), "feeds_zh/feed_1.png").isFile());
    }

    @Test
    public void comingToTheFrontWithHideLocalApiDeletesTheHouseAdImages() {
        // This test's own application start has already unpacked the images, so the folder exists
        // before the activity comes up.
        assertTrue(images().isDirectory());
        System.setProperty("weltaria.HideLocalApi", "true");
        ActivityController<GameActivity> game = null;
        try {
            // setup drives the activity through create, start and resume while the property is
            // set.
            game = Robolectric.buildActivity(GameActivity.class).setup();
        } finally {
            // Cleared in finally, so the property cannot leak into later tests even if setup
            // throws.
            System.clearProperty("weltaria.HideLocalApi");
        }
        // The whole storage root is gone, not only the image folder.
        assertFalse(new File(StorageUtil.getRootPath()).exists());
        // Takes the activity down so it does not outlive the test.
        game.pause().stop().destroy();
    }
}
