/*
 * Full-screen interstitial platform using the Xiaomi mediation SDK. startRequestAd() clears its
 * flags, parses the app and placement ids and initialises the SDK through MiMoSdkManager when
 * needed; initAd() then builds and loads the interstitial on the UI thread. interstitialListener
 * stores the loaded ad, attaches interaction callbacks and reports success. startShowAd() shows
 * the stored ad on the UI thread, and closing it destroys the ad, records the close time in
 * MiMoSdkManager and reports the close. isLoaded() needs both the stored ad and isReady, so
 * destroying the ad also makes it read as not loaded.
 */
package ad.mimo.nativeinters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.weltaria.common.UserAppHelper;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

import ad.mimo.config.AdConfig;
import ad.mimo.config.AdPlatConfig;
import ad.mimo.listener.AdEventListener;
import ad.mimo.utils.AdLogger;

public class MimoInterstitialAd2 extends InterAdBase {
    public static final int ADPLAT_ID = 640;
    public static final int ADPLAT_ID2 = 756;
    private MMFullScreenInterstitialAd interstitialAd;
    /**
     * Set true only after a loaded ad has been stored and success reported; cleared at every
     * request.
     */
    private boolean isReady = false;
    /**
     * Limits click reporting to the first click per request; later clicks are only logged.
     */
    private boolean hasClicked = false;
    private MMAdFullScreenInterstitial mmAdFullScreenInterstitial;


    public MimoInterstitialAd2(Context context, AdConfig adConfig, AdPlatConfig adPlatConfig, AdEventListener adEventListener) {
        super(context, adConfig, adPlatConfig, adEventListener);
    }

    @Override
    public boolean isLoaded() {
        return interstitialAd != null && isReady;
    }

