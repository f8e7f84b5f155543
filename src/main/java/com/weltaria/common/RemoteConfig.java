/*
 * Loads the constant config the first time a value is asked for. Each get checks the
 * weltaria.<key> system property first, then the file, then falls back to the default. Ints go
 * through MessageUtils.parseInt.
 */
package com.weltaria.common;

import com.weltaria.common.utils.LogUtil;
import com.weltaria.common.utils.MessageUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The constant config: one plain asset file (assets/dbt_constant.properties), read once.
 * A JVM system property "weltaria.&lt;key&gt;" replaces a value of the file.
 */
public class RemoteConfig {
    private static final String FILE = "dbt_constant.properties";
    private static Properties values;

    /**
     * Synchronized, so threads that race on the first read still load the file only once.
     */
    private static synchronized Properties values() {
        if (values == null) {
            Properties p = new Properties();
            try (InputStream in = UserApp.curApp().getAssets().open(FILE)) {
                p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A failed read still caches the empty Properties below, so it is not retried and
                // every get returns its default.
                LogUtil.e("COM-RemoteConfig", "read " + FILE + ": " + e);
            }
            values = p;
        }
        return values;
    }

    public static String getString(String key, String def) {
        // A system property wins even when it is empty.
        String value = System.getProperty("weltaria." + key);
        if (value == null) {
            value = values().getProperty(key);
        }
        // Values are trimmed, so "  cocos " comes back as "cocos".
        return value == null ? def : value.trim();
    }

    public static int getInt(String key, int def) {
        return MessageUtils.parseInt(getString(key, null), def);
    }

    public static boolean getBoolean(String key, boolean def) {
        String value = getString(key, null);
        // Only "true", in any case, gives true; "1" or "yes" give false, and an empty value gives
        // def.
        return value == null || value.isEmpty() ? def : Boolean.parseBoolean(value);
    }
}
