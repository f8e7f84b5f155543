/*
 * Checks that the app joins its lifecycle tracking as soon as a GameActivity is set up. The
 * tracker, the app and UserAppHelper all report that activity as top or main while it is in front.
 * After about six seconds in front, pausing and stopping it makes the tracker report the
 * background and leaves at least five seconds of open time saved.
 */
package com.weltaria.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorlatra.common.anti_addiction.utils.DBTOpenTimeAgent;
import com.weltaria.common.utils.ActivityLifecycleCallbackUtils;
import com.weltaria.common.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import example.GameActivity;

@RunWith(RobolectricTestRunner.class)
public class UserAppStartTest {
    @Test
    public void lifecycleTrackingIsJoinedAtStart() {
        UserApp app = UserApp.curApp();
        ActivityLifecycleCallbackUtils tracking = ActivityLifecycleCallbackUtils.getInstance(app);
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();

        assertFalse(tracking.isBackground());
        assertSame(game.get(), tracking.getTopActivity());
        assertSame(game.get(), app.getMainAct());
        assertSame(game.get(), UserAppHelper.getInstance().getMainAct());

        // Advancing the main looper six seconds lets foreground time accrue, and the check below
        // asks only for five, leaving a second of margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        game.pause().stop();

        assertTrue(tracking.isBackground());
        // The total is stored as a string, so it is parsed, and the default "0" makes a missing
        // key fail the five-second check rather than throw.
        long saved = Long.parseLong(SharedPreferencesUtil.getInstance().getString(DBTOpenTimeAgent.SP_KEY_TOTAL_TIME, "0"));
        assertTrue("open time saved: " + saved, saved >= 5);
        game.destroy();
    }
}
