/*
 * Forwards two static feed-ad calls from the game to the FeedNativeProvider that DBTClient
 * returns. The provider is looked up again on every call, so nothing is cached here, and the
 * arguments and int result pass through unchanged.
 */
package com.weltaria.game.feed;

import android.view.ViewGroup;

import com.weltaria.common.managers.DBTClient;
import com.weltaria.route.feednative.FeedNativeProvider;

/**
 * The feed-ad calls the game side makes statically: handed on to the provider.
 */
public class FeedAdsGameHelper {

    public static int canLoadAdsDataStatic(int showSource, int placementId) {
        return DBTClient.getManager(FeedNativeProvider.class).canLoadAdsDataStatic(showSource, placementId);
    }

    public static void removeAdsStatic(int showSource, int placementId, ViewGroup viewGroup) {
        DBTClient.getManager(FeedNativeProvider.class).removeAdsStatic(showSource, placementId, viewGroup);
    }
}
