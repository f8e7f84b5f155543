/*
 * Walks a caller's permission list one system dialog at a time. startRequest puts the permissions
 * not yet granted in pending, and requestNext asks for the first of them. handleRequestResult, fed
 * from the activity's onRequestPermissionsResult, records a refusal and moves on to the next. When
 * pending runs out, the callback gets the refused list and currentPermission goes back to "". The
 * static methods are separate: they list the manifest's dangerous permissions and compare that
 * list with a snapshot kept in preferences.
 */
package com.weltaria.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.weltaria.common.managers.PermissionRequestManager.PermissionCallback;
import com.weltaria.common.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Requests the callback's permissions one at a time; when the last answer is in, hands the denied
 * ones to {@link PermissionCallback#onPermissionResult}.
 */
public class PermissionHelper {
    /**
     * Every dialog from this helper uses this code, and results with any other code are ignored.
     */
    public static final int REQUEST_CODE = 1001;
    private static final String SNAPSHOT_KEY = "dbt_runtime_permissions_snapshot";

    private final Activity activity;
    private final PermissionCallback callback;
    private final List<String> pending = new ArrayList<>();
    private final List<String> denied = new ArrayList<>();
    /**
     * "" means no dialog from this helper is open, which also makes stray results get ignored.
     */
    private String currentPermission = "";

    public PermissionHelper(Activity activity, PermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** The app's declared permissions that are granted at run time (the dangerous ones). */
    public static String[] getRequestPermissions(Activity activity) {
        return getRuntimePermissions(activity);
    }

    static String[] getRuntimePermissions(Context context) {
        PackageManager pm = context.getPackageManager();
        List<String> result = new ArrayList<>();
        for (String permission : ManifestPermissions.getDeclaredPermissions()) {
            try {
                PermissionInfo info = pm.getPermissionInfo(permission, 0);
                // Only the base protection level is compared, so flag bits above the mask don't
                // hide a dangerous permission.
                if ((info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                    result.add(permission);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // not a permission this system knows
            }
        }
        return result.toArray(new String[0]);
    }

    /**
     * True when the app now asks at run time for a permission that the last look did not see
     * (an app update added it). The first look only takes the snapshot.
     */
    public static boolean hasPermissionUpgrade(Activity activity) {
        String[] current = getRequestPermissions(activity);
        String saved = SharedPreferencesUtil.getInstance().getString(SNAPSHOT_KEY, null);
        // The snapshot is written before comparing, so each call compares against the previous
        // call, and a second call right after returns false.
        SharedPreferencesUtil.getInstance().setString(SNAPSHOT_KEY, TextUtils.join(",", current));
        if (saved == null) {
            return false;
        }
        // Example: saved "A,B" with current [A, B, C] gives true. Current [A] gives false, because
        // removed permissions don't count.
        List<String> known = Arrays.asList(saved.split(","));
        for (String permission : current) {
            if (!known.contains(permission)) {
                return true;
            }
        }
        return false;
    }

    /** The callback's permissions that are not granted yet. */
    public String[] getPermissionsToRequest() {
        List<String> result = new ArrayList<>();
        String[] permissions = callback.getPermissions();
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    result.add(permission);
                }
            }
        }
        return result.toArray(new String[0]);
    }

    public void startRequest() {
        pending.clear();
        denied.clear();
        // Example: the callback asks for A, B and C with A already granted, so pending is [B, C].
        // If B is refused and C granted, the callback gets [B]. With nothing pending, the callback
        // is called at once with an empty array.
        pending.addAll(Arrays.asList(getPermissionsToRequest()));
        requestNext();
    }

    /** The permission being asked for now; "" when none is. */
    public String getCurrentPermission() {
        return currentPermission;
    }

    public void handleRequestResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || TextUtils.isEmpty(currentPermission)) {
            return;
        }
        // Only the first result is read because each dialog carries one permission. An empty
        // result, as when the request is interrupted, counts as refused.
        if (grantResults == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            denied.add(currentPermission);
        }
        requestNext();
    }

    private void requestNext() {
        if (pending.isEmpty()) {
            // Cleared before the callback, so a result arriving afterwards is ignored.
            currentPermission = "";
            callback.onPermissionResult(denied.toArray(new String[0]));
            return;
        }
        currentPermission = pending.remove(0);
        ActivityCompat.requestPermissions(activity, new String[]{currentPermission}, REQUEST_CODE);
    }
}
