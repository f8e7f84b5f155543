/*
 * Checks the under-age play limit end to end, from stored rules to the quit dialog.
 * `rulesForToday` writes a rules JSON into the online-parameter preferences, and `startFromWorker`
 * then starts the check off the main thread. Each test reads the outcome from the latest dialog,
 * from whether the activity is finishing and from whether the process was killed. `setUp` empties
 * the client's manager map and the online-time agent's callback, so nothing from an earlier test
 * carries over.
 */
package com.lorlatra.common.anti_addiction;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import com.lorlatra.common.anti_addiction.R;
import com.weltaria.common.UserApp;
import com.weltaria.common.managers.AntiAddictionManager;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.online.OnlineParamManager;
import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import example.GameActivity;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionManagerTest {
    private ActivityController<GameActivity> game;

    @Before
    public void setUp() throws Exception {
        // `DBTClient` keeps its managers in a static map. Clearing it through reflection means no
        // manager from an earlier test, with its rules and timers, answers this test's
        // `getManager` call.
        Field managers = DBTClient.class.getDeclaredField("managers");
        managers.setAccessible(true);
        ((Map<?, ?>) managers.get(null)).clear();
        // The online-time agent is a shared singleton, so a callback left by the previous test is
        // removed here.
        DBTOnlineTimeAgent.instance().setCallback(null);
        game = Robolectric.buildActivity(GameActivity.class).setup();
    }

    @After
    public void tearDown() {
        game.pause().stop().destroy();
    }

    /** Rules for today (a special date): the whole day open, with this many minutes. */
    private static void rulesForToday(int minutes) {
        // Month and day are not zero-padded, so 4 October 2025 is written "2025-10-4", the same
        // form used for `otherDate` entries in the helper test.
        String today = new SimpleDateFormat("yyyy-M-d", Locale.US).format(new Date());
        // The weekend list is empty and today is the only special date. Its window covers the
        // whole day, and `playDuration` is in minutes.
        String rules = "{\"timeControl\":{\"weekend\":{\"data\":[]},\"otherDate\":{\"data\":[\"" + today + "\"],"
                + "\"periodControl\":{\"playDuration\":" + minutes + ",\"playArea\":[\"00:00_24:00\"]}}}}";
        // `commit` writes synchronously, so the rules are stored before the check reads them.
        UserApp.curApp().getSharedPreferences(OnlineParamManager.FILE, Context.MODE_PRIVATE)
                .edit().putString(AntiAddictionManagerImpl.RULES_KEY, rules).commit();
    }

    private static void startFromWorker() throws InterruptedException {
        // The check is started from a plain thread and joined. Idling the main looper afterwards
        // runs whatever that check posted to the UI thread, such as showing a dialog.
        Thread worker = new Thread(() -> DBTClient.getManager(AntiAddictionManager.class).startUnderAgeCheck());
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void forbiddenDayShowsQuitAndQuitLeavesTheGame() throws Exception {
        rulesForToday(0);
        startFromWorker();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());

        quit.findViewById(R.id.quit_btn).performClick();
        // The quit button answers only after its animation, so one second of looper time lets the
        // delayed callback finish, close the game and kill the process.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(game.get().isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(quit.isShowing());
    }

    @Test
    public void noRulesAllowNoPlay() throws Exception {
        // Nothing is stored under the rules key, and the check still shows the blocking dialog.
        startFromWorker();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void allowedDayCountsPlayTimeUntilTheAllowanceIsUsed() throws Exception {
        rulesForToday(1);
        startFromWorker();
        assertNull(ShadowDialog.getLatestDialog());

        // One minute is 60 s: after 55 s there is still no dialog, and the further 5 s reach 60 s
        // and bring it up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
        assertNull("55 s of 60", ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
