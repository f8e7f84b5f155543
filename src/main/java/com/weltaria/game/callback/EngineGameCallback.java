/*
 * Implements every bridge call of GameCallback by naming it and handing its arguments to call,
 * which each engine-specific subclass supplies. call returns nothing, so methods that must answer
 * return fixed values: 0 for counts and heights, false for readiness, and the caller's default for
 * config lookups. The varargs box primitive arguments, an int to Integer, a long to Long and a
 * short to Short, and the subclass receives them in declared order.
 */
package com.weltaria.game.callback;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The bridge's calls, each handed to the game engine by its name with its arguments. No answer
 * comes back through the engine call, so the getters answer 0, false or the given default.
 */
public abstract class EngineGameCallback extends GameCallback {

    /** Hands one call to the game engine. */
    protected abstract void call(String name, Object... args);

    /**
     * Every public method funnels through here, so one place logs and forwards; the log line comes
     * first, so it is written even when the engine call then throws.
     */
    private void send(String name, Object... args) {
        // Arrays.deepToString prints nested arrays readably: setAdSize(320, 50) logs "setAdSize
        // [320, 50]".
        log(name + " " + Arrays.deepToString(args));
        // The same array goes on unchanged, keeping the argument order of the declared method.
        call(name, args);
    }

    @Override
    public void onEventTracked(int count, String payload) {
        // Count comes first and payload second, matching the declared order, as in the forwards
        // below.
        send("onEventTracked", count, payload);
    }

    @Override
    public void onItemUsed(int count, String payload) {
        send("onItemUsed", count, payload);
    }

    @Override
    public void onUserIdChanged(String userId) {
        send("onUserIdChanged", userId);
    }

    @Override
    public void onUserInfoChanged(String userId, String userName) {
        send("onUserInfoChanged", userId, userName);
    }

    @Override
    public void onLoginResult(String arrayParams1, String strParams2) {
        send("onLoginResult", arrayParams1, strParams2);
    }

    @Override
    public void onSessionData(String strParams1, String strParams2) {
        send("onSessionData", strParams1, strParams2);
    }

    @Override
    public void onProgressUpdated(int count1, int count2, String payload) {
        // The two counts keep their order, so swapping them in a caller swaps them in the game.
        send("onProgressUpdated", count1, count2, payload);
    }

    @Override
    public void onGameStart() {
        // No-argument events send an empty array, which CocosGameCallback renders as an empty call
        // such as GameCallback.onGameStart().
        send("onGameStart");
    }

    @Override
    public void onGameResume() {
        send("onGameResume");
    }

    @Override
    public void setRewardTier(int rewardTier) {
        // An int boxed to Integer, which a script call writes as a bare number, as in
        // GameCallback.setRewardTier(2).
        send("setRewardTier", rewardTier);
    }

    @Override
    public void onStageReported(int count, String payload) {
        send("onStageReported", count, payload);
    }

    @Override
    public void onAdPlacementFailed(int count1, String payload, String count2) {
        // The int count1 leads, then payload and the String count2, in declared order.
        send("onAdPlacementFailed", count1, payload, count2);
    }

    @Override
    public void onItemPurchased(String payload, int count, String strParams) {
        send("onItemPurchased", payload, count, strParams);
    }

    @Override
    public void onQuestCompleted(int count, String strParams) {
        send("onQuestCompleted", count, strParams);
    }

    @Override
    public void onShareResult(int count, String res) {
        send("onShareResult", count, res);
    }

    @Override
    public void onAchievementUnlocked(String payload, String strParams1, String payload2) {
        send("onAchievementUnlocked", payload, strParams1, payload2);
    }

    @Override
    public void onAccountLinked(String count, String payload) {
        // Both arguments are strings here, count included, so a script call quotes both.
        send("onAccountLinked", count, payload);
    }

    @Override
    public void showInterstitial(String adClick) {
        send("showInterstitial", adClick);
    }

    @Override
    public int getAdCount() {
        // The game's answer cannot come back through call, so the count reported is always 0
        // whatever the game holds.
        send("getAdCount");
        return 0;
    }

    @Override
    public void loadInterstitial(String adGridIndex) {
        send("loadInterstitial", adGridIndex);
    }

    @Override
    public void preloadBigImage() {
        send("preloadBigImage");
    }

    @Override
    public void onTaskProgress(int count, String payload) {
        send("onTaskProgress", count, payload);
    }

    @Override
    public void reportPurchase(String orderId, String itemId, String eventPayload, String count1, long count2, String count3) {
        // The fifth argument, count2, is the only non-string here and arrives boxed as a Long.
        send("reportPurchase", orderId, itemId, eventPayload, count1, count2, count3);
    }

    @Override
    public void onAppForeground(String source) {
        // The source is sent as given, and a null source becomes a script null.
        send("onAppForeground", source);
    }

