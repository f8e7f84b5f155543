/*
 * A login ends in one of two calls: success with the user, or failure with a code and message.
 */
package com.weltaria.common.login;

/**
 * Receives the result of a login (the pay side's name for a login callback).
 */
public interface LoginDelegate {
    void onLoginSuccess(UserInfo userInfo);

    void onLoginFailed(int code, String msg);
}
