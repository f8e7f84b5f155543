/*
 * Loads one native feed ad through the MMAd mediation SDK and hands it to the base class as a
 * single NativeAdBinder. startRequestAd parses the configured ids and, if MiMoSdkManager is not
 * yet initialized, initializes it before initAd loads with feedAdListener. A video ad is placed
 * straight into a new RelativeLayout container. Any other ad first fetches its main image and then
 * its icon through Volley, and requestSuccess reads feedAd, container and iconView to build the
 * content map. When the host shows the view, setEvent adds a logo, registers the child views with
 * the SDK, and adds a close button once the SDK reports an impression; onFinishClearCache releases
 * the ad, the pending image request and the queue reference.
 */
package ad.mimo.nativeinters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ad.mimo.config.AdPlatConfig;
import ad.mimo.config.AdzConfig;
import ad.mimo.listener.AdCoreListener;
import ad.mimo.utils.AdLogger;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.weltaria.ad.FeedAdsType;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.game.UserGameHelper;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 小米原生交互广告
 *
 */
public class MimoNativeAd extends BaseNativeAd {

    public static final int ADPLAT_ID = 643;
    /**
     * The first ad from the most recent successful load; requestSuccess and setEvent read it, and
     * onFinishClearCache destroys it and sets it to null.
     */
    private MMFeedAd feedAd;
    private MMAdFeed mmAdFeed;
    /**
     * Handed to the host as "parent_view"; it is rebuilt on each successful load and holds either
     * the video view or the fetched main image.
     */
    private RelativeLayout container ;
    /**
     * Set only when an icon bitmap arrives; otherwise it keeps its earlier value, which is null on
     * a fresh instance.
     */
    private ImageView iconView;
    /**
     * Image requests are queued only while this is non-null; it is taken in startRequestAd and
     * dropped in onFinishClearCache.
     */
    private VolleySingleton singleton;
    /**
     * When the ad has no usable image URL, this falls back to iconUrl; neither field is reset
     * between loads.
     */
    String imageUrl = "";
    String iconUrl = "";
    /**
     * Kept so onFinishClearCache can cancel the main image fetch; the icon request is not kept.
     */
    private ImageRequest mImageRequest;
    public MimoNativeAd(Context context, AdzConfig adzConfig,
                        AdPlatConfig adPlatConfig, AdCoreListener adListener) {
        super(context, adzConfig, adPlatConfig, adListener);
    }
    /**
     * Both callbacks do nothing once isTimeOut is set or the activity is finishing, so results
     * that arrive late are never reported.
     */
    private MMAdFeed.FeedAdListener feedAdListener = new MMAdFeed.FeedAdListener() {
        @Override
        public void onFeedAdLoadError(MMAdError error) {
            if (!isTimeOut&& ctx != null&& !((Activity) ctx).isFinishing()) {
                String msg = "errorCode : "+error.errorCode+" errorMsg:"+error.errorMessage;
                log("onAdFailed ： "+msg);
                notifyRequestAdFail(msg);
            }
        }

        @Override
        public void onFeedAdLoaded(List<MMFeedAd> refs) {
            if (!isTimeOut&& ctx != null&& !((Activity) ctx).isFinishing()) {
                // Only the first ad is used, matching adCount = 1; a null or empty list, or a null
                // first entry, counts as a failed request.
                if (refs == null||refs.size()==0||refs.get(0) == null) {
                    log(" ad is null request failed");
                    notifyRequestAdFail(" request failed");
                    return;
                }
                log(" 请求成功  refs.size() : "+refs.size());
                feedAd = refs.get(0);
                log("feedAd imgUrl: "+feedAd.getImageList());
                log("feedAd title: "+feedAd.getTitle());
                log("feedAd desc: "+feedAd.getDescription());
                log("feedAd type: "+feedAd.getPatternType());
                log("DspName: "+feedAd.getDspName());
                // A new container on each load keeps a previous ad's views out of the new one.
                container = new RelativeLayout(ctx);
                // pattern type 5 is a video ad
                if(feedAd.getPatternType() == 5){
                    View videoView = feedAd.getVideoView(ctx);
                    if(videoView!=null){
                        int lp = ViewGroup.LayoutParams.MATCH_PARENT;
                        container.addView(videoView,new RelativeLayout.LayoutParams(lp,lp));
                        // Video ads skip the image fetches and report success at once, without
                        // setting iconView.
                        requestSuccess();
                    }else{
                        log("video view is null");
                        notifyRequestAdFail(" video view is null");
                    }

                }else {

                    // The icon is optional; with no icon or an empty URL, iconUrl keeps its
                    // current value.
                    if(feedAd.getIcon()!=null&&!TextUtils.isEmpty(feedAd.getIcon().getUrl())){
                        iconUrl = feedAd.getIcon().getUrl();
                        log("iconUrl ："+iconUrl);
                    }
                    // Example: one image entry with an empty URL and an icon URL "x" gives
                    // imageUrl = "x"; if the icon URL is empty too, the request fails below.
                    if(feedAd.getImageList()!=null&&feedAd.getImageList().size()!=0&&feedAd.getImageList().get(0)!=null&&!TextUtils.isEmpty(feedAd.getImageList().get(0).getUrl())){
                        imageUrl = feedAd.getImageList().get(0).getUrl();
                    }else{
                        imageUrl = iconUrl;
                    }


                    if (!TextUtils.isEmpty(imageUrl)) {
                        log("imageUrl "+imageUrl);
                        final ImageView imageView = new ImageView(ctx);

                        // Width and height 0 make Volley decode at full size; RGB_565 stores 2
                        // bytes per pixel.
                        mImageRequest = new ImageRequest(imageUrl,
                                new Response.Listener<Bitmap>() {
                                    @Override
                                    public void onResponse(Bitmap response) {
                                        if (!isTimeOut&& ctx != null&& !((Activity) ctx).isFinishing()) {
                                            log(" onResponse bitmap : " + response);
                                            if (response != null) {
                                                log("网络图片请求成功");
                                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                                imageView.setImageBitmap(response);
                                                int lp = ViewGroup.LayoutParams.MATCH_PARENT;
                                                // The image goes into the container before the icon
                                                // fetch, so the container is complete by the time
                                                // requestSuccess runs.
                                                container.addView(imageView, new RelativeLayout.LayoutParams(lp,lp));
                                                // Success waits for the icon when there is one; the
                                                // icon fetch cannot turn the request into a failure.
                                                if(!TextUtils.isEmpty(iconUrl)){
                                                    requestIcon(iconUrl);
                                                }else {
                                                    requestSuccess();
                                                }
                                            } else {
                                                notifyRequestAdFail("请求图片错误");
                                            }
                                        }
                                    }
                                }, 0, 0, ImageView.ScaleType.FIT_XY,
                                Bitmap.Config.RGB_565, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (!isTimeOut&& ctx != null&& !((Activity) ctx).isFinishing()) {
                                    notifyRequestAdFail("请求图片失败");
                                }
                            }
                        });
                        // With a null queue the request is never sent, so neither callback fires
                        // and this path neither succeeds nor fails.
                        if (singleton != null) {
                            singleton.addToRequestQueue(mImageRequest);
                        }

                    }else{
                        log("image url is empty");
                        notifyRequestAdFail(" image url is empty");
                    }
                }
            }
        }
    };


    /**
     * Creates the feed loader for pId and starts a single load; any exception thrown during setup
     * is reported as a request failure carrying its message.
     */
    private void initAd(String pId) {

        try {
            mmAdFeed = new MMAdFeed(ctx, pId);
            mmAdFeed.onCreate();
            MMAdConfig adConfig = new MMAdConfig();
            // Sizes go to the SDK as written: a 240x240 image and a 1080x1920 view.
            adConfig.imageWidth = 240;
            adConfig.imageHeight = 240;
            adConfig.adCount = 1; // 请求个数
            adConfig.viewWidth = 1080;
            adConfig.viewHeight = 1920;
            // The load starts only while the activity is alive; otherwise nothing is loaded or
            // reported.
            if(ctx!=null&&!((Activity) ctx).isFinishing()){
                adConfig.setFeedActivity((Activity) ctx);
                mmAdFeed.load(adConfig, feedAdListener);
            }
        } catch (Exception e) {
            String msg = e.getMessage();
            log("请求广告失败 error :" + msg);
            notifyRequestAdFail(msg);
        }

    }

    /**
     * Expects adIdVals as "appId,pId", so "a,b" gives appId "a" and pId "b" and any further
     * entries are ignored. It returns false without loading when there are fewer than two parts,
     * either part is empty, or the activity is gone. True means a load has started or is waiting
     * on SDK initialization.
     */
    @Override
    public boolean startRequestAd(int adNum) {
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
        // Taken before any load so the image callbacks find the queue already set.
        singleton = VolleySingleton.getInstance(UserAppHelper.curApp());
        // An uninitialized SDK is initialized first and the load runs in its success callback; an
        // init failure is reported as a request failure.
        if(!MiMoSdkManager.getInstance().isInitialized()){
            //广告sdk未初始化，开始初始化
            MiMoSdkManager.getInstance().initSdk(ctx, appId, new MiMoSdkManager.InitListener() {
                @Override
                public void onInitSucceed() {
                    initAd(pId);
                }

                @Override
                public void onInitFail() {
                    notifyRequestAdFail("ad init fail");
                }
            });
        }else{
            initAd(pId);
        }
        return true;
    }

    /**
     * Leaves teardown to finish(); the listeners rely on isTimeOut to ignore results that arrive
     * afterwards.
     */
    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    /**
     * Once feedAd is cleared, any later requestSuccess reports a failure.
     */
    @Override
    public void onFinishClearCache() {
        // Nothing is released when ctx is null.
        if (ctx == null) {
            return;
        }
        log("onFinishClearCacher");
        try {
            // destroy() comes before the reference is dropped so the SDK can release the ad's
            // resources.
            if(feedAd!=null) {
                feedAd.destroy();
                feedAd = null;
            }
            if (mImageRequest != null) {
                // Cancelling stops Volley from delivering the pending main image response after
                // cleanup.
                mImageRequest.cancel();
                mImageRequest = null;
            }
            if(singleton!=null){
                singleton = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            log("onFinishClearCache e :"+e.getMessage());
        }



    }
    private void log(String msg) {
        // Prefixing platId keeps logs from different platform configs apart.
        String tag = adPlatConfig.platId + "------Mimo Native ";
        AdLogger.LogDByDebug(tag + msg);
    }

    /**
     * Fetches the icon after the main image. A successful, null or failed fetch each ends in
     * requestSuccess, so the icon only decides whether iconView is replaced.
     */
    private void requestIcon(String url){
        log("iconUrl :"+url);
        ImageRequest mIconRequest = new ImageRequest(url,new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                if (!isTimeOut&& ctx != null&& !((Activity) ctx).isFinishing()) {
                    log(" onResponse Icon bitmap : " + response);
                    if(response!=null){
                        iconView = new ImageView(ctx);
                        iconView.setImageBitmap(response);
                    }
                    requestSuccess();
                }
            }
        }, 0, 0, ImageView.ScaleType.FIT_XY,
                Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isTimeOut&& ctx != null&& !((Activity) ctx).isFinishing()) {
                    log(" Icon 请求失败");
                    requestSuccess();
                }
            }
        });
        if (singleton != null) {
            singleton.addToRequestQueue(mIconRequest);
        }
    }

    /**
     * Wraps the loaded ad in one binder with a content map and reports it; the binder's show
     * callback ties the host's shown view to setEvent.
     */
    private void requestSuccess(){
        if(feedAd==null){
            notifyRequestAdFail("请求图片错误");
            return;
        }
        List<NativeAdBinder> nativeAdBinders = new ArrayList<>();
        NativeAdBinder nativeAdBinder = new NativeAdBinder(new NativeAdBinder.NativeAdListener() {

            @Override
            public void onClickNativeAd(View onClickView) {
                log("onClickNativeAd");
            }

            @Override
            public void onShowNativeAd(View onShowView) {
                log("onShowNativeAd");
                // The view the host actually shows is the one that gets the logo and SDK
                // registration.
                setEvent(onShowView);

            }

            @Override
            public void onRemoveNativeAd(View onRemoveView) {

            }
        });
        String actionButtonText = feedAd.getCTAText();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("ration_name", "小米");
        map.put("company", "mimo");
        map.put("parent_view", container);
        map.put("icon_view", iconView);
        // A null title or description becomes an empty string, and an empty call-to-action becomes
        // the default text; icon_view may still be null.
        map.put("title", (feedAd.getTitle() == null) ? "" : feedAd.getTitle());
        map.put("sub_title", (feedAd.getDescription() == null) ? "" : feedAd.getDescription());
        map.put("click_button_txt", (TextUtils.isEmpty(actionButtonText)) ? "立即查看" : actionButtonText);
        map.put("type", FeedAdsType.DATA_VIEW);
        nativeAdBinder.setContent(map);
        nativeAdBinders.add(nativeAdBinder);
        notifyRequestAdSuccess(nativeAdBinders);
        log("onFeedAdLoaded");
    }
    /**
     * Adds a 20x20dp close button at the top-left with 20dp margins, and does nothing when the
     * drawable lookup returns -1. A click clears the ad, then calls requestGameOverBigAdsCallback
     * with 3.
     */
    private void addCloseButton(ViewGroup parentView) {
        int closeBtnId = CtUrlHelper.getIdByName("drawable", "ic_ad_close");
        if(closeBtnId == -1){
            return;
        }
        Drawable icon = ctx.getResources().getDrawable(closeBtnId);
        Button closeBtn = new Button(ctx);
        closeBtn.setBackgroundDrawable(icon);
        closeBtn.setPadding(0, 0, 0, 0);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log("  closeBtn 关闭广告");
                onFinishClearCache();
                //游戏结束，显示大广告
                UserGameHelper.requestGameOverBigAdsCallback(3);

            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                CommonUtil.dip2px(ctx, 20), CommonUtil.dip2px(ctx, 20));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.setMargins(CommonUtil.dip2px(ctx, 20), CommonUtil.dip2px(ctx, 20),0,0);
        closeBtn.setLayoutParams(layoutParams);
        if(parentView!=null){
            parentView.addView(closeBtn);
        }
    }
    /**
     * Adds the logo only when the shown view is a RelativeLayout, then registers the first child's
     * sub views with the SDK for impression and click tracking.
     */
    private void setEvent(View convertedView) {
        if(convertedView instanceof RelativeLayout){
            log("添加广告logo");
            int rid = CtUrlHelper.getIdByName("drawable", "adlogo");
            if (rid == -1) {
                return;
            }
            RelativeLayout rLayout = (RelativeLayout)convertedView;
            ImageView logoPic = new ImageView(ctx);
            logoPic.setImageResource(rid);
            // The logo is 45x12dp, aligned top-right with a 28dp top margin and a 20dp right margin.
            RelativeLayout.LayoutParams lps3 = new RelativeLayout.LayoutParams(CommonUtil.dip2px(ctx, 45f),
                    CommonUtil.dip2px(ctx, 12f));
            lps3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            lps3.setMargins(0, CommonUtil.dip2px(ctx, 28f), CommonUtil.dip2px(ctx, 20f), 0);
            logoPic.setLayoutParams(lps3);
            rLayout.addView(logoPic, lps3);

        }
        log("setEvent: "+convertedView);
        List<View> mAdInfoViewList = new ArrayList<View>();
        List<View> mAdClickViewList = new ArrayList<View>();
        // the first child of the shown view holds the ad's sub views
        ViewGroup child = (ViewGroup) ((ViewGroup) convertedView).getChildAt(0);
        int adchilds = child.getChildCount();
        for (int i = 0; i < adchilds; i++) {
            View subView = child.getChildAt(i);
            log("subView:" + subView);
            // A RelativeLayout child adds only its own first child as an info view, and Button
            // children also become click views. For example, [ImageView, RelativeLayout(TextView),
            // Button] gives info [ImageView, TextView, Button] and click [Button].
            if(subView instanceof RelativeLayout){
                mAdInfoViewList.add(((RelativeLayout) subView).getChildAt(0));
            }else {
                mAdInfoViewList.add(subView);
            }
            if(subView instanceof Button){
                mAdClickViewList.add(subView);
            }

        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0);
        feedAd.registerView(ctx, child, child, mAdInfoViewList, mAdClickViewList, layoutParams, new MMFeedAd.FeedAdInteractionListener() {
            @Override
            public void onAdClicked(MMFeedAd mmFeedAd) {
                log("onAdClicked");
                // A click is reported to the base class before the same game-over callback used by
                // the close button.
                notifyClickAd();
                //游戏结束，显示大广告
                UserGameHelper.requestGameOverBigAdsCallback(3);
            }

            @Override
            public void onAdError(MMFeedAd mmFeedAd, MMAdError error) {
                log("onAdError "+error.errorMessage+" code "+error.errorCode);
            }

            @Override
            public void onAdShown(MMFeedAd mmFeedAd) {
                log("onAdShown");
                // The close button is added only after the SDK confirms the impression, so it
                // never appears on an ad that was not counted as shown.
                notifyShowAd();
                if (convertedView instanceof ViewGroup) {
                    addCloseButton((ViewGroup) convertedView);
                }

            }
        },null);
    }
}
