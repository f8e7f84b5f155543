/*
 * Forwards game-over big-ad state changes, with the state number unchanged, to the bridge object
 * GameCallback.create() returns.
 */
package com.weltaria.game;

import com.weltaria.game.callback.GameCallback;

/**
 * The SDK's calls into the game about its ads, handed to the game through its bridge.
 */
public class UserGameHelper {
    /** Tells the game the game-over big ad changed state (3: closed or clicked). */
    public static void requestGameOverBigAdsCallback(int state) {
        GameCallback.create().requestGameOverBigAdsCallback(state);
    }
}
