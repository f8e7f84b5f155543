package com.weltaria.game;

import com.weltaria.common.RemoteConfig;

/** The game's side of the SDK: settings the game's pages read. */
public class GameActHelper {

    /** The game's age rating (the constant config's "UnderAgeLimitLevel"), shown on the privacy pages; 0 for none. */
    public static int getUnderAgeLimitLevelStatic() {
        return RemoteConfig.getInt("UnderAgeLimitLevel", 0);
    }
}
