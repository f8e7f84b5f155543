/* STAND-IN: the house-ad SDK's cache folder, where its ads' icons are written. */
package com.weltaria.api.utils;

import com.weltaria.common.UserApp;

import java.io.File;

public class ApiCacheUtils {
    public static String getCacheDir() {
        File dir = new File(UserApp.curApp().getCacheDir(), "api_cache");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
