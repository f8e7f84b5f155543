/*
 * Starts GameActivity under Robolectric through create, start and resume, checks that UserApp
 * holds that same instance as its main activity, prints every captured log line, then takes the
 * activity down.
 */
package example;

import static org.junit.Assert.assertSame;

import com.weltaria.common.UserApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The start: Robolectric starts UserApp from the manifest, then the game's activity; prints what the SDK logged. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void start() {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // This is a reference check, so UserApp must hold this very instance.
        assertSame(game.get(), UserApp.curApp().getMainAct());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
        game.pause().stop().destroy();
    }
}
