/*
 * Declares the feed and icon ad operations the game drives. Callers look the implementation up
 * through DBTClient.getManager, as FeedAdsGameHelper does for canLoadAdsDataStatic and
 * removeAdsStatic. The calls cover setup, game-over big ads, video ads, icon and streamer ads,
 * loading, showing and removing feed natives, and a widget's rectangles and visibility. Most take
 * an int index, or a show source together with a scene or placement id; several return an int to
 * the game.
 */
package com.weltaria.route.feednative;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The game's feed and icon ads, reached through
 * {@link com.weltaria.common.managers.DBTClient#getManager(Class)}.
 */
public interface FeedNativeProvider {
    void init(Activity activity, FrameLayout container);

    void initGameOverBigAds(Context context, boolean serverSide, boolean gameSide);

    void initGameOverBigAdsStatic();

    void requestGameOverBigAdsStatic();

    void setBigFeedViewColor(int index, String key, int r, int g, int b);

    void initVideoAds(Context context);

    void removeFeedWidgetStatic(int index);

    int createFeedWidget();

    int loadAndShowNewIconAndStreamerAdsStatic(String desc, int adPosition, int sceneId, int x, int y, int width);

    void removeNewIconAndStreamerAdsStatic(String desc, int index);

    int canLoadAdsDataStatic(int showSource, int placementId);

    void initFeedAdsStatic(int showSource, int sceneId);

    int getFeedStatusStatic(int showSource, int sceneId);

    boolean loadFeedNative(int index, int positionId, int sceneid);

    int loadFeedNativeNew(int index, int positionId, int sceneid);

    void showFeedNative(int index, int positionId, int sceneid);

    int showFeedStatic(int type, int sceneId, int[] rootRect, int[] pictureRect, int[] footerRect, int[] vcTitle, int[] vbcAction, int[] vcAction);

    void removeNativeWidget(int index);

    void removeAdsStatic(int showSource, int placementId, ViewGroup viewGroup);

    void setFeedWidgetRect(int index, int left, int top, int width, int height);

    void setFeedWidgetRectNew(int index, String key, int left, int top, int width, int height);

    void setFeedVisible(int index, boolean isVisible);

    void setFeedVisibleStatic(int index, boolean isVisible);
}
