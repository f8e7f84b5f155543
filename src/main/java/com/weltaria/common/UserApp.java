package com.weltaria.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.weltaria.common.utils.ActivityLifecycleCallbackUtils;
import com.weltaria.pay.PayManagerCom;

/**
 * The application class: the SDK's start. Keeps the app handle and sets going what runs at app start.
 */
public class UserApp extends Application {
    private static UserApp app;

    public static UserApp curApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        LogD("UserApp", "onCreate " + getPackageName());
        registerActivityLifecycleCallbacks(ActivityLifecycleCallbackUtils.getInstance(this).getLifecycleCallbacks());
        PayManagerCom.getInstance().initInApplication(this);
    }

    /** The current top activity, from the lifecycle tracking registered at start. */
    public Activity getMainAct() {
        return ActivityLifecycleCallbackUtils.getInstance(this).getTopActivity();
    }

    public static String getAppPkgName(Context context) {
        return context.getPackageName();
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
