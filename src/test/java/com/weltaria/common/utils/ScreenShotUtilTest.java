/*
 * Checks ScreenShotUtil's global status. Setting 1 adds FLAG_SECURE to the window of every open
 * activity, setting 0 clears it from those still open, and other values change neither the status
 * nor the windows. An activity destroyed before a change keeps whatever flag it had.
 */
package com.weltaria.common.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import example.GameActivity;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotUtilTest {
    private static int secure(ActivityController<GameActivity> c) {
        // Masks the window flags down to FLAG_SECURE, so the result is either that flag's value or
        // 0.
        return c.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE;
    }

    @Test
    public void statusGoesToEveryOpenActivityAndIsKept() {
        ActivityController<GameActivity> first = Robolectric.buildActivity(GameActivity.class).setup();
        ActivityController<GameActivity> second = Robolectric.buildActivity(GameActivity.class).setup();
        // Both activities are set up before any change, so both are open when the status is set.
        assertEquals(0, ScreenShotUtil.getScreenShotStatus());

        ScreenShotUtil.setScreenShotStatus(1);
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE, secure(first));
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE, secure(second));
        assertEquals(1, ScreenShotUtil.getScreenShotStatus());

        // Values other than 0 and 1 change nothing.
        ScreenShotUtil.setScreenShotStatus(2);
        assertEquals(1, ScreenShotUtil.getScreenShotStatus());
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE, secure(first));

        // A destroyed activity is no longer tracked; the open one is cleared.
        first.pause().stop().destroy();
        ScreenShotUtil.setScreenShotStatus(0);
        assertEquals(0, secure(second));
        // The destroyed activity keeps FLAG_SECURE because it was no longer tracked when 0 was
        // set.
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE, secure(first));
        assertEquals(0, ScreenShotUtil.getScreenShotStatus());
        second.pause().stop().destroy();
    }
}
