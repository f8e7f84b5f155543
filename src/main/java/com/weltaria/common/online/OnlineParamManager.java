/*
 * Reads online parameters from one private preferences file, shared with whatever writes them.
 */
package com.weltaria.common.online;

import android.content.Context;

import com.weltaria.common.UserApp;

/**
 * The online parameters: a SharedPreferences file (FILE), empty until something puts values in it;
 * a value that is not set reads as "".
 */
public class OnlineParamManager {
    public static final String FILE = "dbt_online_params";

    public static String getParam(String key) {
        String value = UserApp.curApp().getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, "");
        // Guards against a stored null, so callers always get a string.
        return value == null ? "" : value;
    }
}
