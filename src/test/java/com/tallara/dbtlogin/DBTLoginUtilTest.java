/*
 * Tests `DBTLoginUtil`'s login flows on a plain activity. The type string picks which ways in are
 * offered: 0 tourist, 2 store account, 3 QQ, 4 WeChat, 5 LINE, 6 Facebook and 7 Google. The
 * callback records successes and "code:msg" failures. Channel sign-ins run in a started
 * `DBTLoginActivity`, which `runStartedLogin` creates from the recorded intent, while
 * `ChannelSignIn` supplies canned answers. Static state is reset through reflection before each
 * test and again in the restarts inside a test. Stored users outlive these restarts, so
 * persistence can be checked.
 */
package com.tallara.dbtlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tallara.dbtlogin.channel.ChannelSignIn;
import com.weltaria.ad.PayManager;
import com.weltaria.common.login.AppInfoBean;
import com.weltaria.common.login.LoginCallback;
import com.weltaria.common.login.LoginConfig;
import com.weltaria.common.login.UserInfo;
import com.weltaria.pay.PayManagerCom;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import example.Player;

/** The game's login, from DBTLoginUtil.getInstance() on the game's activity. */
@RunWith(RobolectricTestRunner.class)
public class DBTLoginUtilTest {
    private ActivityController<Activity> game;
    private Activity activity;
    private final List<UserInfo> successes = new ArrayList<>();
    private final List<String> failures = new ArrayList<>();
    private final LoginCallback callback = new LoginCallback() {
        @Override
        public void onLoginSuccess(UserInfo userInfo) {
            successes.add(userInfo);
        }

        @Override
        public void onLoginFailed(int code, String msg) {
            failures.add(code + ":" + msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        // The login singleton, the in-memory user, the channel key and the canned sign-in answers
        // are all static, and all are reset so tests do not see each other's state.
        restart();
        DBTLoginUtil.channelKey = "";
        ChannelSignIn.reset();
        game = Robolectric.buildActivity(Activity.class).setup();
        activity = game.get();
    }

    @After
    public void tearDown() throws Exception {
        // The store SDK and the static pay manager are reset as well, so a store login in the next
        // test starts from nothing.
        System.clearProperty("weltaria.AppLocation");
        game.pause().stop().destroy();
        MiCommplatform.reset();
        Field payManager = PayManager.class.getDeclaredField("payManager");
        payManager.setAccessible(true);
        payManager.set(null, null);
    }

    /** What a new process starts with: no login instance and no user in memory. */
    private static void restart() throws Exception {
        for (String name : new String[]{"instance", "localUserInfo"}) {
            Field field = DBTLoginUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * The QQ, WeChat and Facebook app ids given here reach the started sign-in as JSON in the
     * `LOGIN` extra.
     */
    private static LoginConfig config(String type) {
        return new LoginConfig(type, new LoginConfig.QqConfig("qq-app"), new LoginConfig.WxConfig("wx-app", "wx-secret"),
                Collections.<String, Object>singletonMap("facebook", Collections.singletonMap("appId", "fb-app")));
    }

    private void login(int uiType, String type) {
        // A `uiType` of 1 opens the login selector, or logs in at once when only tourist is
        // offered. A `uiType` of 0 opens the switch-account dialog.
        DBTLoginUtil.getInstance().login(activity, uiType, new AppInfoBean("dbt1"), config(type), callback);
    }

    /**
     * Views and strings are looked up by resource name in the activity's own package rather than
     * through a compiled R class.
     */
    private View view(Dialog dialog, String id) {
        return dialog.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private String string(String name) {
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    @Test
    public void touristLoginKeepsTheSameTouristAcrossRestarts() throws Exception {
        // With tourist as the only type, login succeeds at once with no dialog, as a TOURIST named
        // "游客" with a non-null id.
        login(1, "0");
        assertEquals(1, successes.size());
        UserInfo tourist = successes.get(0);
        assertEquals(UserInfo.UserType.TOURIST, tourist.type);
        assertEquals("游客", tourist.nickName);
        assertNotNull(tourist.userId);
        assertNull(ShadowDialog.getLatestDialog());

        // coverUserInfo first thing in a new process keeps the stored tourist
        restart();
        DBTLoginUtil util = DBTLoginUtil.getInstance();
        util.coverUserInfo(activity, "01");
        assertEquals(tourist.userId, util.getUserInfo(activity).userId);
        assertEquals(tourist.userId, util.getCurrentUserInfo(activity).userId);

        // A fresh tourist login after another restart gets the same id, so the tourist is stored,
        // not only held in memory.
        restart();
        login(1, "0");
        assertEquals(tourist.userId, successes.get(1).userId);
    }

    @Test
    public void selectorShowsTheTypesChannelsAndWantsTheAgreement() {
        // "0346" shows tourist, QQ, WeChat and Facebook plus the agreement row, and hides Google
        // (7) and LINE (5).
        login(1, "0346");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        for (String id : new String[]{"dbtlogin_tourist", "dbtlogin_qq_view", "dbtlogin_wechat_view", "dbtlogin_facebook_view", "dbtlogin_agreement"}) {
            assertEquals(id, View.VISIBLE, view(dialog, id).getVisibility());
        }
        assertEquals(View.GONE, view(dialog, "dbtlogin_google_view").getVisibility());
        assertEquals(View.GONE, view(dialog, "dbtlogin_line_view").getVisibility());

        // Until the agreement is ticked, taps start nothing and produce no success; they only show
        // the "com_login_agree" toast.
        view(dialog, "dbtlogin_qq_view").performClick();
        view(dialog, "dbtlogin_tourist").performClick();
        assertEquals(string("com_login_agree"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(successes.isEmpty());

        // The two agreement links open different `ACTION_VIEW` pages, both on the local test
        // address.
        view(dialog, "dbtlogin_yszc_tv").performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().startsWith("http://127.0.0.1"));
        view(dialog, "dbtlogin_yhxy_tv").performClick();
        assertFalse(page.getData().equals(shadowOf(activity).getNextStartedActivity().getData()));

        view(dialog, "dbtlogin_agree_view").performClick();
        view(dialog, "dbtlogin_tourist").performClick();
        assertFalse(dialog.isShowing());
        assertEquals(UserInfo.UserType.TOURIST, successes.get(0).type);

        // a later login's result reaches only the login that asked for it
        DBTLoginUtil.getInstance().loginSpecify(activity, 107, new AppInfoBean("dbt1"), config("6"), callback);
        runStartedLogin(DBTLoginActivity.class);
        // The later login's cancel is recorded once as a failure, and the earlier tourist success
        // is not repeated.
        assertEquals(Collections.singletonList("0:facebook login cancelled"), failures);
    }

    @Test
    public void everyChannelOfTheSelectorIsLaidOutAndATapStartsItsSignIn() {
        // With `AppLocation` "1" the agreement row is hidden (see the QQ test), so channel taps
        // need no agreement first.
        System.setProperty("weltaria.AppLocation", "1");
        String[][] channels = {{"dbtlogin_qq_view", "qq"}, {"dbtlogin_wechat_view", "wx"}, {"dbtlogin_facebook_view", "facebook"},
                {"dbtlogin_line_view", "line"}, {"dbtlogin_google_view", "google"}};
        for (String[] channel : channels) {
            login(1, "034567");
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Idling lets layout run, so each button has a measured width and can be tapped like a
            // real touch.
            shadowOf(Looper.getMainLooper()).idle();
            View button = view(dialog, channel[0]);
            assertTrue(channel[0], button.getWidth() > 0 && button.isShown());
            Player.tap(button);
            // A tap sets `channelKey` to the channel's name and starts its sign-in activity.
            assertEquals(channel[1], DBTLoginUtil.channelKey);
            assertNotNull(channel[0], shadowOf(activity).getNextStartedActivity());
            // The dialog is dismissed so the next login's dialog becomes the latest one.
            dialog.dismiss();
        }
    }

    @Test
    public void aStoreLoginAfterACancelledChannelSignInIsTypedSdk() throws Exception {
        System.setProperty("weltaria.AppLocation", "1");
        login(1, "3");
        shadowOf(Looper.getMainLooper()).idle();
        Player.tap(view(ShadowDialog.getLatestDialog(), "dbtlogin_qq_view"));
        // Nothing is queued for "qq", so the started sign-in ends as one failure and leaves
        // `channelKey` at "qq".
        runStartedLogin(DBTLoginActivity.class);
        assertEquals(1, failures.size());

        // The store login goes through `PayManagerCom`, which must be initialised first. The store
        // SDK then answers with the canned account "mi-79".
        PayManagerCom.getInstance().init(activity);
        MiCommplatform.setNextLogin(0, new MiAccountInfo("mi-79", "s1", "Nick"));
        login(1, "2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("mi-79", successes.get(0).userId);
        // The user is typed SDK even though the last channel tried was QQ.
        assertEquals(UserInfo.UserType.SDK, successes.get(0).type);
    }

    @Test
    public void closingTheSwitchAccountDialogAnswersFailure() {
        // `uiType` 0 titles the dialog as account switching and makes the tourist entry invisible
        // but keeps its space.
        login(0, "37");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(string("dtblogin_exchange_account"), ((TextView) view(dialog, "dbtlogin_title")).getText().toString());
        assertEquals(View.INVISIBLE, view(dialog, "dbtlogin_tourist").getVisibility());

        // Closing answers code 0 with the "com_login_cancel" string and switches the dialog to a
        // failure result. Confirm then closes it.
        view(dialog, "dbtlogin_close").performClick();
        assertEquals(Collections.singletonList("0:" + string("com_login_cancel")), failures);
        assertEquals(View.VISIBLE, view(dialog, "dbtlogin_result_ll").getVisibility());
        assertEquals(string("dbtlogin_result_fail"), ((TextView) view(dialog, "dbtlogin_result_tv")).getText().toString());
        view(dialog, "dbtlogin_confirm").performClick();
        assertFalse(dialog.isShowing());
    }

    /** Runs the login activity that the login started, as the system would. */
    private void runStartedLogin(Class<?> expected) {
        // The started component is checked first. Building the activity from that intent with
        // `setup()` runs the sign-in as the system would, and `destroy()` ends it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(DBTLoginActivity.class, started).setup().destroy();
    }

    @Test
    public void channelLoginRunsInTheLoginActivityAndKeepsTheUser() throws Exception {
        System.setProperty("weltaria.AppLocation", "1");
        login(1, "3");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, view(dialog, "dbtlogin_agreement").getVisibility());
        view(dialog, "dbtlogin_qq_view").performClick();
        // A tap shows the progress panel and starts `DBTLoginActivity`, which carries only the QQ
        // app id in its extra.
        assertEquals(View.VISIBLE, view(dialog, "dbtlogin_progress_ll").getVisibility());
        Intent started = shadowOf(activity).peekNextStartedActivity();
        assertEquals("{\"appId\":\"qq-app\"}", started.getStringExtra(DBTLoginActivity.LOGIN));

        // The canned success carries the user JSON, so the result is user "u42" of type QQ, and
        // the dialog switches to the success text.
        ChannelSignIn.answer("qq", "success", "{\"userId\":\"u42\",\"nickName\":\"Ann\",\"userName\":\"ann\"}");
        runStartedLogin(DBTLoginActivity.class);
        assertEquals(1, successes.size());
        assertEquals("u42", successes.get(0).userId);
        assertEquals(UserInfo.UserType.QQ, successes.get(0).type);
        assertEquals(string("dbtlogin_result_success"), ((TextView) view(dialog, "dbtlogin_result_tv")).getText().toString());

        restart();
        // After a restart, the current user is read back from storage as "u42" of type QQ.
        UserInfo current = DBTLoginUtil.getInstance().getCurrentUserInfo(activity);
        assertEquals("u42", current.userId);
        assertEquals(UserInfo.UserType.QQ, current.type);
    }

    @Test
    public void cancelledOrFailedChannelLoginAnswersFailure() {
        // `loginSpecify` goes straight to the Facebook sign-in with no selector. With no answer
        // queued, it ends as "facebook login cancelled" with code 0.
        DBTLoginUtil.getInstance().loginSpecify(activity, 107, new AppInfoBean("dbt1"), config("6"), callback);
        Intent started = shadowOf(activity).peekNextStartedActivity();
        assertEquals("{\"appId\":\"fb-app\"}", started.getStringExtra(DBTLoginActivity.LOGIN));
        runStartedLogin(DBTLoginActivity.class);
        assertEquals(Collections.singletonList("0:facebook login cancelled"), failures);

        // A queued "fail" answer passes its message through as "0:no account".
        ChannelSignIn.answer("google", "fail", "no account");
        DBTLoginUtil.getInstance().loginSpecify(activity, 108, new AppInfoBean("dbt1"), config("7"), callback);
        runStartedLogin(DBTLoginActivity.class);
        assertEquals("0:no account", failures.get(1));
        assertTrue(successes.isEmpty());

        login(1, "4");
        Dialog dialog = ShadowDialog.getLatestDialog();
        view(dialog, "dbtlogin_agree_view").performClick();
        // WeChat starts the package's own `.wxapi.WXEntryActivity` instead of `DBTLoginActivity`,
        // and its extra holds both the app id and the secret.
        view(dialog, "dbtlogin_wechat_view").performClick();
        Intent wx = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getPackageName() + ".wxapi.WXEntryActivity", wx.getComponent().getClassName());
        assertEquals("{\"appId\":\"wx-app\",\"appSecret\":\"wx-secret\"}", wx.getStringExtra(DBTLoginActivity.LOGIN));
    }
}
