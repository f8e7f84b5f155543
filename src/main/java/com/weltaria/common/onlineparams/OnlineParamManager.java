/*
 * Forwards getString to the online package's getParam, so a missing key reads as "".
 */
package com.weltaria.common.onlineparams;

/** The online parameters under another name: see {@link com.weltaria.common.online.OnlineParamManager}. */
public class OnlineParamManager {
    public static String getString(String key) {
        return com.weltaria.common.online.OnlineParamManager.getParam(key);
    }
}
