/*
 * The bundle keys an update dialog reads its strategy and kind from.
 */
package com.tallara.appupdate.data;

/**
 * The keys of the bundle an update dialog is given.
 */
public class UpdateBundleKeys {
    /**
     * Holds the UpdateApp, which can go in the bundle because it is Serializable.
     */
    public static final String KEY_UPDATE_APP = "update_app";
    /** 0: the update dialog, 1: the ready-to-install dialog. */
    public static final String KEY_DIALOG_TYPE = "dialog_type";
}
