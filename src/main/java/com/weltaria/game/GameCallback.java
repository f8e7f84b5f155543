/*
 * Declares a callback interface that has no methods.
 */
package com.weltaria.game;

public interface GameCallback {
}
