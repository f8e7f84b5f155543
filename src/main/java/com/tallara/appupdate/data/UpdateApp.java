/*
 * The read-only view of an update strategy that the update code works from. It is Serializable so
 * a strategy can travel in a dialog's bundle under UpdateBundleKeys.KEY_UPDATE_APP. UpdateAppBean
 * is the implementation filled from the server's JSON.
 */
package com.tallara.appupdate.data;

import java.io.Serializable;

/**
 * An update strategy as the update-strategy server sends it: what to download, and how and how
 * often to ask the player.
 */
public interface UpdateApp extends Serializable {
    /** There is an update task. */
    boolean isUpdate();

    /**
     * The server's id for this strategy.
     */
    String getStrategyID();

    /** The version name the update installs. */
    String getNewVersion();

    /** Hex MD5 of the APK. */
    String getNewMd5();

    /**
     * Where the APK is downloaded from; getNewMd5 checks the file it yields.
     */
    String getApkFileUrl();

    /** 0: forced (exit game), 1: "not today", 2: refuse, then a second prompt. */
    int isConstraint();

    /** True exactly when the constraint is 0. */
    boolean isForceUpdate();

    /** Most dialogs a day, 0 for no limit. */
    int getShowCountLimit();

    /** Least minutes between two dialogs, 0 for none. */
    int getShowFrequencyLimit();

    /**
     * When true, the APK is downloaded only over Wi-Fi.
     */
    boolean isOnlyWifi();

    /** Above 0: download without asking. */
    int getIsSilentDownload();

    /** 1: update through the app market. */
    int getUpdateStore();

    /** 1: the plain dialog, else the dialog with a banner. */
    int getAlertType();

    /**
     * When true, no download progress is shown in the notification bar.
     */
    boolean isDismissNotificationProgress();
}
