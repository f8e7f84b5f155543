/*
 * Declares the permission service the game gets from DBTClient, with one listener type for the
 * start-up check and one for requests a caller starts.
 */
package com.weltaria.common.managers;

import android.app.Activity;

/**
 * Runtime permission requests: the game's start-up request and caller-driven requests.
 * The host activity hands its onRequestPermissionsResult on to {@link #onRequestPermissionsResult}.
 */
public interface PermissionRequestManager {

    /** Told once when the start-up request is over (or was not needed). */
    interface PermissionResultListener {
        void permissionRequestFinish();
    }

    /** A caller's request: the permissions to ask for, their banner texts ("name desc"), and the answer. */
    interface PermissionCallback {
        void onPermissionResult(String[] deniedPermissions);

        String[] getPermissions();

        String[] getTitleDescs();
    }

    void checkRequestPermission(Activity activity, PermissionResultListener listener);

    /**
     * If the host activity does not forward its results here, a request started through this
     * manager never learns the user's answer.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void requestPermission(PermissionCallback callback);

    void requestPermissionWithFrequencyLimit(PermissionCallback callback);
}
