package com.tallara.common.statistic;

/** The same as {@link StatisticManager}. */
public class StatisticHelper extends StatisticManager {
}