    @Override
    public void onGameExit() {
        send("onGameExit");
    }

    @Override
    public void onNetworkChanged() {
        send("onNetworkChanged");
    }

    @Override
    public void onLogoutResult(String formatId) {
        send("onLogoutResult", formatId);
    }

    @Override
    public void onPlayerAction(String logBlock, String listName) {
        send("onPlayerAction", logBlock, listName);
    }

    @Override
    public void onCoinsAwarded(String fullMessage) {
        send("onCoinsAwarded", fullMessage);
    }

    @Override
    public void onEventLogged(String eventType, String urlFormat, String taskSeconds, long gscName) {
        // gscName is a long and is boxed to Long; the three strings before it keep their order.
        send("onEventLogged", eventType, urlFormat, taskSeconds, gscName);
    }

    @Override
    public void onScoreSubmitted(int count, String packageName) {
        send("onScoreSubmitted", count, packageName);
    }

    @Override
    public void onAdError(int count, String adFormatId) {
        send("onAdError", count, adFormatId);
    }

    @Override
    public void onGameEvent(int count, String payload) {
        send("onGameEvent", count, payload);
    }

    @Override
    public int queryValue(int count, String payload) {
        // The query is still sent so the game sees it, but the answer is always 0.
        send("queryValue", count, payload);
        return 0;
    }

    @Override
    public int getValueForType(int count) {
        send("getValueForType", count);
        // As with queryValue, the type is forwarded and 0 returned whatever the count.
        return 0;
    }

    @Override
    public void hideLegacyAd(int count) {
        send("hideLegacyAd", count);
    }

    @Override
    public void showLegacyAd(int count) {
        send("showLegacyAd", count);
    }

    @Override
    public void onStoreOpen(String userName) {
        send("onStoreOpen", userName);
    }

    @Override
    public void onAccountBound(String platformToken) {
        send("onAccountBound", platformToken);
    }

    @Override
    public void onOrderVerified(int count, String userId, String toToken, String payload) {
        // Four arguments in declared order: the int count, then userId, toToken and payload.
        send("onOrderVerified", count, userId, toToken, payload);
    }

    @Override
    public void onCloseGame(String eventName) {
        send("onCloseGame", eventName);
    }

    @Override
    public void onNativeAdLoaded(String actionFormatId, String buildVersionCode) {
        send("onNativeAdLoaded", actionFormatId, buildVersionCode);
    }

    @Override
    public void onNotifyScheduled(String stringCallback, int totalSeconds) {
        // totalSeconds follows the string, reversing the count-first order of most of these
        // forwards.
        send("onNotifyScheduled", stringCallback, totalSeconds);
    }

    @Override
    public void onLevelChanged(int count) {
        send("onLevelChanged", count);
    }

    @Override
    public void onAdImpression(String adClick) {
        send("onAdImpression", adClick);
    }

    @Override
    public void onInterstitialShown(int count, String adOptimizeItem) {
        send("onInterstitialShown", count, adOptimizeItem);
    }

    @Override
    public void onAdCustomEvent(String baseMsg, String baseCount) {
        send("onAdCustomEvent", baseMsg, baseCount);
    }

    @Override
    public void onBannerClosed(String buildVersionCode) {
        send("onBannerClosed", buildVersionCode);
    }

    @Override
    public void onRoomEvent(int count, String enhancedList) {
        send("onRoomEvent", count, enhancedList);
    }

    @Override
    public void setRefreshInterval(int count) {
        send("setRefreshInterval", count);
    }

    @Override
    public void onSceneAdReady(int count1, int count2, String adOptimizeItem) {
        send("onSceneAdReady", count1, count2, adOptimizeItem);
    }

    @Override
    public void onAdRewardStatus(int count, String strArray) {
        send("onAdRewardStatus", count, strArray);
    }

    @Override
    public void onLocationReported(int count1, String strParams1, String strParams2, String strParams3, String strParams4, double dParams1, double dParams2) {
        // The two doubles are boxed to Double, and CocosGameCallback writes them as Java's decimal
        // text, such as 1.5.
        send("onLocationReported", count1, strParams1, strParams2, strParams3, strParams4, dParams1, dParams2);
    }

    @Override
    public void onAppPauseData(String dataKey, String dataValue) {
        send("onAppPauseData", dataKey, dataValue);
    }

    @Override
    public int getBannerHeight() {
        send("getBannerHeight");
        // Returns 0 in every case, since no height can be read back through call.
        return 0;
    }

    @Override
    public void setAdDelayMillis(int count, long numbers) {
        // numbers is a long boxed to Long and follows the int count.
        send("setAdDelayMillis", count, numbers);
    }

    @Override
    public void setAdGridSize(int count1, int count2) {
        send("setAdGridSize", count1, count2);
    }

