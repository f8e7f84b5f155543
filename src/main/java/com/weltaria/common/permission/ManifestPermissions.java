/*
 * Reads the app's own package info to list the permissions its manifest requests.
 */
package com.weltaria.common.permission;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.weltaria.common.UserAppHelper;

/** The permissions the app declares in its manifest (uses-permission). */
public class ManifestPermissions {

    /** Never null: an empty array when none are declared or the package can't be read. */
    public static String[] getDeclaredPermissions() {
        Context app = UserAppHelper.curApp();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest requests none, hence the empty-array
            // fallback.
            if (info.requestedPermissions != null) {
                return info.requestedPermissions;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the trace is printed and the empty array below is
            // returned.
            e.printStackTrace();
        }
        return new String[0];
    }
}
