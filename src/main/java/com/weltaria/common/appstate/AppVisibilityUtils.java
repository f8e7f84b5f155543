/*
 * Holds one process-wide flag that the lifecycle tracking sets.
 */
package com.weltaria.common.appstate;

/** Whether the app is in the background, as the lifecycle tracking last saw it. */
public class AppVisibilityUtils {
    /**
     * Volatile, so a write from any thread is seen by all threads. Starts true until first set.
     */
    private static volatile boolean appInBackground = true;

    public static void setAppInBackground(boolean background) {
        appInBackground = background;
    }
}
