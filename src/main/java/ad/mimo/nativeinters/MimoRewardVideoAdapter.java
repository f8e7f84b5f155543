/*
 * Loads and shows a rewarded video through the MMAdRewardVideo mediation SDK. startRequestAd
 * resets the per-request flags, splits the ids and initialises the SDK through MiMoSdkManager when
 * needed, then initAd creates and loads the ad on the UI thread with rewardListener. On load, the
 * MMRewardVideoAd is kept, its interaction callbacks are wired to the video notifications, and
 * isLoaded() starts reporting ready; startShowAd then shows it on the Activity. isVideoComplete
 * and isReward together make the reward fire at most once per request, either from onAdReward or
 * on close after a completed video.
 */
package ad.mimo.nativeinters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import ad.mimo.config.AdPlatConfig;
import ad.mimo.config.VideoAdzConfig;
import ad.mimo.listener.AdVideoCallback;
import ad.mimo.utils.AdLogger;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

/**
 * @Description: 小米激励视频
 */
public class MimoRewardVideoAdapter extends VideoAdPlatform {
    public static final int ADPLAT_ID = 640;
    private MMAdRewardVideo mAdRewardVideo;
    /**
     * Set only by a successful load callback and cleared by each new request.
     */
    private boolean isLoaded = false;
    private MMRewardVideoAd rewardVideoAd;
    /**
     * Set when playback completes and cleared when the ad is shown, so only a completion during
     * the current showing counts.
     */
    private boolean isVideoComplete = false;
    private boolean isReward = false;

    public MimoRewardVideoAdapter(Context ctx, VideoAdzConfig adzConfig, AdPlatConfig adPlatConfig, AdVideoCallback adVideoCallback) {
        super(ctx, adzConfig, adPlatConfig, adVideoCallback);

    }

    @Override
    public boolean isLoaded() {
        // Both parts are needed, because rewardVideoAd keeps the previous ad while isLoaded is
        // reset when a new request starts.
        return rewardVideoAd != null && isLoaded;
    }

