/*
 * Carries the one id that names the game to the login, whether built by hand or by Gson.
 */
package com.weltaria.common.login;

/**
 * The game's identity handed to the login (Gson-able).
 */
public class AppInfoBean {
    private String dbtId = "";

    public AppInfoBean() {
    }

    public AppInfoBean(String dbtId) {
        this.dbtId = dbtId;
    }

    public String getDbtId() {
        // Gson can write null into the field, so the getter turns it back into "".
        return dbtId == null ? "" : dbtId;
    }

    @Override
    public String toString() {
        return "AppInfoBean{dbtId=" + dbtId + "}";
    }
}
