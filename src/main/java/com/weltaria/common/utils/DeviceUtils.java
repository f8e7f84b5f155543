/*
 * Reports whether the device is a tablet by passing the context to DeviceUtil.
 */
package com.weltaria.common.utils;

import android.content.Context;

/** The same as {@link DeviceUtil}. */
public class DeviceUtils {
    public static boolean isTablet(Context context) {
        return DeviceUtil.isTabletDevice(context);
    }
}
