/*
 * STAND-IN: Tencent's MMKV key-value store, whose native library can't load on the JVM. One store
 * per id, kept in the app's SharedPreferences file "mmkv_<id>", so encode/decode and the
 * SharedPreferences view share it and it is safe across threads. It needs no initialize().
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltaria.common.UserApp;

public class MMKV {
    private final SharedPreferences prefs;

    private MMKV(String id) {
        prefs = UserApp.curApp().getSharedPreferences("mmkv_" + id, Context.MODE_PRIVATE);
    }

    public static MMKV defaultMMKV() {
        return new MMKV("mmkv.default");
    }

    /** The mode is not used: every store is private to the app. */
    public static MMKV mmkvWithID(String mmapID, int mode) {
        return new MMKV(mmapID);
    }

    /**
     * This stub always returns true, while the real MMKV returns false when a write fails.
     */
    public boolean encode(String key, long value) {
        prefs.edit().putLong(key, value).apply();
        return true;
    }

    public boolean encode(String key, int value) {
        prefs.edit().putInt(key, value).apply();
        return true;
    }

    public boolean encode(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
        return true;
    }

    public boolean encode(String key, String value) {
        prefs.edit().putString(key, value).apply();
        return true;
    }

    public long decodeLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public int decodeInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public String decodeString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * This stub returns a fresh editor that writes only on apply or commit, while the real MMKV
     * returns itself and writes at once.
     */
    public SharedPreferences.Editor edit() {
        return prefs.edit();
    }
}
