package com.tallara.common.statistic;

/** The same as {@link StatisticManager}. */
public class GameInfoHelper extends StatisticManager {
}
