/*
 * Gives the runtime permission list using the application context from UserAppHelper, for callers
 * that have no activity.
 */
package com.weltaria.common.permission;

import com.weltaria.common.UserAppHelper;

/** Before Android 6.0: the same permissions as {@link PermissionHelper#getRequestPermissions}, read without an activity. */
public class LegacyPermissionHelper {

    public static String[] getRequestPermissions() {
        return PermissionHelper.getRuntimePermissions(UserAppHelper.curApp());
    }
}
