/*
 * The string values that the constant config's AppType may hold.
 */
package com.weltaria.common;

/** The values of the constant config's "AppType" (see {@link UserApp#getAppType()}). */
public class AppType {
    /** An app that uses the SDK, not a game. */
    public static final String SDK = "sdk";
    /**
     * Any value other than SDK, this one included, makes UserAppHelper.isGameApp true.
     */
    public static final String COCOS_GAME_APP = "cocos";
}
