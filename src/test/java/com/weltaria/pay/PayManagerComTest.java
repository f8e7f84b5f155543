/*
 * Runs PayManagerCom's login and purchase flows end to end against a LocalServer that serves both
 * the pay server and the login validation. MiCommplatform is scripted with the next login, pay and
 * exit codes. setUp points the weltaria.host system properties at the server, puts a counting
 * AntiAddictionManager into DBTClient's registry and inits the manager with a set-up GameActivity.
 * tearDown undoes each of these and nulls the singletons so the next test builds them again.
 * Waiting is done by idleUntil, which runs the main looper between polls, and results are read
 * from logins, payStatus and payResultMsg, the server's orders, the pay_data table and
 * GameEngine's recorded calls.
 */
package com.weltaria.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;

import com.weltaria.ad.PayManager;
import com.weltaria.common.UserApp;
import com.tallara.dbtlogin.DBTLoginUtil;
import com.weltaria.common.login.AppInfoBean;
import com.weltaria.common.login.LoginCallback;
import com.weltaria.common.login.LoginConfig;
import com.weltaria.common.login.UserInfo;
import com.weltaria.common.managers.AntiAddictionManager;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.online.OnlineParamManager;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import engine.GameEngine;

import example.GameActivity;
import local.server.LocalServer;
import local.server.PayServer;
import local.server.XiaomiLoginValidateService;

@RunWith(RobolectricTestRunner.class)
public class PayManagerComTest {
    /**
     * Product used by most tests; the server and the local table describe it as 60 coins priced at
     * 6.0.
     */
    private static final String COINS = "com.weltaria.game.coins60";

    private LocalServer server;
    private PayServer payServer;
    private XiaomiLoginValidateService validation;
    private ActivityController<GameActivity> game;
    private PayManagerCom pay;
    private final List<String> logins = new ArrayList<>();
    /**
     * Counts how often the under-age check ran; the lambda registered in setUp increments it.
     */
    private final AtomicInteger underAgeChecks = new AtomicInteger();

