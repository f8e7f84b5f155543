/*
 * Describes four runtime permissions by mapping each to one of three rows. Each row's identifier,
 * name and description come from parallel arrays. KEYS and ROWS share indexes, and a row indexes
 * both IDENTIFIERS and PermissionRequestManagerImp's name and wording arrays, so all of them must
 * keep the same order.
 */
package com.weltaria.common.permission;

import android.Manifest;

import com.weltaria.common.RemoteConfig;
import com.weltaria.common.UserAppHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * What the user is told about each runtime permission: the table {@link PermissionRequestManagerImp}
 * shows in its banner (phone, storage (read and write share one row), location).
 */
public class PermissionInfoManager {
    private static final PermissionInfoManager instance = new PermissionInfoManager();
    private static final List<String> KEYS = Arrays.asList(Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION);
    /**
     * Both storage permissions map to row 1, so they share one entry.
     */
    private static final int[] ROWS = {0, 1, 1, 2};
    private static final String[] IDENTIFIERS = {"phone", "storage", "location"};

    public static PermissionInfoManager getInstance() {
        return instance;
    }

    public String[] getPermissionKeys() {
        return KEYS.toArray(new String[0]);
    }

    /** "identifier", "name" and "desc" of a permission; null for one the table does not hold. */
    public HashMap<String, String> getPermissionInfo(String permission) {
        // Example: READ_EXTERNAL_STORAGE is at index 2, which maps to row 1, which gives the
        // identifier "storage".
        int index = KEYS.indexOf(permission);
        if (index < 0) {
            return null;
        }
        int row = ROWS[index];
        // The game wording is used only when the beian lines are not hidden and the app is a game.
        // Otherwise the app wording is used.
        boolean gameWording = !RemoteConfig.getBoolean("HiddenYouxiBeian", false) && UserAppHelper.getInstance().isGameApp();
        HashMap<String, String> info = new HashMap<>();
        info.put("identifier", IDENTIFIERS[row]);
        info.put("name", PermissionRequestManagerImp.permissionNames[row]);
        info.put("desc", (gameWording ? PermissionRequestManagerImp.permissionContents : PermissionRequestManagerImp.appPermissionContents)[row]);
        return info;
    }
}
