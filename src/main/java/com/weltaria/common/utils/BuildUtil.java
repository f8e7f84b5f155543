/*
 * Reads the test-build switch from the constant config through RemoteConfig.
 */
package com.weltaria.common.utils;

import com.weltaria.common.RemoteConfig;

/** Build facts from the constant config. */
public class BuildUtil {
    /** The constant config's "TestBuild"; false unless the build says so. */
    public static boolean isTestBuild() {
        return RemoteConfig.getBoolean("TestBuild", false);
    }
}