    @Override
    public void setAdScene(int scene) {
        // The scene number is forwarded with no range check, so any int reaches the game.
        send("setAdScene", scene);
    }

    @Override
    public void setAdSize(int adWidth, int adHeight) {
        send("setAdSize", adWidth, adHeight);
    }

    @Override
    public void setAdOrientation(int adScreenType) {
        send("setAdOrientation", adScreenType);
    }

    @Override
    public void setAdLoadTimeout(int count) {
        send("setAdLoadTimeout", count);
    }

    @Override
    public void setAdLayerDepth(int count) {
        send("setAdLayerDepth", count);
    }

    @Override
    public void playVideoAd(String funcName) {
        send("playVideoAd", funcName);
    }

    @Override
    public void onRewardVerified(String strParams) {
        send("onRewardVerified", strParams);
    }

    @Override
    public void onSharePanelHidden() {
        send("onSharePanelHidden");
    }

    @Override
    public void setDebugMode(boolean callbackFlag) {
        // The flag is boxed to Boolean, which CocosGameCallback writes as true or false.
        send("setDebugMode", callbackFlag);
    }

    @Override
    public boolean isAdReady() {
        send("isAdReady");
        // Always false, because readiness cannot come back through the engine call.
        return false;
    }

    @Override
    public String getAdConfigValue(String key, String defaultValue, short delay) {
        // delay is a short and arrives boxed as a Short, the only Short among these calls.
        send("getAdConfigValue", key, defaultValue, delay);
        // The caller's default is returned unchanged, so a null default gives null.
        return defaultValue;
    }

    @Override
    public void setDisplayMode(int count) {
        send("setDisplayMode", count);
    }

    @Override
    public void dismissAllAds() {
        // Like the other ad-control calls, it carries no arguments and expects nothing back.
        send("dismissAllAds");
    }

    @Override
    public void destroyAds() {
        send("destroyAds");
    }

    @Override
    public void pauseBannerRefresh() {
        send("pauseBannerRefresh");
    }

    @Override
    public void hideBanner() {
        send("hideBanner");
    }

    @Override
    public void refreshAds() {
        send("refreshAds");
    }

    @Override
    public void setMusicVolume(int count) {
        send("setMusicVolume", count);
    }

    @Override
    public void setMuted(boolean enabled) {
        // enabled goes as a Boolean, like setDebugMode's flag.
        send("setMuted", enabled);
    }

    @Override
    public void onPauseAds() {
        send("onPauseAds");
    }

    @Override
    public void onResumeAds() {
        send("onResumeAds");
    }

    @Override
    public void onVideoAdError(String adClick, String streamId) {
        send("onVideoAdError", adClick, streamId);
    }

    @Override
    public void onPayOrderCreated(int adOptimizeItem, String payload) {
        send("onPayOrderCreated", adOptimizeItem, payload);
    }

    @Override
    public void onDownloadStart(String channelId) {
        send("onDownloadStart", channelId);
    }

    @Override
    public void onGameConfigReady(String jsonString) {
        send("onGameConfigReady", jsonString);
    }

    @Override
    public void onAdPlaybackDone(int expCount1, String expStrParams1, String expStrParams2) {
        send("onAdPlaybackDone", expCount1, expStrParams1, expStrParams2);
    }

    @Override
    public void onSplashFinished(String gameName) {
        send("onSplashFinished", gameName);
    }

    @Override
    public void onLeaderboardResult(int count, String newEntry) {
        send("onLeaderboardResult", count, newEntry);
    }

    @Override
    public void onAdListLoaded(List<Map<String, String>> adMsgList) {
        // The whole list goes as one argument, and CocosGameCallback turns it into a JSON array of
        // objects, one per map.
        send("onAdListLoaded", adMsgList);
    }

    @Override
    public void onAdsRefreshed(List<Map<String, String>> adMsgList) {
        // Sent the same way as onAdListLoaded, as one list argument.
        send("onAdsRefreshed", adMsgList);
    }

    @Override
    public void onAdDownloaded(String userTxt, String actionName) {
        send("onAdDownloaded", userTxt, actionName);
    }

    @Override
    public void onAdSlotUpdate(int count1, int count2, String adOptimizeItem) {
        // Same shape as onSceneAdReady: two ints and a string, passed in that order.
        send("onAdSlotUpdate", count1, count2, adOptimizeItem);
    }

    @Override
    public void onIapListLoaded(List<Map<String, String>> iapMsgList) {
        // In-app purchase lists travel like the ad lists, as a single argument.
        send("onIapListLoaded", iapMsgList);
    }

    @Override
    public void requestGameOverBigAdsCallback(int state) {
        // Carries the state from UserGameHelper to the engine unchanged, for example 3.
        send("requestGameOverBigAdsCallback", state);
    }
}
