/*
 * Looks up a constant-config value under a main key and a fallback key.
 */
package com.weltaria.common;

/** Constant-config lookups with a second key: see {@link RemoteConfig}. */
public class ConfigReader {
    /** The value of key, else of altKey, else def. */
    public static String getConfig(String key, String altKey, String def) {
        String value = RemoteConfig.getString(key, null);
        // An empty value counts as missing: key="" with altKey="x" gives the value of "x", or def
        // when both are empty.
        if (value == null || value.isEmpty()) {
            value = RemoteConfig.getString(altKey, null);
        }
        return value == null || value.isEmpty() ? def : value;
    }
}
