/*
 * A singleton whose methods pass each call to UserApp or to the channel and device utilities.
 */
package com.weltaria.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.weltaria.common.utils.ChannelUtil;
import com.weltaria.common.utils.DeviceUtil;

/**
 * The app handle under another name: each member hands on to {@link UserApp}.
 */
public class UserAppHelper {
    private static final UserAppHelper instance = new UserAppHelper();

    public static UserAppHelper getInstance() {
        return instance;
    }

    /**
     * Null before UserApp.onCreate has run.
     */
    public static Application curApp() {
        return UserApp.curApp();
    }

    public static String getAppPkgName(Context context) {
        return UserApp.getAppPkgName(context);
    }

    public static String getAppType() {
        return UserApp.getAppType();
    }

    /** A game (any type but {@link AppType#SDK}). */
    public boolean isGameApp() {
        // Every value but "sdk", the empty one included, counts as a game.
        return !AppType.SDK.equals(getAppType());
    }

    public static String getUmengChannel() {
        return ChannelUtil.getInstance().getChannel();
    }

    public static String getIMEI() {
        return DeviceUtil.getIMEI();
    }

    public Activity getMainAct() {
        // Throws if it runs before UserApp.onCreate, because curApp is still null.
        return UserApp.curApp().getMainAct();
    }

    public void doAppExit() {
        UserApp.curApp().doAppExit();
    }

    public void doPermissionCallback() {
        UserApp.curApp().doPermissionCallback();
    }
}
