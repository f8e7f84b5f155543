/*
 * Reads and writes the SDK's settings in one private preferences file; each Context-less overload
 * resolves the file through UserApp.curApp(), and every write goes through apply.
 */
package com.weltaria.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltaria.common.UserApp;

/** The SDK's own preferences: one fixed file for every overload; a null String removes its key. */
public class SharedPreferencesUtil {
    private static final String FILE = "dbt_common_prefs";
    private static final SharedPreferencesUtil instance = new SharedPreferencesUtil();

    public static SharedPreferencesUtil getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        // Going through the application context gives every caller, activity or not, the same
        // process-wide file by name.
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private SharedPreferences prefs() {
        return prefs(UserApp.curApp());
    }

    public String getString(String key, String def) {
        return getString(UserApp.curApp(), key, def);
    }

    public void setString(String key, String value) {
        setString(UserApp.curApp(), key, value);
    }

    public String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public void setString(Context context, String key, String value) {
        if (value == null) {
            // Removing instead of storing means a later getString answers the caller's default
            // rather than a stored value.
            prefs(context).edit().remove(key).apply();
        } else {
            // apply updates the in-memory copy at once and writes to disk in the background, so a
            // read right after sees the new value.
            prefs(context).edit().putString(key, value).apply();
        }
    }

    public int getInt(String key, int def) {
        return getInt(UserApp.curApp(), key, def);
    }

    public void setInt(String key, int value) {
        setInt(UserApp.curApp(), key, value);
    }

    public int getInt(Context context, String key, int def) {
        // Reading a key stored under another type, such as a key written by setString, throws
        // ClassCastException.
        return prefs(context).getInt(key, def);
    }

    public void setInt(Context context, String key, int value) {
        // Ints have no removal path: storing 0 keeps the key.
        prefs(context).edit().putInt(key, value).apply();
    }

    public long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public void setLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