    /**
     * Records each login result as one string, so tests compare the whole list.
     */
    private final LoginCallback delegate = new LoginCallback() {
        @Override
        public void onLoginSuccess(UserInfo userInfo) {
            logins.add("ok " + userInfo.userId + " " + userInfo.userName + " " + userInfo.type);
        }

        @Override
        public void onLoginFailed(int code, String msg) {
            logins.add("failed " + code + " " + msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        payServer = new PayServer(server);
        // A user not marked adult by markAdult gets an under-age answer, as
        // anUnderAgeAnswerStartsTheUnderAgeCheck shows.
        validation = new XiaomiLoginValidateService(server, "XIAOMI_APPID", "XIAOMI_SECRET");
        System.setProperty("weltaria.host.pay", server.url());
        System.setProperty("weltaria.host.xiaomi", server.url());
        // Put into the registry before the activity and manager are set up, so the counting
        // AntiAddictionManager is the one DBTClient hands out.
        managers().put(AntiAddictionManager.class, (AntiAddictionManager) underAgeChecks::incrementAndGet);
        game = Robolectric.buildActivity(GameActivity.class).setup();
        pay = PayManagerCom.getInstance();
        pay.init(game.get());
        setStatic(DBTLoginUtil.class, "channelKey", "");
        // Cleared so purchases() sees only this test's engine calls.
        GameEngine.clear();
    }

    @After
    public void tearDown() throws Exception {
        game.pause().stop().destroy();
        server.stop();
        System.clearProperty("weltaria.host.pay");
        System.clearProperty("weltaria.host.xiaomi");
        managers().remove(AntiAddictionManager.class);
        // Each singleton is reset so the next test builds a fresh PayManager, database helper and
        // login util.
        MiCommplatform.reset();
        setStatic(PayManager.class, "payManager", null);
        setStatic(PaySqliteHelper.class, "instance", null);
        setStatic(DBTLoginUtil.class, "instance", null);
    }

    @Test
    public void byDefaultTheStoreLoginFailsAndNothingIsPaid() {
        assertTrue(pay instanceof PayManager);
        // PayManagerCom's instance is a PayManager, and setting it up logs initInApplication.
        assertTrue(logged("PayManagerCom", "initInApplication"));

        pay.initInGameFirstSceneLoadEnd(game.get());
        // Loading the first scene starts one store login unasked, with the agreement shown on the
        // game activity.
        idleUntil(() -> MiCommplatform.getLoginCalls() == 1);
        assertSame(game.get(), MiCommplatform.getAgreedActivity());

        // With no active network the manual login fails with code 0 and a network toast.
        shadowOf((ConnectivityManager) game.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pay.thirdUserLogin(delegate);
        idleUntil(() -> !logins.isEmpty());
        assertEquals("[failed 0 登入失败]", logins.toString());
        assertEquals("网络异常,登录失败", ShadowToast.getTextOfLatestToast());

        String orderNo = newOrder(COINS);
        assertEquals("60 coins", payServer.getOrder(orderNo).get("productName"));
        // Without a login nothing is paid: the status ends FAILED and the game is told of the
        // purchase with result 3.
        idleUntil(() -> pay.payStatus != PayManagerCom.PAY_STATUS_PAYING);
        assertNull("no pay before login", MiCommplatform.getLastBuyInfo());
        assertEquals(PayManagerCom.PAY_STATUS_FAILED + " 购买失败", pay.payStatus + " " + pay.payResultMsg);
        assertEquals("[onItemPurchased[" + COINS + ", 3, " + orderNo + "]]", purchases().toString());
    }

    @Test
    public void aPurchaseAskedAfterACancelledStartUpLoginIsPaidOnceTheLoginItStartsSucceeds() {
        // Code -12 cancels the start-up login, and the cancel is logged.
        MiCommplatform.setNextLogin(-12, null);
        pay.initInGameFirstSceneLoadEnd(game.get());
        idleUntil(() -> logged("PayManager", "取消登录"));

        validation.markAdult("u1");
        MiCommplatform.setNextLogin(0, new MiAccountInfo("u1", "s1", "Nick"));
        MiCommplatform.setNextPayCode(0);
        String orderNo = newOrder(COINS);
        idleUntil(() -> pay.payStatus != PayManagerCom.PAY_STATUS_PAYING);
        // The purchase starts a second login, which succeeds and then pays, so there are two login
        // calls in all.
        assertEquals(2, MiCommplatform.getLoginCalls());
        assertEquals(orderNo, MiCommplatform.getLastBuyInfo().getCpOrderId());
        assertEquals(PayManagerCom.PAY_STATUS_SUCCEED, pay.payStatus);
        shadowOf(Looper.getMainLooper()).idle();
        // Result 2 is what the game receives for a paid purchase.
        assertEquals("[onItemPurchased[" + COINS + ", 2, " + orderNo + "]]", purchases().toString());
    }

    @Test
    public void aLoggedInPurchaseIsCreatedStoredPaidAndReportedOnce() {
        validation.markAdult("u1");
        logIn();
        assertEquals("[ok u1 Nick null]", logins.toString());
        assertEquals("an adult", 0, underAgeChecks.get());

        MiCommplatform.setNextPayCode(0);
        String orderNo = newOrder(COINS);
        idleUntil(() -> pay.payStatus != PayManagerCom.PAY_STATUS_PAYING);

        Map<String, String> order = payServer.getOrder(orderNo);
        // The server's order has the price, the platform and the cp id passed to newOrder.
        assertEquals("6.0 xiaomi cp-1", order.get("price") + " " + order.get("platform") + " " + order.get("cpOrderId"));
        MiBuyInfo buy = MiCommplatform.getLastBuyInfo();
        assertEquals(orderNo + " " + COINS + " 1", buy.getCpOrderId() + " " + buy.getProductCode() + " " + buy.getCount());
        // The order is also kept in the local pay_data table under its order number.
        try (Cursor row = PaySqliteHelper.getInstance(game.get()).getReadableDatabase().rawQuery(
                "SELECT product_id, product_desc, product_price FROM pay_data WHERE order_num = ?", new String[]{orderNo})) {
            assertTrue(row.moveToFirst());
            assertEquals(COINS + " A pouch of 60 coins 6.0", row.getString(0) + " " + row.getString(1) + " " + row.getFloat(2));
        }
        assertEquals(PayManagerCom.PAY_STATUS_SUCCEED, pay.payStatus);
        assertEquals(orderNo, pay.orderId);
        shadowOf(Looper.getMainLooper()).idle();
        // One platSucceed log and no server query: pay code 0 settles the order without asking the
        // pay server.
        assertEquals(1, ShadowLog.getLogsForTag("PayManagerCom").stream().filter(l -> l.msg.startsWith("platSucceed")).count());
        assertEquals(0, payServer.getQueryCount());
        assertEquals("[onItemPurchased[" + COINS + ", 2, " + orderNo + "]]", purchases().toString());
    }

    @Test
    public void cancelFailsAndAnUnknownCodeFollowsThePayServer() {
        logIn();

        // Code -18004 is a cancel: FAILED with the cancel message, and result 3 to the game.
        MiCommplatform.setNextPayCode(-18004);
        String cancelled = newOrder(COINS);
        idleUntil(() -> pay.payStatus != PayManagerCom.PAY_STATUS_PAYING);
        assertEquals(PayManagerCom.PAY_STATUS_FAILED + " 取消购买", pay.payStatus + " " + pay.payResultMsg);
        assertEquals("[onItemPurchased[" + COINS + ", 3, " + cancelled + "]]", purchases().toString());

        // Code -18003 fails after one query to the pay server, which has not marked the order
        // paid.
        MiCommplatform.setNextPayCode(-18003);
        newOrder(COINS);
        idleUntil(() -> pay.payStatus != PayManagerCom.PAY_STATUS_PAYING);
        assertEquals(PayManagerCom.PAY_STATUS_FAILED + " 支付失败", pay.payStatus + " " + pay.payResultMsg);
        assertEquals(1, payServer.getQueryCount());

        // Unknown code 12345 is settled by the pay server: the order is marked paid as soon as its
        // number arrives, so the query finds it paid and the query count reaches 2.
        MiCommplatform.setNextPayCode(12345);
        pay.newOrderInfo(COINS, "", orderNo -> payServer.markPaid(orderNo));
        idleUntil(() -> pay.payStatus == PayManagerCom.PAY_STATUS_SUCCEED);
        assertEquals(2, payServer.getQueryCount());

        // A product missing from the config fails with a not-configured message before anything
        // reaches MiCommplatform, so the last buy info stays the same object.
        MiBuyInfo paid = MiCommplatform.getLastBuyInfo();
        newOrder("no.such.item");
        assertEquals(PayManagerCom.PAY_STATUS_FAILED, pay.payStatus);
        assertTrue(pay.payResultMsg, pay.payResultMsg.contains("未配置"));
        assertSame("an unknown product is not paid", paid, MiCommplatform.getLastBuyInfo());
    }

    @Test
    public void anUnderAgeAnswerStartsTheUnderAgeCheck() {
        // u1 is not marked adult here, so the login's answer starts exactly one under-age check.
        logIn();
        assertEquals(1, underAgeChecks.get());
    }

    @Test
    public void exitOnlyOnTheExitCodeAndTheStorePage() {
        // The default exit code neither finishes the activity nor kills the process; only 10001
        // does both.
        pay.exit(game.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(game.get().isFinishing());

        MiCommplatform.setNextExitCode(10001);
        pay.exit(game.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.get().isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // The store comment page opens as a market details intent for the app's package, limited
        // to the store app's package.
        pay.jumpStoreComment();
        Intent market = shadowOf(UserApp.curApp()).getNextStartedActivity();
        assertEquals("market://details?id=com.weltaria.game com.xiaomi.market",
                market.getDataString() + " " + market.getPackage());
    }

    @Test
    public void loginTypeTwoOfTheGameLoginIsTheStoreLogin() {
        validation.markAdult("u1");
        MiCommplatform.setNextLogin(0, new MiAccountInfo("u1", "s1", "Nick"));
        // Login type 2 in LoginConfig routes the game login to the store login, and the user comes
        // back with type SDK.
        DBTLoginUtil.getInstance().login(game.get(), 1, new AppInfoBean("dbt-1"), new LoginConfig("2", null, null, null), delegate);
        idleUntil(() -> !logins.isEmpty() && logged("PayManager", "checkIsAdult 服务器返回："));
        assertEquals("[ok u1 Nick SDK]", logins.toString());
        assertEquals(1, MiCommplatform.getLoginCalls());
    }

    @Test
    public void aForcedStoreLoginAsksAgainUntilItSucceeds() {
        // dbt_force_login set to 1 online makes the start-up login ask again: the first attempt,
        // with no login scripted, ends in a dialog with a mask over the content.
        UserApp.curApp().getSharedPreferences(OnlineParamManager.FILE, Context.MODE_PRIVATE).edit()
                .putString("dbt_force_login", "1").commit();
        validation.markAdult("u1");
        ViewGroup content = game.get().findViewById(android.R.id.content);
        int views = content.getChildCount();
        pay.initInGameFirstSceneLoadEnd(game.get());
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("the mask is on", views + 1, content.getChildCount());

        MiCommplatform.setNextLogin(0, new MiAccountInfo("u1", "s1", "Nick"));
        // Confirming the dialog retries the login, which now succeeds; the mask goes, the user is
        // stored, and there are two login calls in all.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> logged("PayManager", "checkIsAdult 服务器返回："));
        assertEquals(views, content.getChildCount());
        assertEquals("u1", DBTLoginUtil.getInstance().getCurrentUserInfo(game.get()).userId);
        assertEquals(2, MiCommplatform.getLoginCalls());
    }

    private void logIn() {
        // Scripts a successful login for u1 before asking for it.
        MiCommplatform.setNextLogin(0, new MiAccountInfo("u1", "s1", "Nick"));
        pay.thirdUserLogin(delegate);
        // the adult check's answer is in before the test goes on
        idleUntil(() -> !logins.isEmpty() && logged("PayManager", "checkIsAdult 服务器返回："));
    }

    /** Creates an order for the product and answers its number once the pay server gave it. */
    private String newOrder(String productId) {
        // A one-slot array lets the lambda hand the order number out.
        String[] orderNo = new String[1];
        pay.newOrderInfo(productId, "cp-1", no -> orderNo[0] = no);
        idleUntil(() -> orderNo[0] != null);
        return orderNo[0];
    }

    /** What the game was told of its purchases, through the engine behind the bridge. */
    private static List<String> purchases() {
        return GameEngine.getCalls().stream().filter(c -> c.startsWith("onItemPurchased")).collect(Collectors.toList());
    }

    private static boolean logged(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith(start));
    }

    private static void idleUntil(BooleanSupplier done) {
        // Polls for up to five seconds, running the main looper each round and sleeping 10 ms
        // between rounds so work from other threads can land.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // Fails the test once the deadline passes instead of looping forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<Class<?>, Object> managers() throws Exception {
        // Reflection reaches DBTClient's static managers map so tests can add and remove managers
        // directly.
        Field field = DBTClient.class.getDeclaredField("managers");
        field.setAccessible(true);
        return (Map<Class<?>, Object>) field.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // Sets a private static field; used to reset singletons between tests.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