    @Override
    public void onFinishClearCache() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        log("onFinishClearCache ");
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (interstitialAd != null) {
                    interstitialAd.onDestroy();
                    interstitialAd = null;
                }
            }
        });

    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");

        finish();
    }

    @Override
    public boolean startRequestAd() {


        String[] mimoParam = adPlatConfig.adIdVals.split(",");
        // Both flags are cleared before validation, so even a refused request reads as not loaded
        // and forgets an earlier click.
        isReady = false;
        hasClicked = false;

        // adIdVals must hold "appId,pid"; for example "app1,pos2" gives appId app1 and pid pos2.
        if (mimoParam.length < 2) {
            return false;
        }

        final String appId = mimoParam[0];
        final String pid = mimoParam[1];

        log("广告开始 appid : " + appId + " pid : " + pid);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid)) {
            return false;

        }


        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // The SDK is initialised with the app id only if it is not ready yet; loading then waits
        // for the init callback, and an init failure is reported as a request failure.
        boolean isInitialized = MiMoSdkManager.getInstance().isInitialized();
        if (!isInitialized) {
            MiMoSdkManager.getInstance().initSdk(ctx, appId, new MiMoSdkManager.InitListener() {
                @Override
                public void onInitSucceed() {
                    initAd(pid);
                }

                @Override
                public void onInitFail() {
                    notifyRequestAdFail("ad init fail");
                }
            });
        }else {
            initAd(pid);
        }

        // True means the request is under way; the result arrives later through
        // notifyRequestAdSuccess or notifyRequestAdFail.
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd 展示广告 ");

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (interstitialAd != null) {
                    // A failing show is only logged; no show error or close is reported.
                    try {
                        interstitialAd.showAd((Activity) ctx);
                    } catch (Exception e) {
                        log("显示广告失败:" + e.getMessage());
                    }
                }
            }
        });
    }

    private void log(String text) {
        String name = adPlatConfig.platId + "------Mimo Interstitial ";
        AdLogger.LogDByDebug(name + text);
    }

    /**
     * Must run after the SDK is initialised; both calls in startRequestAd ensure this.
     */
    private void initAd(final String pid) {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Created with the application from UserAppHelper.curApp(); the activity is
                    // handed in later through setInsertActivity, and onCreate() runs before
                    // load().
                    mmAdFullScreenInterstitial = new MMAdFullScreenInterstitial(UserAppHelper.curApp(),pid);
                    mmAdFullScreenInterstitial.onCreate();

                    // Asks for 1080 by 1920 pixel creatives in a 1080 by 1920 view, a portrait
                    // full screen, with deep links allowed.
                    MMAdConfig mimoAdConfig = new MMAdConfig();
                    mimoAdConfig.supportDeeplink = true;
                    mimoAdConfig.imageHeight = 1920;
                    mimoAdConfig.imageWidth = 1080;
                    mimoAdConfig.viewWidth = 1080;
                    mimoAdConfig.viewHeight = 1920;

                    // Checked after the interstitial object has been created; if the activity is
                    // finishing, load is skipped and no result is reported.
                    if (ctx == null || ((Activity) ctx).isFinishing()) {
                        return;
                    }

                    mimoAdConfig.setInsertActivity((Activity) ctx);
                    mmAdFullScreenInterstitial.load(mimoAdConfig, interstitialListener);

                } catch (Exception e) {
                    String msg = e.getMessage();
                    log("请求广告失败 error :" + msg);
                    notifyRequestAdFail(msg);
                }
            }
        });
    }

    MMAdFullScreenInterstitial.FullScreenInterstitialAdListener interstitialListener = new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
        @Override
        public void onFullScreenInterstitialAdLoadError(MMAdError mmAdError) {

            // Errors after a timeout or for a finishing activity are dropped.
            if (isTimeOut) {
                return;
            }

            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            // For example, code 5 with message m gives "errorCode : 5 errorMsg:m".
            String msg = "errorCode : " + mmAdError.errorCode + " errorMsg:" + mmAdError.errorMessage;
            log("onError msg : " + msg);
            notifyRequestAdFail(msg);
        }

        @Override
        public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd mmAd) {

            if (isTimeOut) {
                return;
            }

            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            // A null ad is ignored without any report.
            if (mmAd == null) {
                return;
            }

            log("onAdLoaded");

            // Stored before the interaction listener is attached; startShowAd() and isLoaded()
            // both read this field.
            interstitialAd = mmAd;
            log("DspName: " + interstitialAd.getDspName());

            interstitialAd.setInteractionListener(new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
                @Override
                public void onAdClicked(MMFullScreenInterstitialAd mmAd) {
                    if (!hasClicked) {
                        log("onAdClicked");
                        notifyClickAd();
                        hasClicked = true;
                    } else {
                        log("onAdClicked重复点击");
                    }
                }

                @Override
                public void onAdClosed(MMFullScreenInterstitialAd mmAd) {
                    log("onAdClosed");
                    // Closing destroys the ad, which makes isLoaded() false, stores the close time
                    // in milliseconds, and then notifies the base class.
                    onFinishClearCache();
                    MiMoSdkManager.getInstance().setCloseInterTime(System.currentTimeMillis());
                    notifyCloseAd();
                }

                @Override
                public void onAdRenderFail(MMFullScreenInterstitialAd mmAd, int i, String s) {
                    // Render failures are only logged; nothing is reported.
                    String msg = "onAdRenderFail ： " + s;
                    log(msg);
                }

                @Override
                public void onAdShown(MMFullScreenInterstitialAd mmAd) {
                    log("onAdShown");
                    notifyShowAd();
                }

                @Override
                public void onAdVideoComplete(MMFullScreenInterstitialAd mmAd) {
                    log("onAdVideoComplete");
                }

                @Override
                public void onAdVideoSkipped(MMFullScreenInterstitialAd mmAd) {
                    log("onAdVideoSkipped");
                }
            });

            // isLoaded() turns true only after this success notification has been sent.
            notifyRequestAdSuccess();
            isReady = true;
        }
    };
}
