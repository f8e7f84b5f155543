/*
 * Receives app-wide switches between foreground and background; UserApp registers one to resume
 * ads.
 */
package com.weltaria.common;

/** Told when the app as a whole comes to the front or goes to the background. */
public interface AppForegroundListener {
    void onForeground();

    void onBackground();
}
