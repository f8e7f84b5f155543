/*
 * Decides the app's region from the "AppLocation" setting, where only the value 1 counts as
 * foreign; 0, a missing key or any other number is treated as Chinese.
 */
package com.weltaria.common.utils;

import com.weltaria.common.RemoteConfig;

/** Where the app is published: the constant config's "AppLocation" (0 domestic, 1 foreign). */
public class RegionUtil {
    public static boolean isForeign() {
        return RemoteConfig.getInt("AppLocation", 0) == 1;
    }

    public static boolean isChineseRegion() {
        return !isForeign();
    }
}
