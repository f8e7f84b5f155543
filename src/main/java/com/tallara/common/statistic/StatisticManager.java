/*
 * One shared instance that answers game facts from the constant config.
 */
package com.tallara.common.statistic;

import com.weltaria.common.RemoteConfig;

/** Facts about the game for analytics (StatisticHelper and GameInfoHelper are the same). */
public class StatisticManager {
    /**
     * Created when the class loads, so getInstance needs no lock.
     */
    private static final StatisticManager instance = new StatisticManager();

    /**
     * Protected so the alias subclasses can extend it, while other code goes through getInstance.
     */
    protected StatisticManager() {
    }

    public static StatisticManager getInstance() {
        return instance;
    }

    /** The game's name from the constant config ("GameName"), "" when not set. */
    public String getGameName() {
        // Goes through RemoteConfig, so a weltaria.GameName system property overrides the file.
        return RemoteConfig.getString("GameName", "");
    }
}
