package com.weltaria.game;

import com.weltaria.common.UserApp;

/**
 * The SDK's calls into the game about its ads.
 */
public class UserGameHelper {
    private static final String TAG = "UserGameHelper";

    /** Tells the game the game-over big ad changed state (3: closed or clicked). */
    public static void requestGameOverBigAdsCallback(int state) {
        UserApp.LogD(TAG, "requestGameOverBigAdsCallback " + state);
    }
}
