/*
 * Shows a splash ad through the MMAd mediation SDK inside the root view supplied by the base
 * class. startRequestAd resets both state flags, parses "appId,pId" and, when needed, initializes
 * the SDK through MiMoSdkManager before initAd loads into rootView with the interaction listener.
 * The listener turns SDK events into base notifications: onAdShow counts as both request success
 * and show, and isloaded decides whether a later error is a show error or a request failure.
 * isCloseed makes dismiss and skip report a close only once, and onFinishClearCache empties the
 * root view on the UI thread.
 */
package ad.mimo.nativeinters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import ad.mimo.config.AdPlatConfig;
import ad.mimo.config.SplashAdzConfig;
import ad.mimo.listener.AdListener;
import ad.mimo.utils.AdLogger;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.splashad.MMAdSplash;

/**
 * 小米开屏广告
 *
 */
public class MimoSplashAd extends AdPlatformAdapter{

    public static final int ADPLAT_ID = 640;
    private MMAdSplash mmAdSplash;
    /**
     * True only after onAdShow, which routes onError to a show error instead of a request failure.
     */
    private boolean isloaded = false;
    /**
     * Keeps a dismiss that follows a skip, or the reverse, from reporting a second close.
     */
    private boolean isCloseed = false;
    public MimoSplashAd(ViewGroup rootView, Context context, SplashAdzConfig adzConfig,
                        AdPlatConfig adPlatConfig, AdListener adListener) {
        super(rootView, context, adzConfig, adPlatConfig, adListener);
    }

    private MMAdSplash.SplashAdInteractionListener listener = new MMAdSplash.SplashAdInteractionListener() {
        @Override
        public void onAdClicked() {
            log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdDismissed() {
            log("onAdDismissed");
            if(!isCloseed){
                isCloseed = true;
                notifyCloseAd();
            }
        }

        @Override
        public void onAdShow() {
            // Success is reported at show time, not at load time, and is ignored after a timeout
            // or once the activity is finishing.
            if (!isTimeOut&& ctx != null&& !((Activity) ctx).isFinishing()) {
                log("onAdShow");
                isloaded = true;
                notifyRequestAdSuccess();
                notifyShowAd();
            }
        }

        @Override
        public void onAdSkip() {
            log("onAdSkip");
            if(!isCloseed){
                isCloseed = true;
                notifyCloseAd();
            }

        }

        @Override
        public void onError(MMAdError error) {
            log("onError "+error.errorCode+" "+error.errorMessage);
            if(isloaded){
                notifyShowAdError(error.errorCode,error.errorMessage);
            }else {
                notifyRequestAdFail(error.errorCode+" "+error.errorMessage);
            }

        }
    };
    private void initAd(String pId) {

        try {
            mmAdSplash = new MMAdSplash(ctx, pId);
            mmAdSplash.onCreate();
            MMAdConfig adConfig = new MMAdConfig();
            adConfig.imageHeight = 1920;
            adConfig.imageWidth = 1080;
            adConfig.viewWidth = 1080;
            adConfig.viewHeight = 1920;
            adConfig.adCount = 1;
            // Asks the SDK for a 3000 ms splash timeout, while getCostomSkipOutTime returns 4000.
            adConfig.splashAdTimeOut = 3000;

            if(ctx!=null&&!((Activity) ctx).isFinishing()){
                adConfig.setSplashActivity((Activity) ctx);
                // Without a root view there is no container to pass to the SDK, so the load is
                // skipped.
                if(rootView == null){
                    return;
                }
                adConfig.setSplashContainer(rootView);
                mmAdSplash.load(adConfig, listener);
            }
        } catch (Exception e) {
            String msg = e.getMessage();
            log("请求广告失败 error :" + msg);
            notifyRequestAdFail(msg);
        }

    }

    @Override
    public boolean startRequestAd() {
        // Reset so a reused adapter treats each new request as not yet shown and not yet closed.
        isloaded = false;
        isCloseed = false;
        String[] adKeys = adPlatConfig.adIdVals.split(",");
        if (adKeys.length < 2) {
            return false;
        }
        String appId = adKeys[0];
        String pId = adKeys[1];

        log("广告开始 appid : " + appId + " pid : " + pId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pId)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        if(!MiMoSdkManager.getInstance().isInitialized()){
            log("广告未初始化");
            //广告sdk未初始化，开始初始化
            MiMoSdkManager.getInstance().initSdk(ctx, appId, new MiMoSdkManager.InitListener() {
                @Override
                public void onInitSucceed() {
                    log("onInitSucceed");
                    initAd(pId);
                }

                @Override
                public void onInitFail() {
                    notifyRequestAdFail("广告未初始化");
                    log("onInitFail");
                }
            });
        }else{
            initAd(pId);
        }
        return true;
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        // Set before finish() so a show that arrives after the timeout is ignored by the listener.
        isTimeOut = true;
        finish();
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        isloaded = false;
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(rootView!=null){
                    rootView.removeAllViews();
                }
            }
        });
    }


    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Mimo Splash  ";
        AdLogger.LogDByDebug(tag + msg);
    }

    @Override
    public int getCostomSkipOutTime() {
        // A fixed 4000, independent of the ad configuration.
        return 4000;
    }
}
