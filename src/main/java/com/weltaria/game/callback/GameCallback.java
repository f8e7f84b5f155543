/*
 * Declares the abstract contract between the game and its platform layer: a long set of void
 * callbacks, setters and value-returning queries that each concrete subclass must implement.
 * create() reads the app type from UserApp and hands back either the Cocos or the native
 * implementation's instance. It also records a label in a static field that log() puts in front of
 * every message. Because that label is static, the Cocos and native implementations share it, and
 * it always reflects the most recent create() call.
 */
package com.weltaria.game.callback;

import com.weltaria.common.AppType;
import com.weltaria.common.UserApp;

import java.util.List;
import java.util.Map;

/**
 * Has no instance fields. Subclasses supply all the behavior and share the static tag and label
 * below.
 */
public abstract class GameCallback {

    /**
     * Fixed tag passed to UserApp.LogD for every message written through log().
     */
    private static String logTag = "COM-GameCallbackHelper";
    /**
     * Holds "Undefined" until create() runs, so log() called earlier puts that word in front of
     * each message.
     */
    private static String appType = "Undefined";

    //判断是否为cocos游戏
    public static GameCallback create() {
        // The constant is the receiver of equals, so a null app type from UserApp takes the else
        // branch instead of throwing.
        if(AppType.COCOS_GAME_APP.equals(UserApp.getAppType()))
        {
            appType = "Cocos";
            // Delegates to the subclass's getInstance(); create() itself constructs nothing.
            return CocosGameCallback.getInstance();
        }
        else
        {
            // Any other app type is stored as the label unchanged; a null type would print as
            // "null" in log lines.
            appType = UserApp.getAppType();
            return NativeGameCallback.getInstance();
        }
    }

    protected void  log(String msg)
    {
        // A message reads as the label, a space, then the text, for example "Cocos onGameStart"
        // under the fixed tag.
        UserApp.LogD(logTag,appType + " " + msg);
    }

    public abstract void onEventTracked(int count, String payload);

    public abstract void onItemUsed(int count, String payload);

    public abstract void onUserIdChanged(String userId);

    public abstract void onUserInfoChanged(String userId, String userName);

    public abstract void onLoginResult(String arrayParams1, String strParams2);

    public abstract void onSessionData(String strParams1, String strParams2);

    public abstract void onProgressUpdated(int count1, int count2, String payload);

    public abstract void onGameStart();

    public abstract void onGameResume();

    public abstract void setRewardTier(int rewardTier);

    public abstract void onStageReported(int count, String payload);

    public abstract void onAdPlacementFailed(int count1, String payload, String count2);

    public abstract void onItemPurchased(String payload, int count, String strParams);

    public abstract void onQuestCompleted(int count, String strParams);

    public abstract void onShareResult(int count, String res);

    public abstract void onAchievementUnlocked(String payload, String strParams1, String payload2);

    public abstract void onAccountLinked(String count, String payload);

    public abstract void showInterstitial(String adClick);

    /**
     * Unlike the void callbacks, this returns a value to the caller, so every implementation must
     * produce an int even when it has nothing to report.
     */
    public abstract int getAdCount();

    public abstract void loadInterstitial(String adGridIndex);

    public abstract void preloadBigImage();

    public abstract void onTaskProgress(int count, String payload);

    public abstract void reportPurchase(String orderId, String itemId, String eventPayload, String count1, long count2, String count3);

    public abstract void onAppForeground(String source);

    public abstract void onGameExit();

    public abstract void onNetworkChanged();

    public abstract void onLogoutResult(String formatId);

    public abstract void onPlayerAction(String logBlock, String listName);

    public abstract void onCoinsAwarded(String fullMessage);

    public abstract void onEventLogged(String eventType, String urlFormat, String taskSeconds, long gscName);

    public abstract void onScoreSubmitted(int count, String packageName);

    public abstract void onAdError(int count, String adFormatId);

    public abstract void onGameEvent(int count, String payload);

