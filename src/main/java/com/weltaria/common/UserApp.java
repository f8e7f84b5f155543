/*
 * The process's Application. onCreate stores the instance for curApp, registers lifecycle
 * tracking, starts the ads, pay and login SDKs, and adds a listener that resumes ads on
 * foreground. Top-activity lookup and app exit read that lifecycle tracking.
 */
package com.weltaria.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.tallara.dbtlogin.DBTLoginUtil;
import com.weltaria.common.utils.ActivityLifecycleCallbackUtils;
import com.weltaria.pay.PayManagerCom;

import java.util.ArrayList;

import ad.mimo.nativeinters.DauAdsAppManager;

/**
 * The application class: the SDK's start. Keeps the app handle and sets going what runs at app start.
 */
public class UserApp extends Application {
    /**
     * Null until onCreate runs; every static curApp caller depends on it being set.
     */
    private static UserApp app;
    /** The ad SDKs resume when the app comes to the front. */
    private static final AppForegroundListener RESUME_ADS = new AppForegroundListener() {
        @Override
        public void onForeground() {
            DauAdsAppManager.getInstance().resume(app);
        }

        @Override
        public void onBackground() {
        }
    };

    public static UserApp curApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the SDK inits, so that they and anything they call can use curApp.
        app = this;
        LogD("UserApp", "onCreate " + getPackageName());
        // Registered before the SDKs start, so activities opened while they start up are tracked.
        registerActivityLifecycleCallbacks(ActivityLifecycleCallbackUtils.getInstance(this).getLifecycleCallbacks());
        DauAdsAppManager.getInstance().initApplication(this);
        PayManagerCom.getInstance().initInApplication(this);
        DBTLoginUtil.getInstance().initInApplication(this);
        // Added last, after DauAdsAppManager has been initialised, because onForeground calls into
        // it.
        ActivityLifecycleCallbackUtils.getInstance(this).addListener(RESUME_ADS);
    }

    /** The current top activity, from the lifecycle tracking registered at start. */
    public Activity getMainAct() {
        // Null when no activity is open.
        return ActivityLifecycleCallbackUtils.getInstance(this).getTopActivity();
    }

    /** Leaves the game: finishes the open activities, then ends the process. */
    public void doAppExit() {
        // Loops over a copy, so changes to the tracked list while activities finish do not disturb
        // the loop.
        for (Activity activity : new ArrayList<>(ActivityLifecycleCallbackUtils.getInstance(this).getActivities())) {
            activity.finish();
        }
        // Ends the process at once, so nothing after this call runs.
        Process.killProcess(Process.myPid());
    }

    /** Told when the start-up permission request is over; what needs the answers may run from here. */
    public void doPermissionCallback() {
        LogD("UserApp", "permission request finished");
    }

    public static String getAppPkgName(Context context) {
        return context.getPackageName();
    }

    /** The constant config's "AppType": {@link AppType#SDK}, {@link AppType#COCOS_GAME_APP} or a native game's word. */
    public static String getAppType() {
        // "" when unset, and UserAppHelper.isGameApp then counts the app as a game.
        return RemoteConfig.getString("AppType", "");
    }

    /** The constant config's "AppSecret", "" when not set. */
    public static String getAppSecret(Context context) {
        return RemoteConfig.getString("AppSecret", "");
    }

    public static void LogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void LogD(String msg) {
        LogD("UserApp", msg);
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, msg);
    }
}
