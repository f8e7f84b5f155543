/*
 * Enforces the under-age play limits. startUnderAgeCheck loads the rules and the holiday table on
 * the main thread, runs one check with zero seconds and, if play is allowed, registers with the
 * online-time agent so that every reported duration runs check again. check keeps today's played
 * seconds in shared preferences under a day key, rebuilds AntiAddictionHelper when the day
 * changes, and shows the quit dialog when the helper refuses. The dialog unregisters the agent
 * callback, and its button exits the app.
 */
package com.lorlatra.common.anti_addiction;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lorlatra.common.anti_addiction.bean.UnderageLimitControlBean;
import com.lorlatra.common.anti_addiction.dialog.ActionDialog;
import com.lorlatra.common.anti_addiction.dialog.QuitDialog;
import com.lorlatra.common.anti_addiction.utils.AntiAddictionHelper;
import com.lorlatra.common.anti_addiction.utils.DateLookup;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.AntiAddictionManager;
import com.weltaria.common.online.OnlineParamManager;
import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;
import com.weltaria.common.utils.LogUtil;
import com.weltaria.common.utils.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The under-age check: today's rules from the online parameter {@link #RULES_KEY} (the rules bean's
 * JSON; no rules allow no play), the time from the device clock. When play is not allowed now or
 * today's time is used up, the quit dialog asks the player to leave; otherwise each open time the
 * agent saves is added to today's play time and checked again.
 */
public class AntiAddictionManagerImpl implements AntiAddictionManager {
    public static final String RULES_KEY = "underage_limit_control";
    static final String SP_PLAY_DAY = "underage_play_day";
    static final String SP_PLAY_SECONDS = "underage_play_seconds";
    private static final String TAG = "DBT-AntiAddiction";

    private UnderageLimitControlBean rules;
    private DateLookup dateLookup;
    private AntiAddictionHelper helper;
    private String helperDay;
    private QuitDialog quitDialog;

    @Override
    public void startUnderAgeCheck() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UnderageLimitControlBean bean = new Gson().fromJson(OnlineParamManager.getParam(RULES_KEY), UnderageLimitControlBean.class);
                // An absent parameter makes Gson return null, and the empty bean then stands for
                // no rules.
                rules = bean == null ? new UnderageLimitControlBean() : bean;
                dateLookup = new DateLookup(UserAppHelper.curApp());
                // Clearing the helper makes the next check build one from the newly loaded rules.
                helper = null;
                if (check(0)) {
                    // The callback's boolean result is dropped, because a refusal is handled
                    // inside check by the dialog.
                    DBTOnlineTimeAgent.instance().setCallback((totalTime, duration) -> check(duration));
                }
            }
        });
    }

    /** Adds the seconds just played to today's total; false when the player was asked to leave. */
    private boolean check(int playedSeconds) {
        long now = System.currentTimeMillis();
        String today = new SimpleDateFormat("yyyy-M-d", Locale.US).format(new Date(now));
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        // The stored seconds count only when the stored day is today, and on a new day the count
        // restarts at 0. For example, 1200 seconds saved for today plus a reported 60 gives 1260.
        int todaySeconds = today.equals(prefs.getString(SP_PLAY_DAY, "")) ? Integer.parseInt(prefs.getString(SP_PLAY_SECONDS, "0")) : 0;
        todaySeconds += playedSeconds;
        prefs.setString(SP_PLAY_DAY, today);
        prefs.setString(SP_PLAY_SECONDS, String.valueOf(todaySeconds));
        // The helper is built once per day, so the day-dependent rules are chosen again after
        // midnight.
        if (helper == null || !today.equals(helperDay)) {
            helper = new AntiAddictionHelper(rules, dateLookup, now);
            helperDay = today;
        }
        // The device clock, in seconds, is passed as the server time.
        helper.syncServerTime(now / 1000L);
        if (helper.isPlayAllowedNow() && helper.isUnderLimit(todaySeconds)) {
            return true;
        }
        LogUtil.log(TAG, "play not allowed, today " + todaySeconds + "s of " + helper.getPlayDurationSeconds() + "s");
        showQuitDialog();
        return false;
    }

    private void showQuitDialog() {
        Activity activity = UserAppHelper.getInstance().getMainAct();
        // With a dialog already open, a repeated refusal adds nothing.
        if (activity == null || quitDialog != null) {
            // no activity yet: the next saved time checks again
            return;
        }
        // Clearing the callback stops further checks while the dialog is up.
        DBTOnlineTimeAgent.instance().setCallback(null);
        quitDialog = new QuitDialog(activity, new ActionDialog.DialogListener() {
            @Override
            public boolean itemClick(int viewId, int action) {
                UserAppHelper.getInstance().doAppExit();
                // Any button exits the app; viewDismiss does nothing.
                return true;
            }

            @Override
            public void viewDismiss() {
            }
        });
        quitDialog.show();
    }
}