    @Override
    public void onFinishClearCache() {
        // Only logs; the SDK objects are not released here.
        log("onFinishClearCache");
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        finish();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean startRequestAd() {
        // Reset before anything else so that state from the previous ad cannot mark this request
        // as loaded or rewarded.
        isLoaded = false;
        isVideoComplete = false;
        isReward = false;
        String[] items = adPlatConfig.adIdVals.split(",");
        if (items.length < 2) return false;
        final String appId = items[0];
        final String posId = items[1];
        log("\u5e7f\u544a\u5f00\u59cb appid : " + appId + " pid : " + posId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) return false;
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // Loading waits for SDK initialisation when it is not done yet, and an init failure is
        // reported as a request failure. Either way the method returns true, because the outcome
        // arrives later.
        if (!MiMoSdkManager.getInstance().isInitialized()) {
            MiMoSdkManager.getInstance().initSdk(ctx, appId, new MiMoSdkManager.InitListener() {
                @Override
                public void onInitSucceed() {
                    initAd(posId);
                }

                @Override
                public void onInitFail() {
                    notifyRequestAdFail("ad init fail");
                }
            });
        } else {
            initAd(posId);
        }
        return true;
    }

    private void initAd(final String posId) {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // onCreate is called straight after construction, before load.
                    mAdRewardVideo = new MMAdRewardVideo(ctx, posId);
                    mAdRewardVideo.onCreate();
                    MMAdConfig adConfig = new MMAdConfig();
                    adConfig.supportDeeplink = true;
                    // Fixed 1080x1920 image and view sizes and a reward count of one go to the SDK
                    // with each request.
                    adConfig.imageWidth = 1080;
                    adConfig.imageHeight = 1920;
                    adConfig.viewWidth = 1080;
                    adConfig.viewHeight = 1920;
                    adConfig.rewardCount = 1;
                    adConfig.rewardName = "\u91d1\u5e01";
                    // If the Activity is gone by now, the method returns without loading and
                    // without reporting a failure. Any exception thrown while building or loading
                    // is reported as a request failure.
                    if (ctx == null || ((Activity) ctx).isFinishing()) {
                        return;
                    }
                    adConfig.setRewardVideoActivity(((Activity) ctx));
                    mAdRewardVideo.load(adConfig, rewardListener);
                } catch (Exception e) {
                    String errorMsg = e.getMessage();
                    log("\u8bf7\u6c42\u5e7f\u544a\u5931\u8d25 error :" + errorMsg);
                    notifyRequestAdFail(errorMsg);
                }
            }
        });
    }

    MMAdRewardVideo.RewardVideoAdListener rewardListener = new MMAdRewardVideo.RewardVideoAdListener() {
        @Override
        public void onRewardVideoAdLoaded(MMRewardVideoAd rewardVideoAd1) {
            // Results are ignored after a timeout or once the Activity is finishing. A null ad is
            // dropped without any notification.
            if (!isTimeOut && ctx != null && !((Activity) ctx).isFinishing()) {
                if (rewardVideoAd1 == null) return;
                log("onVideoAdLoaded");
                rewardVideoAd = rewardVideoAd1;
                log("DspName: " + rewardVideoAd.getDspName());
                rewardVideoAd.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
                    @Override
                    public void onAdClicked(MMRewardVideoAd rewardVideoAd) {
                        log("onAdClick");
                        notifyClickAd();
                    }

                    @Override
                    public void onAdShown(MMRewardVideoAd rewardVideoAd) {
                        log("onAdShown");
                        notifyVideoStarted();
                        isVideoComplete = false;
                    }

                    @Override
                    public void onAdVideoComplete(MMRewardVideoAd rewardVideoAd) {
                        log("onVideoComplete");
                        notifyVideoCompleted();
                        isVideoComplete = true;
                    }

                    @Override
                    public void onAdClosed(MMRewardVideoAd rewardVideoAd) {
                        log("onAdClosed");
                        // Reward on close is a fallback. If the video completed but onAdReward
                        // never fired, the reward is sent once here; if it already fired, only the
                        // close is reported.
                        if (isVideoComplete && !isReward) {
                            notifyVideoRewarded("");
                            isReward = true;
                        }
                        notifyCloseVideoAd();
                    }

                    @Override
                    public void onAdError(MMRewardVideoAd rewardVideoAd, MMAdError mmAdError) {
                        // Playback errors are only logged and do not end or fail the ad.
                        log("onAdError" + mmAdError.errorCode + "   " + mmAdError.errorMessage);
                    }

                    @Override
                    public void onAdVideoSkipped(MMRewardVideoAd rewardVideoAd1) {
                        log("onAdVideoSkipped");
                    }

                    @Override
                    public void onAdReward(MMRewardVideoAd rewardVideoAd, MMAdReward mmAdReward) {
                        //获得奖励
                        log("onAdReward" + isReward);
                        if (!isReward) {
                            notifyVideoRewarded("");
                            isReward = true;
                        }
                    }
                });
                // Set after the interaction listener is attached and before notifying, so
                // isLoaded() already returns true when success observers run.
                isLoaded = true;
                notifyRequestAdSuccess();
            }
        }

        @Override
        public void onRewardVideoAdLoadError(MMAdError mmAdError) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            String errorMsg = "errorCode : " + mmAdError.errorCode + " errorMsg:" + mmAdError.errorMessage;
            log("onError msg : " + errorMsg);
            notifyRequestAdFail(errorMsg);
        }
    };

    @Override
    public void startShowAd() {
        // Any exception from showAd, including a NullPointerException when no ad has loaded, is
        // reported as a video close rather than a failure.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    log("startShowAd");
                    rewardVideoAd.showAd((Activity) ctx);
                } catch (Exception e) {
                    String errorMsg = e.getMessage();
                    log("\u5c55\u793a\u5e7f\u544a\u5931\u8d25 error :" + errorMsg);
                    notifyCloseVideoAd();
                }
            }
        });
    }

    /**
     * Every message is prefixed with this adapter's platId. For example, 640 gives "640------Mimo
     * Video ".
     */
    private void log(String msg) {
        String tag = adPlatConfig.platId + "------" + "Mimo Video ";
        AdLogger.LogDByDebug(tag + msg);
    }

}
