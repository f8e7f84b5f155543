/*
 * Reads the app's version name from the package manager through a shared instance whose protected
 * constructor still lets subclasses be made.
 */
package com.weltaria.common.utils;

import android.content.Context;

/** The app's version (AppVersionHelper is the same). */
public class VersionHelper {
    private static final VersionHelper instance = new VersionHelper();

    protected VersionHelper() {
    }

    public static VersionHelper getInstance() {
        return instance;
    }

    /** The version name, "" when the package has none; never null. */
    public String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
