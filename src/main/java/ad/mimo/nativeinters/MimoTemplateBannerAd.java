/*
 * Shows a banner ad from the mediation SDK's template ad inside the host's root view, and reports
 * each stage to the base class through its notify methods. startRequestAd checks the ids and the
 * reshow gate, then initializes the SDK if needed and calls initAd. initAd builds two nested
 * layouts on the UI thread and starts the load. templateListener takes the first loaded ad, sets a
 * vertical scale, shows it, and turns show, click, dismiss and error events into one-time
 * notifications. layoutListener then fixes the container's height once for that scale, and
 * onFinishClearCache destroys the ad and detaches the views.
 */
package ad.mimo.nativeinters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.MessageUtils;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

import java.util.List;

import ad.mimo.listener.AdBannerCallback;
import ad.mimo.config.AdBannerConfig;
import ad.mimo.config.AdPlatConfig;
import ad.mimo.utils.AdLogger;

    public class MimoTemplateBannerAd extends BannerAdPlatform {

    public final static int ADPLAT_ID = 696;
     
    // 是否显示广告，显示广告回调一次
    private boolean isShowAd = false;
    // 是否关闭广告，关闭广告回调一次
    private boolean isClosed = false;
    /**
     * Set on the first click so that click is reported once and only one delayed removal is
     * posted; onAdShow clears it again.
     */
    private boolean clicked = false;

       
    private MMTemplateAd templateAd;
       
    private MMAdTemplate mmAdTemplate;
       
    /**
     * Outer container added to rootView; its height or bottom padding is adjusted to fit the
     * scaled banner.
     */
    private RelativeLayout bannerRootView;  
       
    /**
     * Inner container handed to the SDK as the template container; it is the view that gets
     * setScaleY.
     */
    private RelativeLayout bannerView;
       
    /**
     * Vertical scale for bannerView; startRequestAd resets it to 0.8 and onTemplateAdLoaded may
     * raise it from online config.
     */
    private float scale = 0.8f;


       
    /**
     * Runs after layout, once bannerRootView has a real height, to fit the container to the scaled
     * banner, then unregisters itself.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
           @Override
           public void onGlobalLayout() {
               if (ctx == null || ((Activity) ctx).isFinishing() || bannerRootView == null){
                   return;
               }
               if (rootView == null){
                   log("rootView null");
                   removeOnGlobalLayoutListener(bannerRootView);
                   return;
               }
               int h  = bannerRootView.getHeight();
               // A zero height means layout is not done yet, so the listener stays registered and
               // waits for a later pass.
               if (h == 0){
                   return;
               }
               if (scale <= 1.0f){
                   // Shrinks the bottom edge by half the lost height, e.g. h=200 and scale 0.8
                   // give (0.8-1)/2*200 = -20 px of bottom padding.
                   float padding = (scale - 1.0f)/2 * h;
                   bannerRootView.setPadding(0,0,0,(int) padding);
               }else {
                   ViewGroup.LayoutParams params = bannerRootView.getLayoutParams();
                   if (params != null){
                       // Grows the container by the extra scaled height, e.g. h=200 and scale 1.3
                       // give (int)(200*0.3)=60, so params.height becomes 260.
                       int height = (int) (h * (scale - 1));
                       height = h + height;
                       params.height = height;
                       bannerRootView.setLayoutParams(params);
                   }
               }
               // Removing the listener here makes the adjustment happen once; without it each
               // later layout would grow the height again.
               removeOnGlobalLayoutListener(bannerRootView);
           }
       };
       
    MMAdTemplate.TemplateAdListener templateListener = new MMAdTemplate.TemplateAdListener() {

           @Override
           public void onTemplateAdLoaded(List<MMTemplateAd> refs) {
               // isTimeOut drops results that arrive after requestTimeOut, and a finishing
               // Activity must not get new views.
               if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing() ) {
                   return;
               }

               // A null list, an empty list or a null first entry all count as a failed request;
               // only the first ad is used.
               if (refs == null || refs.size() == 0|| refs.get(0) == null) {
                   log(" ad is null request failed");
                   notifyRequestAdFail(" request failed");

                   return;
               }
               log(" 请求成功  refs.size() : " + refs.size());

               templateAd = refs.get(0);

               log("DspName: " + templateAd.getDspName());
               notifyRequestAdSuccess();

               log("onTemplateAdLoaded");


               // Enlargement applies only when the "is_compliance" config is not 1 and the current
               // game passes isCurrentGameHeight.
               if (MessageUtils.parseInt(BaseActivityHelper.getOnlineConfigParams("is_compliance"),0) != 1 && isCurrentGameHeight()){
                   float size = MessageUtils.parseFloat(BaseActivityHelper.getOnlineConfigParams("banner_scale_size"),1.0f);
                   if (size > 1){
                       // Adds the excess of banner_scale_size over 1 to the base scale, e.g.
                       // 0.8+1.5-1 = 1.3; a size of 3.5 gives 3.3, which the next check resets to
                       // 0.8.
                       scale = scale + size - 1;
                       if (scale > 3){
                           scale = 0.8f;
                       }
                   }

                   log("banner_scale_size : " + size + " scale：" + scale);

               }

               // When enlarged, the banner is also centered vertically so its scale, pivoting on
               // its center by default, grows evenly into the taller container.
               if (scale > 1.0f && bannerView.getLayoutParams() instanceof RelativeLayout.LayoutParams){
                   RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
                   rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                   bannerView.setLayoutParams(rlp);
               }

               // setScaleY changes only the drawing, not the measured size, so layoutListener must
               // fix the container's height itself.
               bannerView.setScaleY(scale);

               bannerRootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

               // The inner listener maps SDK show events to the base notify methods, using
               // isClosed and isShowAd to send each notification at most once.
               templateAd.showAd(new MMTemplateAd.TemplateAdInteractionListener() {
                   @Override
                   public void onAdDismissed() {
                       if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                           return;
                       }
                       log(" onAdDismissed 关闭广告");
                       onFinishClearCache();
                       if (!isClosed) {
                           notifyCloseAd();
                           isClosed = true;
                       }
                       // Tells the manager the banner was closed, as the click timer also does.
                       MiMoSdkManager.getInstance().markBannerClosed();
                   }

                   @Override
                   public void onAdShow() {
                       if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                           return;
                       }

                       // A new impression allows the next click to be reported again.
                       clicked = false ;

                       log("onAdShow");
                       if (!isShowAd) {
                           notifyShowAd();
                           isShowAd = true;
                       }
                   }

                   @Override
                   public void onAdLoaded() {
                       log("onAdLoaded");
                   }

                   @Override
                   public void onError(MMAdError error) {
                       if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                           return;
                       }

                       log("onError  " +error.errorCode + "  "+ error.errorMessage);

                       log(" onAdRenderFail ");
                       onFinishClearCache();
                       if (!isClosed) {
                           notifyCloseAd();
                           isClosed = true;
                       }
                       // Reports the failure after the close is sent; unlike the other callbacks,
                       // onAdRenderFailed below runs without the timeout or Activity check.
                       notifyShowAdError(0, "");
                   }

                   @Override
                   public void onAdRenderFailed() {
                       log(" onAdRenderFail ");
                       onFinishClearCache();
                       if (!isClosed) {
                           notifyCloseAd();
                           isClosed = true;
                       }
                       notifyShowAdError(0, "");
                   }

                   @Override
                   public void onAdClicked() {
                       if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                           return;
                       }
                       log("onAdClicked");

                       if (!clicked) {
                           clicked = true ;
                           notifyClickAd();
                           if (bannerRootView != null) {
                               // Removes the banner 2000 ms after the first click, sending the
                               // close once and telling the manager as a dismiss does.
                               bannerRootView.postDelayed( new Runnable() {
                                   @Override
                                   public void run() {
                                       log("点击广告2秒后移除广告");
                                       onFinishClearCache();
                                       if (!isClosed) {
                                           notifyCloseAd();
                                           isClosed = true;
                                       }
                                       MiMoSdkManager.getInstance().markBannerClosed();
                                   }},2000);
                           }
                       }
                   }
               });
           }

           @Override
           public void onTemplateAdLoadError(MMAdError error) {
               if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing() ) {
                   return;
               }
               // Builds the message from the SDK's error code and text, which goes on as the
               // request failure reason.
               String msg = "errorCode : " + error.errorCode + " errorMsg:" + error.errorMessage;

               log("onAdFailed ： " + msg);

               notifyRequestAdFail(msg);
           }
       };

    public MimoTemplateBannerAd(ViewGroup rootViewGroup, Context context,
                                                             AdBannerConfig bannerConfig, AdPlatConfig platConfig,
                                                             AdBannerCallback callback) {
        super(rootViewGroup, context, bannerConfig, platConfig, callback);
    }

    /**
     * Runs on the UI thread since it creates views and replaces rootView's children; any exception
     * during setup or load is reported as a request failure.
     */
    private void initAd(final String posId){
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    bannerRootView = new RelativeLayout(ctx);
                    RelativeLayout.LayoutParams bannerRootLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    bannerRootView.setLayoutParams(bannerRootLp);

                    int adWidth = LayoutParams.WRAP_CONTENT;

                    // In landscape or on a tablet the banner is fixed at 300 dp wide and centered;
                    // in portrait on a phone it wraps its content.
                    if (ctx.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT || com.weltaria.common.utils.DeviceUtils.isTablet(ctx)){
                        adWidth = CommonUtil.dip2px(ctx,300);
                    }
                    bannerView = new RelativeLayout(ctx);
                    RelativeLayout.LayoutParams bannerViewLP = new RelativeLayout.LayoutParams(adWidth,LayoutParams.WRAP_CONTENT);

                    bannerViewLP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    bannerView.setLayoutParams(bannerViewLP);


                    bannerRootView.addView(bannerView);

                    if (rootView != null) {
                        // Clears earlier content and padding so only this banner's container sits
                        // in rootView.
                        rootView.removeAllViews();
                        rootView.setPadding(0,0,0,0);
                        rootView.addView(bannerRootView);
                    }

                    mmAdTemplate = new MMAdTemplate(ctx, posId);
                    // onCreate is called on the template before load, and the load result arrives
                    // in templateListener.
                    mmAdTemplate.onCreate();
                    MMAdConfig adConfig = new MMAdConfig();
                    adConfig.imageWidth = 640;
                    adConfig.imageHeight = 320;
                    adConfig.viewWidth = 600;
                    adConfig.viewHeight = 90;
                    adConfig.setTemplateContainer(bannerView);
                    mmAdTemplate.load(adConfig,templateListener);
                } catch (Exception exception) {
                    String msg = exception.getMessage();
                    log("请求广告失败 error :" + msg);
                    notifyRequestAdFail(msg);
                }
            }
        });
    }

    /**
     * Decides whether enlargement applies to this game: an empty "big_banner_games_name" applies
     * it to every game, an empty current game name never gets it, otherwise it needs an exact
     * match in the comma list.
     */
    private boolean isCurrentGameHeight() {
        String gamesName = BaseActivityHelper.getOnlineConfigParams(ctx,"big_banner_games_name");
        if (TextUtils.isEmpty(gamesName)){
            return true;
        }
        String nowGameName = com.tallara.common.statistic.GameInfoHelper.getInstance().getGameName();
        if (TextUtils.isEmpty(nowGameName)){
            return false;
        }

        log("big_banner_games_name :" + gamesName + " nowGameName: " + nowGameName);
        // Split does no trimming, so "a, b" holds " b" and does not match a game named "b".
        String[] gameArr = gamesName.split(",");
        for(String name : gameArr){
            if (nowGameName.equals(name)){
                return true;
            }
        }
        return false;
    }

    private void log(String msg) {
        // Prefixes every message with the platform id so logs from several platforms can be told
        // apart.
        String logMsg = adPlatConfig.platId + "------Mimo Template Native banner "+ msg;
        AdLogger.LogDByDebug(logMsg);
    }



       /**
        * Called once the layout fix is done or rootView is gone; exceptions are caught and printed
        * instead of thrown.
        */
       private void removeOnGlobalLayoutListener(RelativeLayout adContainerView) {
        try {
            log("移除监听");
            adContainerView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }catch (Exception exception){
            exception.printStackTrace();
        }

    }

       @Override
       public void onFinishClearCache() {
           
           log("onFinishClearCache ");

           if (ctx == null) {
               return;
           }
           isShowAd = false;

           ((Activity)ctx).runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   try {
                       if (templateAd != null) {
                           templateAd.destroy();
                           templateAd = null;
                       }

                       if (bannerRootView != null) {
                           bannerRootView.setVisibility(View.GONE);
                       }
                       if (rootView!= null){
                           rootView.removeView(bannerRootView);
                       }
                   } catch (Exception exception) {
                       exception.printStackTrace();
                       log("onFinishClearCache  e :" + exception.getMessage());
                   }
               }
           });
       }

    @Override
    public void onPause() {
        log("onPause");
    }

    @Override
    public void onResume() {
        log("onResume");
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        // Delegates to finish(); callbacks arriving later are ignored through the isTimeOut
        // checks.
        finish();
    }

    @Override
    public boolean startRequestAd() {

        hideCloseBtn();
        String adIds[] = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 2) {
            return false;
        }
        // Clears the one-time flags and the scale from any earlier ad before this request.
        isShowAd = false;
        isClosed = false;
        clicked = false;
        scale = 0.8f;

        final String appId = adIds[0];
        final String pid = adIds[1];
        log("广告开始 appid : " + appId + " pid : " + pid);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        MiMoSdkManager.getInstance().setBanCloseTime(getBannerCloseTime());

        if (!MiMoSdkManager.getInstance().isBannerReshowDue()){
            log("关闭广告时间没有超过 横幅关闭恢复时间，不展示广告");
            return false;
        }

        // The SDK is initialized lazily with appId; initAd runs only after a successful init, and
        // a failed init is reported as a request failure.
        if (!MiMoSdkManager.getInstance().isInitialized()) {
            MiMoSdkManager.getInstance().initSdk(ctx, appId, new MiMoSdkManager.InitListener() {
                @Override
                public void onInitFail() {
                    notifyRequestAdFail("ad init fail");
                }

                @Override
                public void onInitSucceed() {
                    initAd(pid);
                }
            });
        } else {
            initAd(pid);
        }
        return true;
    }
}
