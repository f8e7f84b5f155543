/*
 * Names the four feed-ad slots; FeedAdsGameInfo.adType holds one, and only OVER_SCENE_BIG selects
 * the new layout.
 */
package com.weltaria.game.feed;

/**
 * The feed-ad slots of the game: the icon ads of the start and game-over scenes, the game-over
 * big image and the video block.
 */
public enum GameAdsBtnType {
    START_SCENE_ICON, OVER_SCENE_ICON, OVER_SCENE_BIG, OVER_SCENE_VIDEO
}
