/*
 * Describes the store items as four arrays that must keep the same order and length.
 */
package com.weltaria.ad;

/**
 * The game's pay items: parallel tables of ids, titles, descriptions and prices (yuan).
 */
public class PayConstant {
    /**
     * One index is one item: index 1 is coins300, "300 coins", a chest of 300 coins, price "30".
     */
    public static String[] PayItemIds = {"com.weltaria.game.coins60", "com.weltaria.game.coins300", "com.weltaria.game.noads"};
    public static String[] PayItemTitles = {"60 coins", "300 coins", "No ads"};
    public static String[] PayItemDescs = {"A pouch of 60 coins", "A chest of 300 coins", "Plays without ads"};
    public static String[] PayItemPrices = {"6", "30", "12"};
}
