/*
 * Loads one template ad through the mediation SDK and hands it to the base native ad flow wrapped
 * in a NativeAdBinder. startRequestAd splits the configured ids, checks the activity and the
 * shared reshow cooldown, initializes the SDK when needed, and then calls initAd, which sizes the
 * view and starts the load. templateListener receives the result: on success it nests
 * interceptView in tempContainer and reports a binder. The interaction listener and the close
 * button are attached only when the binder's onShowNativeAd fires. Clicks, dismissal and the close
 * button all lead to onFinishClearCache, which frees the ad and both views on the UI thread.
 */
package ad.mimo.nativeinters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.weltaria.ad.FeedAdsType;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.game.UserGameHelper;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ad.mimo.config.AdPlatConfig;
import ad.mimo.config.AdzConfig;
import ad.mimo.listener.AdCoreListener;
import ad.mimo.utils.AdLogger;

/**
 * 模板广告  添加一个关闭按钮
 * 添加广告关闭后的展示时间限制
 */
public class MiMoTemplateAd extends BaseNativeAd {

    //广告商标识
    public static final int ADPLAT_ID = 696;
    /**
     * Created anew by each initAd call; onFinishClearCache drops the reference.
     */
    private MMAdTemplate mmAdTemplate;
    /**
     * The first ad of the last successful load; destroyed and cleared in onFinishClearCache.
     */
    private MMTemplateAd templateAd;

    /**
     * interceptView is the SDK's template container and is placed full size in tempContainer,
     * which the binder gets as parent_view; initAd builds both again on each load.
     */
    private InterceptLayout interceptView;
    private RelativeLayout tempContainer;

    public MiMoTemplateAd(Context context, AdzConfig adzConfig, AdPlatConfig adPlatConfig, AdCoreListener listener) {
        super(context, adzConfig, adPlatConfig, listener);
    }

