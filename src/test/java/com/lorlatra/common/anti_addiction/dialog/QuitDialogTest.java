/*
 * Drives `QuitDialog` directly on a live activity and records each listener call as
 * "viewId:action", or "dismiss". The test checks three things. Back press is ignored. A click
 * disables the button and calls back only after two animation durations. The listener's boolean
 * return decides whether the dialog stays open or closes with exactly one dismiss.
 */
package com.lorlatra.common.anti_addiction.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.lorlatra.common.anti_addiction.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import example.GameActivity;

@RunWith(RobolectricTestRunner.class)
public class QuitDialogTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own freshly set-up activity.
     */
    private final ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();

    @After
    public void tearDown() {
        game.pause().stop().destroy();
    }

    @Test
    public void quitCallsBackAfterTheAnimationAndTrueCloses() {
        List<String> calls = new ArrayList<>();
        // A one-element array lets the anonymous listener read an answer that the test changes
        // between the two clicks.
        boolean[] answer = {false};
        new QuitDialog(game.get(), new ActionDialog.DialogListener() {
            @Override
            public boolean itemClick(int viewId, int action) {
                calls.add(viewId + ":" + action);
                return answer[0];
            }

            @Override
            public void viewDismiss() {
                calls.add("dismiss");
            }
        }).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.onBackPressed();
        assertTrue("not cancellable", dialog.isShowing());

        View quit = dialog.findViewById(R.id.quit_btn);
        // The callback is due after twice the animation duration. If the resource were 150 ms,
        // `wait` would be 300: nothing has happened at 299 ms, and the call arrives at 300 ms.
        int wait = 2 * game.get().getResources().getInteger(R.integer.btn_scale_animation_duration);
        quit.performClick();
        // The button is disabled as soon as it is clicked, which stops repeated clicks while the
        // animation runs.
        assertFalse(quit.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait - 1));
        assertTrue("waits for the button animation", calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of(R.id.quit_btn + ":1"), calls);
        // Returning false from `itemClick` re-enables the button and leaves the dialog open for
        // another try.
        assertTrue("false keeps the dialog", quit.isEnabled() && dialog.isShowing());

        answer[0] = true;
        quit.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait));
        assertEquals(2, calls.size());
        // With true, the dialog is still showing right after the callback and closes within the
        // next 500 ms. `viewDismiss` is reported once, after both item clicks.
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(dialog.isShowing());
        assertEquals("one dismiss", List.of(R.id.quit_btn + ":1", R.id.quit_btn + ":1", "dismiss"), calls);
    }
}
