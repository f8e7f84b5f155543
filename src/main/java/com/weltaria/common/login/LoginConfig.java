/*
 * Groups the login settings a game supplies: the type string, the QQ and WeChat configs in typed
 * fields, and any other channel's config in a map. getChannelConfig is the single lookup that
 * picks one of these by channel key. The string getters turn null into "", so fields that Gson
 * left null never reach callers as null.
 */
package com.weltaria.common.login;

import java.util.Map;

/**
 * The game's login settings (Gson-able): the login type, a string of channel digits (0 tourist,
 * 2 store SDK, 3 QQ, 4 WeChat, 5 LINE, 6 Facebook, 7 Google), and the channels' configs, one of
 * which is handed as JSON to the channel's login activity.
 */
public class LoginConfig {
    /**
     * Defaults to "", but Gson or the four-argument constructor may still set it to null, so read
     * it through the getter.
     */
    private String appLoginType = "";
    private QqConfig qqConfig;
    private WxConfig wxConfig;
    /** The other channels' configs by channel key ("facebook", "google", "line", ...). */
    private Map<String, Object> extraConfig;

    /**
     * Gives Gson an empty config to fill field by field.
     */
    public LoginConfig() {
    }

    public LoginConfig(String appLoginType, QqConfig qqConfig, WxConfig wxConfig, Map<String, Object> extraConfig) {
        this.appLoginType = appLoginType;
        this.qqConfig = qqConfig;
        this.wxConfig = wxConfig;
        this.extraConfig = extraConfig;
    }

    public String getAppLoginType() {
        return appLoginType == null ? "" : appLoginType;
    }

    public QqConfig getQqConfig() {
        return qqConfig;
    }

    public WxConfig getWxConfig() {
        return wxConfig;
    }

    public Object getExtraConfig() {
        return extraConfig;
    }

    /** The config of the channel with this key ("qq", "wx", "facebook", ...), or null. */
    public Object getChannelConfig(String key) {
        // "qq" and "wx" are checked before the map, so a "qq" or "wx" entry in extraConfig is
        // never returned. With no map, every other key gives null.
        if ("qq".equals(key)) {
            return qqConfig;
        }
        if ("wx".equals(key)) {
            return wxConfig;
        }
        return extraConfig == null ? null : extraConfig.get(key);
    }

    public static class QqConfig {
        private String appId = "";

        public QqConfig(String appId) {
            this.appId = appId;
        }

        public String getAppId() {
            return appId == null ? "" : appId;
        }
    }

    /**
     * Holds the WeChat app id and secret, and both getters turn null into "".
     */
    public static class WxConfig {
        private String appId = "";
        private String appSecret = "";

        public WxConfig(String appId, String appSecret) {
            this.appId = appId;
            this.appSecret = appSecret;
        }

        public String getAppId() {
            return appId == null ? "" : appId;
        }

        public String getAppSecret() {
            return appSecret == null ? "" : appSecret;
        }
    }
}
