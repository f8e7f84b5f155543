package com.weltaria.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * The app handle under another name: each member hands on to {@link UserApp}.
 */
public class UserAppHelper {
    private static final UserAppHelper instance = new UserAppHelper();

    public static UserAppHelper getInstance() {
        return instance;
    }

    public static Application curApp() {
        return UserApp.curApp();
    }

    public static String getAppPkgName(Context context) {
        return UserApp.getAppPkgName(context);
    }

    public Activity getMainAct() {
        return UserApp.curApp().getMainAct();
    }

    public void doAppExit() {
        UserApp.curApp().doAppExit();
    }
}
