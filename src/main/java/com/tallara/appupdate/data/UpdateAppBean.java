/*
 * Holds the update reply's data object, field by field, and serves it through UpdateApp. Most
 * getters return their field as it is. isForceUpdate is derived from constraint. Control and Info
 * carry nested objects that sit outside the interface.
 */
package com.tallara.appupdate.data;

import java.io.Serializable;

/**
 * The "data" object of the update-strategy reply; the field names are its JSON keys.
 */
public class UpdateAppBean implements UpdateApp {
    private boolean update;
    private String strategyID;
    private String newVersion;
    private String newMd5;
    private String apkFileUrl;
    /**
     * 0, 1 or 2, as UpdateApp.isConstraint lists.
     */
    private int constraint;
    private int showCountLimit;
    private int showFrequencyLimit;
    private boolean onlyWifi;
    private int isSilentDownload;
    private int updateStore;
    private int alertType;
    private boolean dismissNotificationProgress;
    /**
     * Not part of UpdateApp; it is reached only through the bean's own getter.
     */
    private boolean showIgnoreVersion;
    /**
     * Null when the reply carries no control object.
     */
    private Control control;
    /**
     * Null when the reply carries no info object; the dialog text comes from here.
     */
    private Info info;

    @Override
    public boolean isUpdate() {
        return update;
    }

    @Override
    public String getStrategyID() {
        return strategyID;
    }

    @Override
    public String getNewVersion() {
        return newVersion;
    }

    @Override
    public String getNewMd5() {
        return newMd5;
    }

    @Override
    public String getApkFileUrl() {
        return apkFileUrl;
    }

    @Override
    public int isConstraint() {
        return constraint;
    }

    @Override
    public boolean isForceUpdate() {
        // An int field that was never set holds 0, so a reply without a constraint reads as a
        // forced update.
        return constraint == 0;
    }

    @Override
    public int getShowCountLimit() {
        return showCountLimit;
    }

    @Override
    public int getShowFrequencyLimit() {
        return showFrequencyLimit;
    }

    @Override
    public boolean isOnlyWifi() {
        return onlyWifi;
    }

    @Override
    public int getIsSilentDownload() {
        return isSilentDownload;
    }

    @Override
    public int getUpdateStore() {
        return updateStore;
    }

    @Override
    public int getAlertType() {
        return alertType;
    }

    @Override
    public boolean isDismissNotificationProgress() {
        return dismissNotificationProgress;
    }

    /**
     * Callers need the bean type for this, since UpdateApp does not declare it.
     */
    public boolean isShowIgnoreVersion() {
        return showIgnoreVersion;
    }

    public Control getControl() {
        return control;
    }

    public Info getInfo() {
        return info;
    }

    /**
     * Serializable because the bean travels in a bundle, and every field it holds must serialize
     * with it.
     */
    public static class Control implements Serializable {
        private int force_update;
        private int silent_download;

        /** 0 for the exit-game texts, as constraint 0. */
        public int isForce_update() {
            return force_update;
        }

        /** Silent downloads skipped off Wi-Fi before one goes ahead anyway. */
        public int isSilent_download() {
            return silent_download;
        }
    }

    /** What the dialog shows. */
    public static class Info implements Serializable {
        /**
         * Chooses the row colours of UpdateContentAdapter: style 0 gives the dark rows.
         */
        private int alert_style;
        private String app_update_title;
        private String app_update_info;
        private String app_update_time;
        private String app_version;
        private String file_size;
        private String app_update_bg_url;

        /** 0: the default layout, 1: style one. */
        public int getAlert_style() {
            return alert_style;
        }

        public String getApp_update_title() {
            return app_update_title;
        }

        /** The update notes, one a line. */
        public String getApp_update_info() {
            return app_update_info;
        }

        public String getApp_update_time() {
            return app_update_time;
        }

        public String getApp_version() {
            return app_version;
        }

        public String getFile_size() {
            return file_size;
        }

        public String getApp_update_bg_url() {
            return app_update_bg_url;
        }
    }
}
