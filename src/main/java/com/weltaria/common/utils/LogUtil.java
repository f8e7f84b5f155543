/*
 * Sends SDK messages to android.util.Log: log, d, debug and logWithTag all write at debug level, e
 * and error write at error level, and info and warn use their own levels; the one-argument log
 * uses the tag "COM".
 */
package com.weltaria.common.utils;

import android.util.Log;

import com.weltaria.common.RemoteConfig;

/** The SDK's logger: everything goes to android.util.Log. */
public class LogUtil {
    private static final String TAG = "COM";

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so nothing null reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void logWithTag(String tag, String msg) {
        log(tag, msg);
    }

    public static void d(String tag, String msg) {
        log(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    /** The constant config's "TestMode". */
    public static boolean isTestMode() {
        return RemoteConfig.getBoolean("TestMode", false);
    }
}
