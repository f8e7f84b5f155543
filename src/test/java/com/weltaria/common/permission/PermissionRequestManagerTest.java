/*
 * Drives PermissionRequestManager, reached through DBTClient, against a Robolectric GameActivity.
 * Before each run, freshApp resets DBTClient's manager registry and the permissions the package
 * declares. A test then starts either the start-up flow (checkRequestPermission) or a caller flow
 * (requestPermission or requestPermissionWithFrequencyLimit). Progress is read from the shadow
 * activity's last permission request, the banner views found by resource name, the listener's
 * finished counter and the callback's results list. answer() plays the system's reply by pausing,
 * delivering the activity result and resuming, and each step waits for it before the next
 * permission is asked.
 */
package com.weltaria.common.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.PermissionRequestManager;
import com.weltaria.common.online.OnlineParamManager;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.common.ct.CtUrlHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import example.GameActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestManagerTest {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * Keys of the system properties a test may set under the weltaria. prefix; tearDown clears
     * each so a limit set in one test does not carry into the next.
     */
    private static final String[] SETTINGS = {"AppType", "Channel", "startNotRequestPermission"};

    private ActivityController<GameActivity> game;
    /**
     * Counts how often the listener was told the start-up request finished; tests compare it with
     * exact running totals across several calls.
     */
    private int finished;
    /**
     * The request answer() last replied to, kept so asked() can tell a new request from one
     * already answered.
     */
    private ShadowActivity.PermissionsRequest answered;
    private final PermissionRequestManager.PermissionResultListener listener = () -> finished++;

    /** The registry keeps its managers across tests; the app declares these permissions. */
    public static void freshApp(String... declared) throws Exception {
        // Clearing the static managers map keeps a later DBTClient.getManager from handing back a
        // manager, and its state, from an earlier test or round.
        Field managers = DBTClient.class.getDeclaredField("managers");
        managers.setAccessible(true);
        ((Map<?, ?>) managers.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        // Replaces the permission list the package manager reports for the app, which decides what
        // the start-up flow has to ask.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = declared;
    }

    @Before
    public void setUp() throws Exception {
        // INTERNET is declared too, but the start-up test below expects only PHONE, STORAGE and
        // LOCATION to be asked.
        freshApp(PHONE, Manifest.permission.INTERNET, STORAGE, LOCATION);
        game = Robolectric.buildActivity(GameActivity.class).setup();
    }

    @After
    public void tearDown() {
        for (String key : SETTINGS) {
            System.clearProperty("weltaria." + key);
        }
        game.pause().stop().destroy();
    }

    private PermissionRequestManager manager() {
        return DBTClient.getManager(PermissionRequestManager.class);
    }

    private String asked() {
        ShadowActivity.PermissionsRequest request = shadowOf(game.get()).getLastRequestedPermission();
        // Null both when nothing was requested and when the latest request is the one already
        // answered, so after answer() a null means no new request followed; several permissions
        // are joined with commas.
        return request == null || request == answered ? null : String.join(",", request.requestedPermissions);
    }

    private String banner(String id) {
        TextView view = game.get().findViewById(CtUrlHelper.getIdByName("id", id));
        // Banner text counts only while its parent is visible; a hidden banner reads as null,
        // which is how tests check it was taken down.
        return ((View) view.getParent()).getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** The system's answer, as the host activity receives it: the request's dialog pauses it, the answer comes, it resumes. */
    private void answer(boolean granted) {
        // Pausing first mirrors the dialog covering the activity, so the manager sees the result
        // between a pause and a resume as it would on a device.
        game.pause();
        answered = shadowOf(game.get()).getLastRequestedPermission();
        // The extras use the platform's request-permissions result keys, with a single result for
        // the single permission each request carries here.
        Intent result = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", answered.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // The result goes back to the intent the activity started for the request, so it arrives
        // through the activity's own result handling.
        shadowOf(game.get()).receiveResult(shadowOf(game.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        game.resume();
    }

    @Test
    public void startUpRequestAsksEachDeclaredPermissionWithItsBannerThenFinishes() throws Exception {
        // In seconds, like the stored last request time checked below.
        long start = System.currentTimeMillis() / 1000;
        manager().checkRequestPermission(game.get(), listener);
        ViewGroup content = game.get().findViewById(android.R.id.content);
        // dispatchTouchEvent returning true shows the content's first child consumes an
        // ACTION_DOWN at (5, 5) while the request runs.
        assertTrue("touches blocked", content.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));

        // Permissions are asked one at a time in this order, each with its own banner title.
        String[][] steps = {{PHONE, "电话权限"}, {STORAGE, "存储权限"}, {LOCATION, "位置权限"}};
        for (String[] step : steps) {
            assertEquals(step[0], asked());
            assertEquals(step[1], banner("permission_name_tv"));
            // The || makes the body check apply only on the storage step; != compares references,
            // which works because step[0] is that same constant.
            assertTrue(banner("permission_content_tv").contains("游戏") || step[0] != STORAGE);
            assertEquals(0, finished);
            // Storage is denied and the others granted; the denial does not stop the sequence, and
            // finished stays 0 until the last answer.
            answer(step[0] != STORAGE);
        }
        assertEquals(1, finished);
        assertNull(banner("permission_name_tv"));
        // The last request time is saved in seconds; the bounds come from the clock read before
        // the call and now.
        long stored = SharedPreferencesUtil.getInstance().getLong(PermissionRequestManagerImp.PERMISSION_LAST_REQUEST_TIME, 0);
        assertTrue(stored >= start && stored <= System.currentTimeMillis() / 1000);
        // After half a second of looper time one content child remains, which the message reads as
        // the blocker lifted and the banner kept.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("blocker lifted, banner kept", 1, content.getChildCount());

        // a later call after the request ended finishes its listener at once
        manager().checkRequestPermission(game.get(), listener);
        assertEquals(2, finished);

        // the next start inside two days finishes at once
        freshApp(PHONE, STORAGE, LOCATION);
        manager().checkRequestPermission(game.get(), listener);
        assertEquals(3, finished);
        assertNull(asked());
    }

    @Test
    public void startUpRequestFinishesAtOnceOutsideItsLimits() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Each pair is one limit, either a system property or an online parameter in
        // OnlineParamManager's file, and any one alone makes the start-up request finish without
        // asking.
        String[][] limits = {{"weltaria.AppType", "sdk"}, {"weltaria.Channel", "google_play"},
                {"weltaria.startNotRequestPermission", "true"}, {OnlineParamManager.FILE, "3"}};
        for (String[] limit : limits) {
            freshApp(PHONE, STORAGE);
            // The online limit is written under OnlinePermissionLimitDays and stays stored until
            // cleared below, while each system property is cleared after its round.
            if (limit[0].equals(OnlineParamManager.FILE)) {
                app.getSharedPreferences(OnlineParamManager.FILE, Context.MODE_PRIVATE).edit().putString("OnlinePermissionLimitDays", limit[1]).commit();
            } else {
                System.setProperty(limit[0], limit[1]);
            }
            // Taken so each round checks exactly one more finish, whatever earlier rounds added.
            int before = finished;
            manager().checkRequestPermission(game.get(), listener);
            assertEquals(limit[0], before + 1, finished);
            assertNull(limit[0], asked());
            System.clearProperty(limit[0]);
        }
        // a second call inside the launch-day limit finishes too
        manager().checkRequestPermission(game.get(), listener);
        assertEquals(5, finished);
        // nothing left to ask: every declared permission is granted already
        app.getSharedPreferences(OnlineParamManager.FILE, Context.MODE_PRIVATE).edit().clear().commit();
        freshApp(PHONE);
        shadowOf((Application) app).grantPermissions(PHONE);
        manager().checkRequestPermission(game.get(), listener);
        assertEquals(6, finished);
        assertNull(asked());
    }

    /**
     * The callback records each denied array and offers two title strings; each is split at its
     * space into the banner's name and body, as the caller test checks.
     */
    private static PermissionRequestManager.PermissionCallback caller(List<String[]> results, String... permissions) {
        return new PermissionRequestManager.PermissionCallback() {
            @Override
            public void onPermissionResult(String[] denied) {
                results.add(denied);
            }

            @Override
            public String[] getPermissions() {
                return permissions;
            }

            @Override
            public String[] getTitleDescs() {
                return new String[]{"相机权限 用于拍照", "麦克风权限 用于语音"};
            }
        };
    }

    @Test
    public void frequencyLimitedRequestAsksTheCallersPermissionsWhenTheAppDeclaresNone() throws Exception {
        // With only INTERNET declared, the start-up flow has nothing to ask and finishes at once.
        freshApp(Manifest.permission.INTERNET);
        manager().checkRequestPermission(game.get(), listener);
        assertEquals(1, finished);
        assertNull(asked());

        List<String[]> results = new ArrayList<>();
        manager().requestPermissionWithFrequencyLimit(caller(results, Manifest.permission.CAMERA));
        assertEquals(Manifest.permission.CAMERA, asked());
        // CAMERA is denied, so the callback gets it back as the denied array.
        answer(false);
        assertEquals(1, results.size());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, results.get(0));

        // a second call inside the limit asks nothing and answers what is still lacking
        manager().requestPermissionWithFrequencyLimit(caller(results, Manifest.permission.CAMERA));
        assertNull(asked());
        assertEquals(2, results.size());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, results.get(1));
    }

    @Test
    public void callerRequestUsesItsPermissionsAndTextsAndGetsTheDenied() {
        // AppType sdk makes the start-up request finish at once, as in the limits test, before the
        // caller flow starts.
        System.setProperty("weltaria.AppType", "sdk");
        manager().checkRequestPermission(game.get(), listener);
        assertEquals(1, finished);

        final List<String[]> results = new ArrayList<>();
        PermissionRequestManager.PermissionCallback callback = caller(results, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        manager().requestPermission(callback);
        assertEquals(Manifest.permission.CAMERA, asked());
        assertEquals("相机权限", banner("permission_name_tv"));
        assertEquals("用于拍照", banner("permission_content_tv"));
        // CAMERA denied and RECORD_AUDIO granted: one callback after both answers carries only
        // CAMERA, and the banner is hidden afterwards.
        answer(false);
        assertEquals(Manifest.permission.RECORD_AUDIO, asked());
        assertEquals("麦克风权限", banner("permission_name_tv"));
        answer(true);
        assertEquals(1, results.size());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, results.get(0));
        assertNull(banner("permission_name_tv"));

        // with the frequency limit, a request inside the window is not made
        manager().requestPermissionWithFrequencyLimit(callback);
        assertNull(asked());
        assertEquals(1, finished);
    }
}
