/*
 * Stores a per-app screenshot setting in shared preferences and applies it at once to the windows
 * of the tracked activities, setting FLAG_SECURE to block screenshots or clearing it to allow
 * them.
 */
package com.weltaria.common.utils;

import android.app.Activity;
import android.view.WindowManager;

import androidx.annotation.Keep;

import com.weltaria.common.UserAppHelper;

import java.util.List;

@Keep
public class ScreenShotUtil {

    public static final String TAG = "COM-ScreenShotUtil";

    /**
     * 获取当前宿主应用的截屏状态
     *
     * @return 0-允许截屏，1-禁止截屏
     */
    public static int getScreenShotStatus() {
        log("getScreenShotStatus");
        // Returns 0 (screenshots allowed) when the key has never been written.
        int screenShotStatus = SharedPreferencesUtil.getInstance().getInt(UserAppHelper.curApp(), "screen_shot_status", 0);
        log("getScreenShotStatus---status:" + screenShotStatus);
        return screenShotStatus;
    }

    private static void log(String info) {
        LogUtil.logWithTag(TAG, info);
    }

    /**
     * 设置当前宿主应用的截屏状态
     *
     * @param status 0-允许截屏，1-禁止截屏
     */
    public static void setScreenShotStatus(int status) {
        log("setScreenShotStatus---status:" + status);
        // Any value other than 0 or 1 is dropped, neither stored nor applied.
        if (status != 0 && status != 1) {
            return;
        }
        SharedPreferencesUtil.getInstance().setInt(UserAppHelper.curApp(), "screen_shot_status", status);
        // These are the activities created and not yet destroyed, as tracked by
        // ActivityLifecycleCallbackUtils's lifecycle callbacks.
        List<Activity> activities = ActivityLifecycleCallbackUtils.getInstance(UserAppHelper.curApp()).getActivities();
        if (activities != null) {
            for (Activity activity : activities) {
                if (activity != null) {
                    if (status == 1) {
                        // Passing FLAG_SECURE as both the value and the mask changes only that
                        // bit, leaving the window's other flags as they are.
                        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                    } else {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                }
            }
        }
    }

}
