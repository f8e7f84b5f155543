package com.weltaria.common.managers;

/** The under-age play-time check, reached through {@link DBTClient#getManager(Class)}. */
public interface AntiAddictionManager {
    /** Checks today's play-time rules and, when play is not allowed, asks the player to leave. */
    void startUnderAgeCheck();
}
