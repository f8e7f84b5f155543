/*
 * STAND-IN: the Xiaomi game-center SDK (store login, pay, exit dialog) can't be had here.
 * Login and pay fail until Init has been given the app's identity.
 * Plain answers: not logged in, not paid, no exit. Only a test's own call sets the next answer, which is
 * used once. Answers are posted to the main looper, as a real SDK answers later than the call.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class MiCommplatform {
    private static final int LOGIN_FAILED = -102;
    private static final int PAY_CANCELED = -18004;
    private static final int NO_EXIT = 0;

    private static final MiCommplatform instance = new MiCommplatform();
    private static final Handler main = new Handler(Looper.getMainLooper());

    private static boolean needCheckPayment = true;
    private static int nextLoginCode = LOGIN_FAILED;
    private static MiAccountInfo nextAccount;
    private static int nextPayCode = PAY_CANCELED;
    private static int nextExitCode = NO_EXIT;
    private static Activity agreedActivity;
    private static int loginCalls;
    private static MiBuyInfo lastBuyInfo;
    private static MiAppInfo appInfo;

    public static MiCommplatform getInstance() {
        return instance;
    }

    public static void Init(Context context, MiAppInfo info) {
        appInfo = info;
    }

    public static void setNeedCheckPayment(boolean need) {
        needCheckPayment = need;
    }

    public void onUserAgreed(Activity activity) {
        agreedActivity = activity;
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        loginCalls++;
        final int code = appInfo == null ? LOGIN_FAILED : nextLoginCode;
        final MiAccountInfo account = code == 0 ? nextAccount : null;
        nextLoginCode = LOGIN_FAILED;
        nextAccount = null;
        main.post(() -> listener.finishLoginProcess(code, account));
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        lastBuyInfo = buyInfo;
        final int code = appInfo == null ? PAY_CANCELED : nextPayCode;
        nextPayCode = PAY_CANCELED;
        main.post(() -> listener.finishPayProcess(code));
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        final int code = nextExitCode;
        nextExitCode = NO_EXIT;
        main.post(() -> listener.onExit(code));
    }

    // ---- a test's own calls ----

    /** The next miLogin answers this code; with 0, this account. */
    public static void setNextLogin(int code, MiAccountInfo account) {
        nextLoginCode = code;
        nextAccount = account;
    }

    public static void setNextPayCode(int code) {
        nextPayCode = code;
    }

    public static void setNextExitCode(int code) {
        nextExitCode = code;
    }

    public static Activity getAgreedActivity() {
        return agreedActivity;
    }

    public static int getLoginCalls() {
        return loginCalls;
    }

    public static MiBuyInfo getLastBuyInfo() {
        return lastBuyInfo;
    }

    /** Back to the plain answers, with nothing recorded. */
    public static void reset() {
        needCheckPayment = true;
        nextLoginCode = LOGIN_FAILED;
        nextAccount = null;
        nextPayCode = PAY_CANCELED;
        nextExitCode = NO_EXIT;
        agreedActivity = null;
        loginCalls = 0;
        lastBuyInfo = null;
    }
}
