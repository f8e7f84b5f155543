/*
 * The ads code reads its int constants from the constant config.
 */
package com.weltaria.ad;

import com.weltaria.common.RemoteConfig;

/** The ads constants, kept in the constant config: see {@link RemoteConfig}. */
public class AdsContantReader {
    public static int getAdsContantValueInt(String key, int def) {
        // Falls back to def when the key is missing or fails MessageUtils.parseInt.
        return RemoteConfig.getInt(key, def);
    }
}
