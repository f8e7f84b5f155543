/*
 * Checks for an installed package through a shared instance.
 */
package com.weltaria.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/** Whether an app is installed (PackageUtil is the same). */
public class AppInstallUtil {
    private static final AppInstallUtil instance = new AppInstallUtil();

    /**
     * Protected, so subclasses can exist while other callers go through getInstance.
     */
    protected AppInstallUtil() {
    }

    public static AppInstallUtil getInstance() {
        return instance;
    }

    public boolean isAppInstalled(Context context, String pkg) {
        // A null context or an empty package name answers false without asking the package
        // manager.
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // The package manager throws NameNotFoundException for a package it cannot find, which
            // here means not installed.
            return false;
        }
    }
}
