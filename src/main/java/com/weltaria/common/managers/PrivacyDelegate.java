/*
 * Reports the end of one privacy step as a numeric code with a message.
 */
package com.weltaria.common.managers;

/**
 * The outcome of a privacy step: 0 quit, 1 agreed, -1 not shown (inside the frequency window),
 * 11 not shown, 12 start page agreed, 13 start page not shown.
 */
public interface PrivacyDelegate {
    void onComplete(int code, String msg);
}
