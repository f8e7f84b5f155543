/*
 * Public fields describe the logged-in user and the channel that signed them in.
 */
package com.weltaria.common.login;

/**
 * The user a login answers with; kept as JSON (Gson) in preferences.
 */
public class UserInfo {
    public String userId;
    public String nickName;
    public String userName;
    public UserType type;

    public enum UserType {
        TOURIST, WECHAT, QQ, FACEBOOK, GOOGLE, LINE, GOOGLE_GAME_SERVICE, SDK
    }

    @Override
    public String toString() {
        // Prints every field, with any null field shown as "null".
        return "UserInfo{userId=" + userId + ", nickName=" + nickName + ", userName=" + userName + ", type=" + type + "}";
    }
}