    /**
     * Returns an int built from the number and string it is given. Each implementation decides
     * how, and the caller receives the result directly.
     */
    public abstract int queryValue(int count, String payload);

    public abstract int getValueForType(int count);

    @Deprecated
    public abstract void hideLegacyAd(int count);

    @Deprecated
    public abstract void showLegacyAd(int count);

    public abstract void onStoreOpen(String userName);

    public abstract void onAccountBound(String platformToken);

    public abstract void onOrderVerified(int count, String userId, String toToken, String payload);

    public abstract void onCloseGame(String eventName);

    public abstract void onNativeAdLoaded(String actionFormatId, String buildVersionCode);

    public abstract void onNotifyScheduled(String stringCallback, int totalSeconds);

    public abstract void onLevelChanged(int count);

    public abstract void onAdImpression(String adClick);

    public abstract void onInterstitialShown(int count, String adOptimizeItem);

    public abstract void onAdCustomEvent(String baseMsg, String baseCount);

    public abstract void onBannerClosed(String buildVersionCode);

    public abstract void onRoomEvent(int count, String enhancedList);

    public abstract void setRefreshInterval(int count);

    public abstract void onSceneAdReady(int count1, int count2, String adOptimizeItem);

    public abstract void onAdRewardStatus(int count, String strArray);

    /**
     * Takes one int, four strings and two doubles in a fixed order that callers and
     * implementations must agree on.
     */
    public abstract void onLocationReported(int count1, String strParams1, String strParams2, String strParams3, String strParams4, double dParams1, double dParams2);

    public abstract void onAppPauseData(String dataKey, String dataValue);

    public abstract int getBannerHeight();

    public abstract void setAdDelayMillis(int count, long numbers);

    public abstract void setAdGridSize(int count1, int count2);

    public abstract void setAdScene(int scene);

    public abstract void setAdSize(int adWidth, int adHeight);

    public abstract void setAdOrientation(int adScreenType);

    public abstract void setAdLoadTimeout(int count);

    public abstract void setAdLayerDepth(int count);

    public abstract void playVideoAd(String funcName);

    public abstract void onRewardVerified(String strParams);

    public abstract void onSharePanelHidden();

    public abstract void setDebugMode(boolean callbackFlag);

    public abstract boolean isAdReady();

    /**
     * Takes a lookup key, a fallback string and a short, and returns a String. The caller receives
     * whatever the implementation produces.
     */
    public abstract String getAdConfigValue(String key, String defaultValue, short delay);

    public abstract void setDisplayMode(int count);

    public abstract void dismissAllAds();

    public abstract void destroyAds();

    public abstract void pauseBannerRefresh();

    public abstract void hideBanner();

    public abstract void refreshAds();

    public abstract void setMusicVolume(int count);

    public abstract void setMuted(boolean enabled);

    public abstract void onPauseAds();

    public abstract void onResumeAds();

    public abstract void onVideoAdError(String adClick, String streamId);

    public abstract void onPayOrderCreated(int adOptimizeItem, String payload);

    public abstract void onDownloadStart(String channelId);

    public abstract void onGameConfigReady(String jsonString);

    public abstract void onAdPlaybackDone(int expCount1, String expStrParams1, String expStrParams2);

    public abstract void onSplashFinished(String gameName);

    public abstract void onLeaderboardResult(int count, String newEntry);

    /**
     * Receives the whole list at once, one string-keyed map per entry. The same shape is used by
     * onAdsRefreshed and onIapListLoaded.
     */
    public abstract void onAdListLoaded(List<Map<String, String>> adMsgList);

    public abstract void onAdsRefreshed(List<Map<String, String>> adMsgList);

    public abstract void onAdDownloaded(String userTxt, String actionName);

    public abstract void onAdSlotUpdate(int count1, int count2, String adOptimizeItem);

    public abstract void onIapListLoaded(List<Map<String, String>> iapMsgList);

    /** The game-over big ad changed state (3: closed or clicked), from UserGameHelper. */
    public abstract void requestGameOverBigAdsCallback(int state);
}
