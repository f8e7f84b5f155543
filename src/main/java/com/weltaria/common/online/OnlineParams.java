/*
 * Keeps a single ready flag for the online parameters. init sets it and logs which file values are
 * read from.
 */
package com.weltaria.common.online;

import android.content.Context;

import com.weltaria.common.utils.LogUtil;

/**
 * The start of the online parameters. The maker's server that fills them is not part of the SDK,
 * so init only marks the store ready; values are read through {@link OnlineParamManager}.
 */
public class OnlineParams {
    private static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Calling init again only logs another line. The context is not kept.
     */
    public static void init(Context context) {
        initialized = true;
        LogUtil.log("COM-OnlineParams", "init: values from " + OnlineParamManager.FILE);
    }
}
