/*
 * Looks up a resource ID by name for the current app through LocaleUtils.
 */
package com.weltaria.common.utils;

import com.weltaria.common.UserAppHelper;

public class ResIdHelper {

    @Deprecated
    public static int getResourceId(String name) {
        return LocaleUtils.getInstance().getResourceId(UserAppHelper.curApp(), name);
    }

}
