/*
 * Runs UpgradeProvider end to end against a LocalServer whose UpdateStrategyService answers
 * strategy checks and serves the APK, with the remote-config host property pointing at it. Each
 * setUp clears static state that survives tests: the DBTClient manager map, FileProvider's root
 * cache and the cancel flag. It then registers seeded random bytes as the APK and reports
 * connected Wi-Fi. strategy() builds the JSON, saveStrategy writes a saved bean into MMKV, and
 * showDialogFor runs a fresh provider's welcome check. Background work is awaited by polling while
 * idling the main looper.
 */
package app.upgrade.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.tallara.update.R;
import com.tencent.mmkv.MMKV;
import com.weltaria.common.UserApp;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.online.OnlineParamManager;
import com.weltaria.route.upgrade.UpgradeProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.update.dialog.UpdateNormalDialog;
import app.update.stats.DownloadPrefs;
import app.update.stats.UpdateSpUtil;
import app.update.stats.UpdateUtils;
import example.GameActivity;
import local.server.LocalServer;
import local.server.UpdateStrategyService;

@RunWith(RobolectricTestRunner.class)
public class UpgradeProviderTest {
    private LocalServer server;
    private UpdateStrategyService service;
    private ActivityController<GameActivity> game;
    private Application app;
    /**
     * Fixed 64 KB content keeps the md5 checks repeatable and puts the 32 KB and 16 KB pause
     * points inside the file.
     */
    private final byte[] apk = new byte[64 * 1024];
    private String apkUrl;
    /**
     * Counts calls of the callback given to showUpgradeDialog; each finished flow adds one, and a
     * rise with no dialog means none was due.
     */
    private final AtomicInteger callbacks = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        app = UserApp.curApp();
        // DateUtils.isToday reads Robolectric's clock, the saved times the real one.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ((Map<?, ?>) field(DBTClient.class, "managers")).clear();
        // FileProvider keeps the roots of the first test's data dir; each test has its own
        ((Map<?, ?>) field(FileProvider.class, "sCache")).clear();
        // Static flag: a stop pressed in one test would otherwise carry into the next.
        UpdateNormalDialog.downloadCancelled = false;
        server = new LocalServer();
        service = new UpdateStrategyService(server);
        // Points the strategy request and host at the local server; tearDown clears it again.
        System.setProperty("weltaria.host.remotecfg", server.url());
        new Random(6).nextBytes(apk);
        apkUrl = service.putApk("game-2.0.apk", apk);
        // Connected Wi-Fi is what lets the download-on-Wi-Fi choice in exitStoreAndWifiButtons
        // start in the background.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        game = Robolectric.buildActivity(GameActivity.class).setup();
    }

    @After
    public void tearDown() {
        game.pause().stop().destroy();
        System.clearProperty("weltaria.host.remotecfg");
        server.stop();
    }

    @Test
    public void dueDialogDownloadsStopsResumesAndInstalls() throws Exception {
        service.setStrategy(strategy("s1", 1, 0, 1));
        UpgradeProvider provider = DBTClient.getManager(UpgradeProvider.class);
        provider.onWelcomeLoadConfig();
        // asked before the check answers: the dialog comes when it does
        provider.showUpgradeDialog(callbacks::incrementAndGet);
        Dialog dialog = awaitDialog();
        // The first query is URL-safe Base64 of JSON that carries the game package and its current
        // version 1.0.
        String request = new String(Base64.getUrlDecoder().decode(service.strategyQueries.get(0)), StandardCharsets.UTF_8);
        assertTrue(request, request.contains("\"pkg\":\"com.weltaria.game\"") && request.contains("\"currentVersion\":\"1.0\""));
        assertEquals("New in 2.0", text(dialog, R.id.tv_update_dialog_title));
        // Showing the dialog counts one display in the MMKV config and saves the update bean.
        assertEquals(1, config().decodeInt("alert_display_count", 0));
        assertNotNull(UpdateSpUtil.getUpdateApp());

        File file = new File(UpdateUtils.getDownloadDir(), "game-2.0.apk");
        // a longer file left from an earlier package is written over from the start
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[80 * 1024]);
        }
        // The server holds the next APK reply after 32 KB until rest is released, giving a
        // half-finished download to stop.
        CountDownLatch rest = service.pauseNextApkAt(32 * 1024);
        dialog.findViewById(R.id.bt_right).performClick();
        await("half downloaded", () -> DownloadPrefs.getInstance().getDownloadLength() == 32 * 1024);
        // While downloading, the left button reads stop updating.
        assertEquals(app.getString(R.string.stop_updating), text(dialog, R.id.bt_left));
        Thread.sleep(450);
        dialog.findViewById(R.id.bt_left).performClick();
        // Releasing the reply only after stop was pressed means the stop cuts the transfer. The
        // file is then exactly 32 KB, so the older 80 KB file was truncated rather than appended
        // to.
        rest.countDown();
        await("stop reported", () -> app.getString(R.string.download_is_cancel).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(32 * 1024, file.length());
        assertEquals(app.getString(R.string.download_update), text(dialog, R.id.bt_right));

        // An installer is registered for the exact install intent, so starting it resolves and can
        // be read back.
        Intent install = UpdateUtils.buildInstallIntent(app, file);
        ResolveInfo installer = new ResolveInfo();
        installer.activityInfo = new ActivityInfo();
        installer.activityInfo.packageName = "installer";
        installer.activityInfo.name = "Install";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(install, installer);
        Thread.sleep(450);
        dialog.findViewById(R.id.bt_right).performClick();
        await("dialog closed", () -> callbacks.get() == 1);
        // The first download had no Range and the resume asked from byte 32768, the saved length,
        // and the joined file matches the APK's md5.
        assertEquals(Arrays.asList("", "bytes=32768-"), service.apkRanges);
        assertEquals(md5(apk), md5(java.nio.file.Files.readAllBytes(file.toPath())));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("application/vnd.android.package-archive", started.getType());
        // The finished download also leaves notification 0, whose text asks the user to tap to
        // install.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.download_success_click_install),
                shadowOf(nm).getNotification(0).extras.getCharSequence("android.text").toString());
    }

    @Test
    public void stalledReadFailsOverToOneRetryThatIgnoresNoRangeAndNoNetworkChange() throws Exception {
        List<String> ranges = new CopyOnWriteArrayList<>();
        CountDownLatch rest = new CountDownLatch(1);
        // a server that ignores Range: each reply is the whole file; the first stops for 6 s after 16 KB
        // (the server answers one request at a time, so the retry is served after that)
        server.handle("/plain/", exchange -> {
            int n = ranges.size();
            // A missing Range header is recorded as the text null.
            ranges.add(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk, 0, 16 * 1024);
                out.flush();
                if (n == 0) {
                    Thread.sleep(6000);
                } else {
                    rest.await(10, TimeUnit.SECONDS);
                }
                out.write(apk, 16 * 1024, apk.length - 16 * 1024);
            } catch (InterruptedException | IOException e) {
                // the client gave up on this reply
            }
        });
        apkUrl = server.url() + "/plain/game-2.0.apk";
        Dialog dialog = showDialogFor(strategy("s1", 1, 0, 1));
        dialog.findViewById(R.id.bt_right).performClick();
        await("the stalled read failed over to the retry", () -> ranges.size() == 2);
        // The retry asks from the 16384 bytes already saved, yet every reply starts from byte 0;
        // the md5 check later shows the file still ends correct.
        assertEquals(Arrays.asList("null", "bytes=16384-"), ranges);

        // A connectivity broadcast arrives during the retry; the final count of two requests shows
        // it starts no second download.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        rest.countDown();
        File file = new File(UpdateUtils.getDownloadDir(), "game-2.0.apk");
        // An empty download file name marks the end of the download.
        await("downloaded", () -> DownloadPrefs.getInstance().getDownloadFileName().isEmpty() && file.length() >= apk.length);
        assertEquals(md5(apk), md5(java.nio.file.Files.readAllBytes(file.toPath())));
        // a second download would have been queued behind the retry: give it time to ask
        Thread.sleep(500);
        assertEquals("no second download beside the retry", 2, ranges.size());
    }

    @Test
    public void limitsAndNotTodayHoldTheDialogBack() throws Exception {
        // With DoConfigSwitch at 0 no strategy request is made at all; clearing the file restores
        // the default.
        app.getSharedPreferences(OnlineParamManager.FILE, 0).edit().putString("DoConfigSwitch", "0").commit();
        assertFalse(dialogDue(strategy("s1", 1, 1, 1)));
        assertTrue("switched off: no request", service.strategyQueries.isEmpty());
        app.getSharedPreferences(OnlineParamManager.FILE, 0).edit().clear().commit();

        // Volley runs four NetworkDispatcher threads per request queue, so a rise of at most 4
        // over many checks means they share one queue.
        long dispatchers = volleyDispatchers();
        // A reply of update false never shows a dialog.
        assertFalse(dialogDue("{\"update\":false}"));
        assertTrue(dialogDue(strategy("s1", 1, 1, 1)));
        // one a day for s1
        assertFalse(dialogDue(strategy("s1", 1, 1, 1)));
        // a new strategy starts its own count
        assertTrue(dialogDue(strategy("s2", 1, 0, 1)));
        // Marking today as not needed hides non-forced strategies, while constraint 0 still shows.
        UpdateSpUtil.saveTodayNotNeedShow();
        assertFalse(dialogDue(strategy("s2", 1, 0, 1)));
        // a forced update is shown anyway
        assertTrue(dialogDue(strategy("s3", 0, 0, 1)));
        assertTrue("the checks share one request queue", volleyDispatchers() - dispatchers <= 4);
    }

    private static long volleyDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    @Test
    public void failedRequestUsesTheSavedStrategy() throws Exception {
        // A null strategy makes the check fail, so the provider falls back to the saved
        // update_app_bean.
        service.setStrategy(null);
        assertFalse("nothing saved", dialogDue(null));
        saveStrategy(strategy("s1", 1, 0, 1));
        // A saved strategy with constraint 1 is not shown, while constraint 0 with alertType 2 is
        // shown with exit game on the left.
        assertFalse("only a forced saved strategy shows", dialogDue(null));
        saveStrategy(strategy("s1", 0, 0, 2));
        assertTrue(dialogDue(null));
        assertEquals(app.getString(R.string.exit_game), text(ShadowDialog.getLatestDialog(), R.id.bt_left));
        // Three checks made three requests: the saved strategy is used only after a request has
        // been tried and failed.
        assertEquals(3, service.strategyQueries.size());
    }

    @Test
    public void readyApkRefusedAsksAgainThenNotToday() throws Exception {
        // A complete APK is already in the download dir, so the dialog opens in its ready state.
        try (FileOutputStream out = new FileOutputStream(new File(UpdateUtils.getDownloadDir(), "game-2.0.apk"))) {
            out.write(apk);
        }
        service.setStrategy(strategy("s1", 2, 0, 2));
        UpgradeProvider provider = DBTClient.getManager(UpgradeProvider.class);
        provider.onWelcomeLoadConfig();
        provider.showUpgradeDialog(callbacks::incrementAndGet);
        Dialog ready = awaitDialog();
        assertEquals(app.getString(R.string.update_dialog_title_text_ready), text(ready, R.id.tv_update_dialog_title));
        assertEquals(app.getString(R.string.refuse_update), text(ready, R.id.bt_left));
        // Refusing the ready dialog opens a second dialog instead of ending the flow; only
        // refusing that one calls back and records not today.
        ready.findViewById(R.id.bt_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second != ready && second.isShowing());
        assertFalse(ready.isShowing());
        assertEquals("closing the first is not the end", 0, callbacks.get());
        second.findViewById(R.id.bt_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, callbacks.get());
        assertTrue(UpdateSpUtil.isTodayNotNeedShow());
    }

    @Test
    public void exitStoreAndWifiButtons() throws Exception {
        // updateStore 1 sends the right button to the market details page for the package and ends
        // the flow with one callback.
        Dialog store = showDialogFor(strategy("s2", 1, 0, 1).replace("\"update\":true", "\"update\":true,\"updateStore\":1"));
        assertEquals(app.getString(R.string.refuse_update), text(store, R.id.bt_left));
        store.findViewById(R.id.bt_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.weltaria.game", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(1, callbacks.get());

        // "next time" with "download on Wi-Fi" ticked, on Wi-Fi: the download starts in the background
        Dialog wifi = showDialogFor(strategy("s3", 1, 0, 1));
        wifi.findViewById(R.id.bt_left).performClick();
        File file = new File(UpdateUtils.getDownloadDir(), "game-2.0.apk");
        await("downloaded", () -> DownloadPrefs.getInstance().getDownloadFileName().isEmpty() && file.length() == apk.length);
        assertEquals(md5(apk), md5(java.nio.file.Files.readAllBytes(file.toPath())));
        assertEquals(2, callbacks.get());
        assertNull("no installer while no dialog shows", shadowOf(app).getNextStartedActivity());

        // Constraint 0 is forced: its left button exits the game and finishes the activity.
        Dialog forced = showDialogFor(strategy("s1", 0, 0, 1));
        forced.findViewById(R.id.bt_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("exit game", game.get().isFinishing());
        assertEquals(3, callbacks.get());
    }

    @Test
    public void nextStartAfterTheUpdateReportsItAndClearsTheState() throws Exception {
        // An earlier update's state: saved bean, an old_version_name differing from the current
        // 1.0, and two displays. With the request failing, the next start shows nothing and resets
        // all three.
        saveStrategy(strategy("s1", 1, 0, 1));
        config().edit().putString("old_version_name", "0.9").commit();
        config().encode("alert_display_count", 2);
        service.setStrategy(null);
        assertFalse(dialogDue(null));
        assertNull(UpdateSpUtil.getUpdateApp());
        assertEquals(0, config().decodeInt("alert_display_count", -1));
        assertEquals("", config().getString("old_version_name", null));
    }

    /** A fresh provider checks the strategy; true when it shows a dialog, which is then closed. */
    private boolean dialogDue(String strategy) throws Exception {
        Dialog dialog = showDialogFor(strategy);
        if (dialog == null) {
            return false;
        }
        // Closing and idling ends this flow so the next check starts from no open dialog.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** The dialog a fresh provider shows for the strategy (null: the saved one), or null when none is due. */
    private Dialog showDialogFor(String strategy) throws Exception {
        if (strategy != null) {
            service.setStrategy(strategy);
        }
        ((Map<?, ?>) field(DBTClient.class, "managers")).clear();
        // With the manager map cleared just above, getManager builds a new provider, so each call
        // runs a fresh check.
        UpgradeProvider provider = DBTClient.getManager(UpgradeProvider.class);
        int before = callbacks.get();
        // The dialog shown before is remembered so one still on screen is not taken as this
        // check's answer.
        Dialog old = ShadowDialog.getLatestDialog();
        provider.onWelcomeLoadConfig();
        provider.showUpgradeDialog(callbacks::incrementAndGet);
        // The check is answered either by an immediate callback, meaning no dialog is due, or by a
        // new dialog that is showing.
        await("check answered", () -> callbacks.get() > before || latestShowing(old));
        return callbacks.get() > before ? null : ShadowDialog.getLatestDialog();
    }

    private static boolean latestShowing(Dialog old) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d != old && d.isShowing();
    }

    private Dialog awaitDialog() {
        await("dialog shown", () -> latestShowing(null));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Constraint 0 also sets control.force_update to 0, any other value sets 1; newMd5 and
     * apkFileUrl tie the strategy to the registered APK.
     */
    private String strategy(String id, int constraint, int countLimit, int alertType) throws Exception {
        return "{\"update\":true,\"strategyID\":\"" + id + "\",\"newVersion\":\"2.0\",\"newMd5\":\"" + md5(apk)
                + "\",\"apkFileUrl\":\"" + apkUrl + "\",\"constraint\":" + constraint + ",\"showCountLimit\":" + countLimit
                + ",\"alertType\":" + alertType + ",\"control\":{\"force_update\":" + (constraint == 0 ? 0 : 1) + "},"
                + "\"info\":{\"alert_style\":0,\"app_update_title\":\"New in 2.0\",\"app_update_info\":\"Faster\\nNew levels\","
                + "\"app_version\":\"2.0\",\"file_size\":\"64KB\",\"app_update_time\":\"2025-01-01\"}}";
    }

    /**
     * Stores the JSON under the provider's saved-bean key as if an earlier check had saved it.
     */
    private void saveStrategy(String json) {
        config().encode("update_app_bean", json);
    }

    private static MMKV config() {
        return MMKV.mmkvWithID("com_update_app_config", 0);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Lower-case hex, two digits per byte, as the newMd5 field carries it.
     */
    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * The null instance means only static fields can be read.
     */
    private static Object field(Class<?> type, String name) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * Polls for up to 10 s, idling the main looper between 10 ms sleeps so callbacks posted by
     * download and network threads run, and fails with the label on timeout.
     */
    private static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out: " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