    /**
     * Shared by every load. Each callback first returns if the request already timed out or the
     * activity is gone, so a late result is dropped without any report.
     */
    MMAdTemplate.TemplateAdListener templateListener = new MMAdTemplate.TemplateAdListener(){

        @Override
        public void onTemplateAdLoaded(List<MMTemplateAd> refs) {
            //广告请求成功
            if(isTimeOut || ctx == null || ((Activity) ctx).isFinishing()){
                return;
            }
            // An empty list or a null first entry counts as a failed request, not as a success.
            if(refs == null || refs.size() == 0 || refs.get(0) == null){
                log(" ad is null request failed");
                notifyRequestAdFail(" request failed");
                return;
            }

            log(" 请求成功  refs.size() : " + refs.size());
            //模板广告使用list 来管理
            templateAd =  refs.get(0);

            log("DspName: " + templateAd.getDspName());
            // showAd is called here with no listener right after loading, and called again in
            // onShowNativeAd with the listener that reports shows and clicks.
            templateAd.showAd(null);
            List<NativeAdBinder> nativeAdBinders = new ArrayList<>();
            final NativeAdBinder nativeAdBinder = new NativeAdBinder(new NativeAdBinder.NativeAdListener() {
                @Override
                public void onShowNativeAd(View view) {
                    log(" onShowNativeAd : ");

                    //展示时再次调用 showAd 并绑定交互回调
                    templateAd.showAd(new MMTemplateAd.TemplateAdInteractionListener() {
                        @Override
                        public void onAdLoaded() {
                            log("onAdLoaded");
                        }

                        // Only onAdShow reports a show to the base class; onAdLoaded and
                        // onAdRenderFailed just log.
                        @Override
                        public void onAdShow() {
                            log("onAdShow");
                            //广告展示回调
                            notifyShowAd();
                        }

                        @Override
                        public void onAdRenderFailed() {
                            log("onAdRenderFailed");
                        }
                        @Override
                        public void onAdClicked() {
                            log("onAdClicked");
                            //广告点击回调
                            notifyClickAd();
                            // A click tears the ad down at once, then calls the game helper with
                            // the same value 3 that dismissal and the close button use.
                            onFinishClearCache();
                            UserGameHelper.requestGameOverBigAdsCallback(3);
                        }
                        @Override
                        public void onAdDismissed() {
                            log("onAdDismissed");
                            //隐藏当前模板广告
                            onFinishClearCache();
                            UserGameHelper.requestGameOverBigAdsCallback(3);
                        }

                        @Override
                        public void onError(MMAdError error) {
                            //广告展示失败回调
                            log("onError  " + error.errorCode + "  " + error.errorMessage);
                        }
                    });
                    //添加自定义 关闭按钮
                    addCloseButton((ViewGroup) view);
                }

                @Override
                public void onClickNativeAd(View view) {
                    log(" onClickNativeAd : ");
                }
                @Override
                public void onRemoveNativeAd(View view) {
                    log(" onRemoveNativeAd : ");
                    // Records the removal time in the shared manager, which startRequestAd
                    // consults through isNativeReshowDue before loading again.
                    MiMoSdkManager.getInstance().setCloseNativeTime(System.currentTimeMillis());
                }
            });
            // If onFinishClearCache cleared the views before this load returned, the result is
            // dropped and neither success nor failure is reported.
            if(tempContainer == null || interceptView == null) {
                return;
            }
            tempContainer.addView(interceptView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
            // Content read by whoever consumes the binder: two labels, the container to show in,
            // and the feed type.
            HashMap map = new HashMap<>();
            map.put("ration_name","小米");
            map.put("company","mimo");
            map.put("parent_view",tempContainer);
            map.put("type", FeedAdsType.DATA_VIEW);
            nativeAdBinder.setContent(map);
            nativeAdBinders.add(nativeAdBinder);
            notifyRequestAdSuccess(nativeAdBinders);
            log(" 广告请求成功");
        }
        @Override
        public void onTemplateAdLoadError(MMAdError error) {
            // Same guard as the success path, so a late error is not reported either.
            if(isTimeOut || ctx == null || ((Activity) ctx).isFinishing()){
                return;
            }
            String errMsg = "errorCode : " + error.errorCode + " errorMsg:" + error.errorMessage;
            log("onAdFailed ： " + errMsg);
            notifyRequestAdFail(errMsg);
        }
    };

    @Override
    public boolean startRequestAd(int adNum) {
        // adIdVals must hold at least "appId,posId"; extra entries are ignored. "a,b" gives appId
        // a and pid b, while "a" or ",b" makes the request fail at once.
        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 2){
            return false;
        }

        final String appId = adIds[0];
        //广告id
        final String pid = adIds[1];
        log("广告开始 appid : " + appId + " pid : " + pid);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid))
            return false;
        if(ctx == null || ((Activity) ctx).isFinishing()){
            return false;
        }
        //一分钟内 如果被关闭  不展示广告
        if (!(MiMoSdkManager.getInstance().isNativeReshowDue())) {
            //关闭广告时间没有超过1分钟，不展示广告
            log("关闭广告时间没有超过60s，不展示广告");
            return false;
        }

        // The SDK is initialized only once; until then initAd runs from the init callback. In both
        // cases true is returned as soon as work has started, and the outcome arrives later
        // through templateListener or notifyRequestAdFail.
        if(!MiMoSdkManager.getInstance().isInitialized()) {
            MiMoSdkManager.getInstance().initSdk(this.ctx, appId, new MiMoSdkManager.InitListener() {
                @Override
                public void onInitSucceed() {
                    initAd(pid);
                }

                @Override
                public void onInitFail() {
                    notifyRequestAdFail("ad init fail");
                }
            });
        } else {
            initAd(pid);
        }
        return true;
    }

    private void initAd(String posId) {
        try {
            // The phone width is the screen width in px divided by 1.48, floored, then turned into
            // dp, and the height is that width divided by 1.69. Example: 1080 px gives 729 px; at
            // density 3 that is about 243 dp wide and 143 dp high.
            int width = (int) Math.floor(CommonUtil.getScreenWidth(UserAppHelper.curApp()) / 1.48);
            int expressViewWidth = CommonUtil.px2dip(UserAppHelper.curApp(), width);
            int expressViewHeight = (int) (expressViewWidth / 1.69);

            // Tablets use a narrower share and ratio: the screen width divided by 1.74, and the
            // height as width divided by 1.7. A 1536 px screen gives 882 px before the dp
            // conversion.
            if (com.weltaria.common.utils.DeviceUtil.isTabletDevice(UserAppHelper.curApp())) {
                log(" isTabletDevice: ");
                int padWidth = (int) Math.floor(CommonUtil.getScreenWidth(UserAppHelper.curApp()) / 1.74);
                expressViewWidth = CommonUtil.px2dip(UserAppHelper.curApp(), padWidth);
                expressViewHeight = (int) (expressViewWidth / 1.7);
            }
            log(" expressViewWidth: " + expressViewWidth + "   expressViewHeight: " + expressViewHeight);

            // Fresh views for this load; templateListener later nests interceptView inside
            // tempContainer.
            tempContainer = new RelativeLayout(ctx);
            interceptView = new InterceptLayout(ctx);

            mmAdTemplate = new MMAdTemplate(ctx , posId);
            mmAdTemplate.onCreate();
            MMAdConfig adConfig = new MMAdConfig();
            adConfig.imageWidth = expressViewWidth;
            adConfig.imageHeight = expressViewHeight;
            adConfig.viewWidth = expressViewWidth;
            adConfig.viewHeight = expressViewHeight;

            // 模板广告容器
            adConfig.setTemplateContainer(interceptView);
            mmAdTemplate.load(adConfig, templateListener);
        } catch (Exception e) {
            // Any exception while sizing or starting the load is reported as a request failure
            // carrying the exception message, which may be null.
            String errorMesg = e.getMessage();
            log("请求广告失败 error :" + errorMesg);
            notifyRequestAdFail(errorMesg);
        }
    }

    @Override
    public void requestTimeOut() {
        // Called when the base timer fires; cleanup is left to the base class's finish.
        log(" requestTimeOut");
        finish();
    }

    private void addCloseButton(ViewGroup rootView) {
        // The close icon is looked up by name at runtime. A result of -1 means it is absent, and
        // the ad then shows without a close button.
        int imgResId = CtUrlHelper.getIdByName("drawable", "ic_ad_close");
        if(imgResId == -1) {
            return;
        }
        Drawable drawable = ctx.getResources().getDrawable(imgResId);
        Button closeBtn = new Button(ctx);
        closeBtn.setBackgroundDrawable(drawable);
        closeBtn.setPadding(0,0, 0, 0);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log("  closeBtn 关闭广告");
                onFinishClearCache();
                UserGameHelper.requestGameOverBigAdsCallback(3);
            }
        });
        // The button is 20 by 20 dp and is pinned 20 dp in from the top-left corner of the ad view
        // passed in.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(CommonUtil.dip2px(ctx, 20), CommonUtil.dip2px(ctx, 20));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.setMargins(CommonUtil.dip2px(ctx, 20), CommonUtil.dip2px(ctx, 20), 0, 0);
        closeBtn.setLayoutParams(lp);
        if (rootView != null) {
            rootView.addView(closeBtn);
        }
    }

    private void log(String str) {
        // Each line is prefixed with the platform id so logs from different platform configs can
        // be told apart.
        String tag =  adPlatConfig.platId + "------Mimo TemplateNative ";
        AdLogger.LogDByDebug(tag + str);
    }


    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache adContainer ");
        // Skipped when the context is gone or finishing, which leaves every reference in place.
        // Otherwise the teardown is posted to the UI thread because it removes views. Each step
        // checks for null first, so a second call finds nothing left and does nothing.
        if(ctx == null || ((Activity) ctx).isFinishing()){
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(templateAd != null) {
                        templateAd.destroy();
                        templateAd = null;
                    }
                    if(interceptView != null) {
                        interceptView.removeAllViews();
                        interceptView = null;
                    }
                    if(tempContainer != null) {
                        tempContainer.removeAllViews();
                        tempContainer = null;
                    }
                    if(mmAdTemplate != null) {
                        mmAdTemplate = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    log("onFinishClearCache e :" + e.getMessage());
                }
            }
        });
    }
}
