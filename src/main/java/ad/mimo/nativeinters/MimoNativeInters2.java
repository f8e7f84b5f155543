/*
 * Shows an interstitial ad built from one native feed ad. startRequestAd splits the configured ids
 * and initialises the SDK if needed, then initAd loads one ad on the UI thread. feedAdListener
 * keeps the first ad: for video it builds the overlay at once, and otherwise it downloads the main
 * image with Volley and builds the overlay when the bitmap arrives. initIntersView lays out the
 * overlay from a 1080-pixel-wide design scaled to the screen, reports success and registers the
 * card with the SDK. startShowAd attaches the overlay, delays the close button and may pulse the
 * action button, and closeAd and onFinishClearCache tear it down.
 */
package ad.mimo.nativeinters;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.utils.MessageUtils;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ad.mimo.config.AdConfig;
import ad.mimo.config.AdPlatConfig;
import ad.mimo.utils.AdLogger;
import ad.mimo.listener.AdEventListener;

/**
 * 小米插屏 加载原生模板，自己设置动画
 *
 */
public class MimoNativeInters2 extends InterAdBase {

    /**
     * Prefix for log output. log() overwrites it on every call with the configured platform id, so
     * this starting value only matters before the first message.
     */
    private static String TAG = "784------Mimo Native Inters New3 ";
    /**
     * Platform id of this ad source, the same number that starts the initial log prefix.
     */
    public static final int ADPLAT_ID = 784;

    /**
     * The single ad taken from the load callback. It is used to build the view, registered for
     * impression and click tracking, and destroyed in onFinishClearCache.
     */
    private MMFeedAd feedAd;
    /**
     * Main image of a non-video ad. It is set only when the download succeeds, before
     * initIntersView reads its width and height.
     */
    private Bitmap mImgBitmap;
    /**
     * Bottom call-to-action button. It is built in initIntersView and given the pulsing scale
     * animation in startShowAd.
     */
    private FrameLayout action;  //动作按钮
    /**
     * Pending image download, kept so onFinishClearCache can cancel it.
     */
    private ImageRequest mImageRequest;
    /**
     * Close button. It is added hidden and made visible after the online-configured delay in
     * startShowAd.
     */
    private ImageView closeImg;        // 关闭按钮
    /**
     * Volley queue holder fetched in startRequestAd. The image download is queued only when it is
     * set.
     */
    private VolleySingleton singleton;
    /**
     * True once the creative is ready, meaning the bitmap was downloaded or the video view exists.
     * startShowAd displays only while it is true, and closing or clearing resets it.
     */
    private boolean isloaded = false;
    //插屏根视图
    private RelativeLayout intersRootView = null;

    /**
     * SDK loader for the slot, created and given onCreate in initAd before load is called.
     */
    private MMAdFeed mmAdFeed;

    /**
     * @param context               上下文
     * @param adConfig              配置参数
     * @param adPlatConfig          平台配置
     */
    public MimoNativeInters2(Context context, AdConfig adConfig, AdPlatConfig adPlatConfig, AdEventListener listener) {
        // Passes everything to InterAdBase. The context must be an Activity, since every later
        // step casts ctx to one.
        super(context, adConfig, adPlatConfig, listener);
    }

    @Override
    public boolean isLoaded() {
        // Reports only the flag. For video ads it turns true after the view is built, and for
        // image ads just before.
        return isloaded;
    }

    @Override
    /** 请求平台动态 id 的广告 **/
    public boolean startRequestAd() {
        // Reset first so an earlier ad is not reported as loaded while the new request is in
        // flight.
        isloaded = false;
        // 从后台获取广告平台的 appid 和广告位 id 一般格式为 xxx,xxxx
        String[] adIdValue = adPlatConfig.adIdVals.split(",");
        // With two comma-separated parts, the first is the app id and the second the slot id.
        // Extra parts are ignored, and fewer than two fail at once.
        if (adIdValue.length < 2) {
            return false;
        }
        final String appId = adIdValue[0];
        final String posId = adIdValue[1];
        log("广告开始 appid : " + appId + " pid : " + posId);
        log("startRequestAd " +  this);
        // 如果 appid 和 posid 为空，返回 false
        if (TextUtils.isEmpty(appId)|| TextUtils.isEmpty(posId)) {
            return false;
        }
        // The casts below require ctx to be an Activity. A finishing activity stops the request
        // before any SDK work.
        if(null == ctx || ((Activity) ctx).isFinishing())
            return false;

        singleton = VolleySingleton.getInstance(UserAppHelper.curApp());
        // The SDK is initialised once. A first request waits for the init callback, and later ones
        // go straight to initAd.
        if(!MiMoSdkManager.getInstance().isInitialized()){
            //初始化SDK
            MiMoSdkManager.getInstance().initSdk(ctx, appId, new MiMoSdkManager.InitListener(){
                @Override
                public void onInitFail() {
                    // Init failure ends this request, and initAd is never reached.
                    notifyRequestAdFail("ad init fail");
                }

                @Override
                public void onInitSucceed() {
                    initAd(posId);
                }
            });
        }else{
            initAd(posId);
        }
        // True only means the request started. The outcome arrives later through
        // notifyRequestAdFail, or through notifyRequestAdSuccess from initIntersView.
        return true;
    }



    /**
     * Creates the loader and requests one feed ad on the UI thread. Results come back through
     * feedAdListener.
     */
    private void initAd(final String posId){
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    mmAdFeed = new MMAdFeed(ctx, posId);
                    mmAdFeed.onCreate();
                    MMAdConfig adConfig = new MMAdConfig();
                    // The hosting view is declared 1080 pixels wide, the same width as the design
                    // the overlay layout is scaled from.
                    adConfig.imageWidth = 240;//image图片宽度
                    adConfig.imageHeight = 240;//image图片高度
                    adConfig.viewWidth = 1080;//view容器宽度
                    adConfig.viewHeight = 1920;//view容器高度
                    adConfig.adCount = 1;//广告条数
                    // The activity may have started finishing while this task waited on the UI
                    // thread, so it is checked again before being handed to the SDK.
                    if(null == ctx || ((Activity) ctx).isFinishing())
                        return;
                    adConfig.setFeedActivity((Activity) ctx);
                    mmAdFeed.load(adConfig, feedAdListener);//调用load请求广告
                }catch (Exception  e){
                    // Any exception during creation or load ends the request as a failure carrying
                    // the exception's message.
                    String msg = e.getMessage();
                    log("请求广告失败 error :" + msg);
                    notifyRequestAdFail(msg);
                }
            }
        });
    }

    /**
     * Receives the load result. Each callback returns silently once the request has timed out or
     * the activity is finishing, so a late answer cannot report on a request already given up.
     */
    private MMAdFeed.FeedAdListener feedAdListener = new MMAdFeed.FeedAdListener() {
        @Override
        public void onFeedAdLoadError(MMAdError errInfo) {
            if(isTimeOut || null == ctx || ((Activity) ctx).isFinishing()) return;
            int errorCode = errInfo.errorCode;
            String errDesc = "errorCode : " + errorCode + " errorMsg:" + errInfo.errorMessage;
            log("onAdFailed ： " + errDesc);
            notifyRequestAdFail(errDesc);
        }

        @Override
        public void onFeedAdLoaded(List<MMFeedAd> refs) {
            if(isTimeOut || null == ctx || ((Activity) ctx).isFinishing()) return;
            // An empty list or a null first entry counts as failure. Only the first ad is used,
            // even when more arrive.
            if (refs == null || refs.size() == 0 || refs.get(0) == null) {
                log(" ad is null request failed");
                notifyRequestAdFail(" request failed");
                return;
            }
            log(" 请求成功  refs.size() : " + refs.size());
            feedAd = refs.get(0);
            log("feedAd imgUrl: " + feedAd.getImageList());
            log("feedAd title: " + feedAd.getTitle());
            log("feedAd desc: " + feedAd.getDescription());
            log("feedAd type: " + feedAd.getPatternType());
            log("DspName: " + feedAd.getDspName());

            // 5 为视频素材
            if(feedAd.getPatternType() == 5){
               // The video view is only checked here; initIntersView fetches it again to place it.
               // No bitmap is downloaded for video.
               View videoView = feedAd.getVideoView(ctx);
               if(videoView != null){
                   // For video, the view is built, and success reported, before isloaded is set.
                   initIntersView();
                   isloaded = true;
               }else{
                   log("视频请求失败");
                   notifyRequestAdFail("视频请求失败");
               }
                return;
            }
            // The main image is the first image's URL when that is non-empty; otherwise the icon
            // URL stands in. An ad with neither fails below.
            String imageUrl = "";
            String iconUrl = "";
            if(feedAd.getIcon() == null){
                iconUrl = "";
            }else{
                iconUrl = feedAd.getIcon().getUrl();
            }

            if(feedAd.getImageList() != null && feedAd.getImageList().size() != 0 && feedAd.getImageList().get(0) != null
                    && !TextUtils.isEmpty(feedAd.getImageList().get(0).getUrl())){
                imageUrl = feedAd.getImageList().get(0).getUrl();
            }else{
                imageUrl = iconUrl;
            }

            log("imageUrl " + imageUrl);
            log("iconUrl " + iconUrl);
            if (TextUtils.isEmpty(imageUrl)) {
                log("image list is empty");
                notifyRequestAdFail(" request failed");
                return;
            }

            log("imgUrl:" + imageUrl);
            // A maximum width and height of 0 leave the decoded bitmap unscaled by Volley. RGB_565
            // stores two bytes per pixel instead of four.
            mImageRequest = new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap bitmap) {
                                    if(isTimeOut || null == ctx || ((Activity) ctx).isFinishing()) return;
                                    log(" onResponse bitmap : " + bitmap);
                                    // For images, isloaded is set and the bitmap stored before
                                    // initIntersView, which reads the bitmap's size.
                                    if (bitmap != null) {
                                        isloaded = true;
                                        mImgBitmap = bitmap;
                                        initIntersView();
                                    } else {
                                        notifyRequestAdFail("请求图片错误");
                                    }
                                }
                            }
                    , 0, 0,
                    ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            if(isTimeOut || null == ctx || ((Activity) ctx).isFinishing()) return;
                            notifyRequestAdFail("请求图片失败");
                        }
                    });

            // singleton is assigned in startRequestAd before any load starts.
            if(singleton != null){
                singleton.addToRequestQueue(mImageRequest);
            }
        }
    };

    /**
     * Builds the overlay tree: a dimmed full-screen root holding a centred container with a title
     * bar, a creative panel with the image or video, the description, an action button and a
     * hidden close button. Every size and margin is a design value for a 1080-pixel-wide screen
     * multiplied by deviceWidth / 1080. Load success is reported before building, and the
     * container is registered with the SDK at the end.
     */
    private void initIntersView() {
        if (feedAd == null || null == ctx || ((Activity) ctx).isFinishing()) {
            // Reaching here without an ad or a live activity ends the request as failed instead of
            // building an empty overlay.
            notifyRequestAdFail("ad null");
            return;
        }
        log(" 请求成功");
        notifyRequestAdSuccess();
        intersRootView = new RelativeLayout(ctx);
        // An alpha of 180 out of 255 gives a backdrop about 70 percent opaque.
        intersRootView.setBackgroundColor(Color.argb(180, 30, 30, 30));
        // Consuming every touch keeps taps from reaching the content behind the dimmed overlay.
        intersRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        float deviceWidth = BaseActivityHelper.getScreenWidth(ctx);
        Resources res = ctx.getResources();
        int imageResId = CtUrlHelper.getIdByName("drawable", "native_new3_container");
        Drawable background = res.getDrawable(imageResId);
        //确定图片的缩放尺寸
        float scaleX = (deviceWidth * 1080 / 1080) / background.getIntrinsicWidth(); // 原始图片宽度 , 规定宽度
        // The container spans the full screen width and keeps the drawable's aspect ratio. A 540
        // by 960 drawable on a 720-pixel screen gets scaleX 720 / 540 ≈ 1.33 and becomes 720 by
        // 1280.
        SizeHolder size = new SizeHolder();
        size.width = (int) (background.getIntrinsicWidth() * scaleX);
        size.height = (int) (background.getIntrinsicHeight() * scaleX);

        RelativeLayout.LayoutParams containerLayoutParam = new RelativeLayout.LayoutParams(size.width, size.height);
        containerLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Design pixels are scaled to the screen, so a margin of 30 becomes 20 on a 720-pixel-wide
        // screen.
        int offset = (int) (30.f * deviceWidth / 1080);
        // Kept because offset is reused below, and the description width subtracts this value.
        int containerOffset = offset;
        containerLayoutParam.setMargins(0, offset, 0, 0);
        FrameLayout container = new FrameLayout(this.ctx);
        container.setBackground(background);
        intersRootView.addView(container, containerLayoutParam);

        imageResId = CtUrlHelper.getIdByName("drawable", "native_new3_top");
        background = res.getDrawable(imageResId);
        size = new SizeHolder();
        float orignWidth = 994;
        // Each drawable is sized the same way. Its design width, here 994, times deviceWidth /
        // 1080 sets the width, and the height follows the drawable's ratio, so on a 1080-pixel
        // screen the title bar is 994 pixels wide.
        scaleX = (deviceWidth * orignWidth / 1080) / background.getIntrinsicWidth(); // 原始图片宽度 , 规定宽度

        size.width = (int) (background.getIntrinsicWidth() * scaleX);
        size.height = (int) (background.getIntrinsicHeight() * scaleX);
        FrameLayout.LayoutParams bgLayoutParam = new FrameLayout.LayoutParams(size.width, size.height);
        bgLayoutParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        offset = (int) (224.f * deviceWidth / 1080);
        bgLayoutParam.setMargins(0, offset, 0, 0);
        //顶部标题栏
        FrameLayout bkgLayout = new FrameLayout(ctx);
        bkgLayout.setBackground(background);
        container.addView(bkgLayout, bgLayoutParam);

        String title = "";
        log(" request success mNativeData.getTitle() : " + feedAd.getTitle());
        if (feedAd.getTitle() != null) {
            title = feedAd.getTitle();
            // Titles are cut to their first 6 characters, and a null title falls back to the fixed
            // text.
            title = title.length() > 6 ? title.substring(0, 6) : title;
        } else {
            title = "游戏使人快乐";
        }
        TextView adTitle = new TextView(ctx);
        adTitle.setSingleLine();
        adTitle.setEllipsize(TextUtils.TruncateAt.END);
        adTitle.setText(title);
        // setTextSize uses sp units, so text size follows the font scale and density rather than
        // the screen width the layout uses.
        adTitle.setTextSize(42);
        adTitle.setTextColor(Color.rgb(255, 255, 255));
        FrameLayout.LayoutParams adTitleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        adTitleParams.gravity = Gravity.CENTER;
        offset = (int) (40.f * deviceWidth / 1080);
        adTitleParams.setMargins(0, 0, 0, offset);
        bkgLayout.addView(adTitle, adTitleParams);

        imageResId = CtUrlHelper.getIdByName("drawable", "native_new3_adback");
        background = res.getDrawable(imageResId);
        size = new SizeHolder();
        orignWidth = 800;
        scaleX = (deviceWidth * orignWidth / 1080) / background.getIntrinsicWidth(); // 原始图片宽度 , 规定宽度

        size.width = (int) (background.getIntrinsicWidth() * scaleX);
        size.height = (int) (background.getIntrinsicHeight() * scaleX);
        // Panel width is saved for the description width because size is replaced below.
        int adBackWidth = size.width;
        bgLayoutParam = new FrameLayout.LayoutParams(size.width, size.height);
        bgLayoutParam.gravity = Gravity.CENTER_HORIZONTAL;
        offset = (int) (555.f * deviceWidth / 1080);
        bgLayoutParam.setMargins(0, offset, 0, 0);
        bkgLayout = new FrameLayout(ctx);
        bkgLayout.setBackground(background);
        container.addView(bkgLayout, bgLayoutParam);

        size = new SizeHolder();
        //是否为视频
        if (feedAd.getPatternType() == 5) {
            // Video gets 790 design pixels of width and a 16:9 height. On a 1080 screen that is
            // 790 by 790 * 9 / 16 = 444 after integer division.
            int videoWidth = (int) (790.f * deviceWidth / 1080);
            int videoHeight = videoWidth * 9 / 16;
            size.width = videoWidth;
            size.height = videoHeight;
            log("视频控件宽高 :" + size.width + "   " + size.height);
            View videoView = feedAd.getVideoView(ctx);
            FrameLayout.LayoutParams videoParam = new FrameLayout.LayoutParams(size.width, size.height);
            videoParam.gravity = Gravity.CENTER;
            bkgLayout.addView(videoView, videoParam);
        } else {
            float width = mImgBitmap.getWidth();
            float height = mImgBitmap.getHeight();
            // The bitmap is scaled uniformly to fit a 790 by 592 design box, using the smaller
            // factor. A 240 by 240 bitmap on a 1080 screen gets 790 / 240 ≈ 3.29 and 592 / 240 ≈
            // 2.47, so it becomes 592 by 592.
            float scaleX1 = (deviceWidth * 790 / 1080) / width;
            float scaleY1 = (deviceWidth * 592 / 1080) / height;
            float scale;
            if (scaleX1 < scaleY1) {
                scale = scaleX1;
            } else {
                scale = scaleY1;
            }
            size.width = (int) (width * scale);
            size.height = (int) (height * scale);
            FrameLayout.LayoutParams imgLayoutParam = new FrameLayout.LayoutParams(size.width, size.height);
            imgLayoutParam.gravity = Gravity.CENTER;
            ImageView image = new ImageView(ctx);
            image.setImageBitmap(mImgBitmap);
            bkgLayout.addView(image, imgLayoutParam);
        }

        //ad logo
        if (CtUrlHelper.getIdByName("drawable", "adlogo") != -1) {
            // The logo is added only when the name lookup does not return -1. It sits at the
            // panel's bottom-right with 16 design pixels of margin.
            imageResId = CtUrlHelper.getIdByName("drawable", "adlogo");
            background = res.getDrawable(imageResId);
            size = new SizeHolder();
            orignWidth = 80;
            scaleX = (deviceWidth * orignWidth / 1080) / background.getIntrinsicWidth(); // 原始图片宽度 , 规定宽度
            size.width = (int) (background.getIntrinsicWidth() * scaleX);
            size.height = (int) (background.getIntrinsicHeight() * scaleX);
            ImageView image = new ImageView(ctx);
            image.setImageDrawable(background);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            FrameLayout.LayoutParams imgLayoutParam = new FrameLayout.LayoutParams(size.width, size.height);
            imgLayoutParam.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            int valX = (int) (16.f * deviceWidth / 1080);
            int valY = (int) (16.f * deviceWidth / 1080);
            imgLayoutParam.setMargins(0, 0, valX, valY);
            bkgLayout.addView(image, imgLayoutParam);
        }

        log(" request success mNativeData.getDesc() : " + feedAd.getDescription());
        TextView adDescText = new TextView(ctx);
        String desc = "";
        if(feedAd != null){
            desc = feedAd.getDescription();
        }

        adDescText.setText(desc);
        adDescText.setTextSize(16);
        adDescText.setTextColor(Color.rgb(88, 36, 129));
        adDescText.setEllipsize(TextUtils.TruncateAt.END);
        // Description width is the panel width minus the container's top offset, for example 800 -
        // 30 = 770 on a 1080 screen. It is placed 1200 design pixels below the container top.
        FrameLayout.LayoutParams descParams = new FrameLayout.LayoutParams(adBackWidth - containerOffset, FrameLayout.LayoutParams.WRAP_CONTENT);
        descParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        offset = (int) (1200.f * deviceWidth / 1080);
        descParams.setMargins(0, offset, 0, 0);
        container.addView(adDescText, descParams);

        imageResId = CtUrlHelper.getIdByName("drawable", "native_new3_bottom");
        background = res.getDrawable(imageResId);
        size = new SizeHolder();
        orignWidth = 512;
        scaleX = (deviceWidth * orignWidth / 1080) / background.getIntrinsicWidth(); // 原始图片宽度 , 规定宽度
        size.width = (int) (background.getIntrinsicWidth() * scaleX);
        size.height = (int) (background.getIntrinsicHeight() * scaleX);
        bgLayoutParam = new FrameLayout.LayoutParams(size.width, size.height);
        bgLayoutParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        offset = (int) (89.f * deviceWidth / 1080);
        bgLayoutParam.setMargins(0, 0, 0, offset);
        action = new FrameLayout(ctx);
        // The button is not clickable itself, so its taps go to the container, which is registered
        // as the click view.
        action.setClickable(false);
        action.setBackground(background);
        container.addView(action, bgLayoutParam);

        String actionTxt = "";
        log(" request success mNativeData.getTitle() : " + feedAd.getCTAText());
        if (feedAd.getCTAText() != null) {
            actionTxt = feedAd.getCTAText();
            // Action text is cut to its first 4 characters, and a null text uses the fixed
            // fallback.
            actionTxt = actionTxt.length() > 4 ? actionTxt.substring(0, 4) : actionTxt;
        } else {
            actionTxt = "点击安装";
        }

        TextView adAction = new TextView(ctx);
        adAction.setSingleLine();
        adAction.setEllipsize(TextUtils.TruncateAt.END);
        adAction.setText(actionTxt);
        adAction.setTextSize(24);
        adAction.setTextColor(Color.rgb(255, 255, 255));
        FrameLayout.LayoutParams actionParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        actionParams.gravity = Gravity.CENTER;
        offset = (int) (4.f * deviceWidth / 1080);
        actionParams.setMargins(0, 0, 0, offset);
        action.addView(adAction, actionParams);

        //关闭按钮 点击区域大小由在线参数控制
        int clickSize = MessageUtils.parseInt(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_clicksize_three"), 0);
        imageResId = CtUrlHelper.getIdByName("drawable", "native_new3_close");
        background = res.getDrawable(imageResId);
        size = new SizeHolder();
        // Each step of the online value widens the button by 10 design pixels. The default 0 gives
        // 32 and a value of 2 gives 52, which are pixel widths on a 1080 screen; the height
        // follows the drawable's ratio.
        orignWidth = (clickSize * 10 + 32);
        scaleX = (deviceWidth * orignWidth / 1080) / background.getIntrinsicWidth(); // 原始图片宽度 , 规定宽度
        size.width = (int) (background.getIntrinsicWidth() * scaleX);
        size.height = (int) (background.getIntrinsicHeight() * scaleX);
        //定位
        FrameLayout.LayoutParams closeParam = new FrameLayout.LayoutParams(size.width, size.height);
        //关闭按钮位置 0：左上角；非0：随机左侧或右侧
        int oLocationOnline = MessageUtils.parseInt(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_location_three"), 0);
        if (oLocationOnline != 0) { //左右位置都有
            // nextInt(2) returns 0 or 1 with equal odds. A 0 keeps the top-left margins, and a 1
            // mirrors them on the right side.
            Random r = new Random();
            int d = r.nextInt(2);
            log(" initView  d : " + d);
            if (d == 0) {
                int closeBtnOffsetLeft = (int) (79.f * deviceWidth / 1080);
                int closeBtnOffsetTop = (int) (311.f * deviceWidth / 1080);
                closeParam.setMargins(closeBtnOffsetLeft, closeBtnOffsetTop, 0, 0);
            } else {
                closeParam.gravity = Gravity.RIGHT;
                int closeBtnOffsetTop = (int) (311.f * deviceWidth / 1080);
                int closeBtnOffsetRight = (int) (79.f * deviceWidth / 1080);
                closeParam.setMargins(0, closeBtnOffsetTop, closeBtnOffsetRight, 0);
            }
        } else { //默认左上角
            int closeBtnOffsetLeft = (int) (79.f * deviceWidth / 1080);
            int closeBtnOffsetTop = (int) (311.f * deviceWidth / 1080);
            closeParam.setMargins(closeBtnOffsetLeft, closeBtnOffsetTop, 0, 0);
        }
        closeImg = new ImageView(ctx);
        // CENTER_INSIDE never enlarges the icon beyond its own size, so a larger click size grows
        // the view without stretching the picture.
        closeImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        closeImg.setImageDrawable(background);

        closeImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Closing here does not go through the SDK, and the close button is left out of
                // the creative views below.
                closeAd();
            }
        });
        container.addView(closeImg, closeParam);
        // Hidden until the delay set in startShowAd elapses.
        closeImg.setVisibility(View.GONE);
        //注册点击事件
        List<View> creativeViewList = new ArrayList<>();//容器内的子 view
        List<View> clickViewList = new ArrayList<>(); //可点击view，容器本身
        // The whole container is the click view, so a tap anywhere on the card counts as an ad
        // click, except on the close button, whose own listener takes its taps.
        clickViewList.add(container);
        // This runs after every child has been added to container, so all of them but the close
        // button, which closes, are registered as creative views; children added later would be
        // left out.
        int childCount = container.getChildCount();
        for(int i =0 ; i < childCount; i ++){
            View child = container.getChildAt(i);
            log("subView:" + child);
            if (child != closeImg) {
                creativeViewList.add(child);
            }
        }

        FrameLayout.LayoutParams mmadParam = new FrameLayout.LayoutParams(0, 0);
        feedAd.registerView(ctx, container, container, creativeViewList, clickViewList, mmadParam, new MMFeedAd.FeedAdInteractionListener() {
            @Override
            public void onAdClicked(MMFeedAd feedAd) {
                log("onAdClicked");
                notifyClickAd();
                // A click both reports to the listener and closes the overlay at once.
                closeAd(); //点击后关闭
            }

            @Override
            public void onAdShown(MMFeedAd feedAd) {
                log("onAdShown");
                // The impression is reported when the SDK calls back, not when startShowAd
                // attaches the view.
                notifyShowAd();
            }

            @Override
            public void onAdError(MMFeedAd feedAd, MMAdError mmAdError) {

            }
        },null);
    }

    @Override
    /**
     * 请求超时，会最终回调到这里，各个平台请处理自己的逻辑
     */
    public void requestTimeOut() {
        // On timeout the inherited finish() is called. The load callbacks also check isTimeOut and
        // drop late results.
        finish();
    }

    @Override
    public void startShowAd() {
        // Shows the overlay only if initIntersView built the root and the activity is alive.
        // isloaded is checked again on the UI thread because a close may reset it in between.
        log( "startShowAd");
        final Activity activity = (Activity) ctx;
        if (null != ctx && !activity.isFinishing() && intersRootView != null) {
            //弹出广告需要在 UI 线程中
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isloaded) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        // A view can have only one parent, so any earlier attachment is removed
                        // before addContentView. Otherwise a repeated show would throw
                        // IllegalStateException.
                        ViewGroup viewGroup = (ViewGroup) intersRootView.getParent();
                        if (viewGroup != null) {
                            viewGroup.removeView(intersRootView);
                        }
                        activity.addContentView(intersRootView, params);
                        //是否延迟关闭显示
                        int closeTime = MessageUtils.parseInt(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_delaytime_three"), 0);
                        // The delay is the online value in seconds, multiplied by 1000 for
                        // milliseconds. With the default 0 the button appears as soon as the
                        // posted task runs, and the Handler is bound to this UI thread's looper.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                closeImg.setVisibility(View.VISIBLE);
                            }
                        }, closeTime * 1000);
                        //按钮动作
                        int animator = MessageUtils.parseInt(BaseActivityHelper.getOnlineConfigParams("inters_actionbtn_animator_three"), 0);
                        ObjectAnimator animatorY = null;
                        ObjectAnimator animatorX = null;
                        // When the online switch is non-zero, the action button pulses between
                        // full and half size. Each pass takes 2000 ms, REVERSE plays alternate
                        // passes backwards, and 200 repeats give 201 passes, about 402 seconds.
                        if (animator != 0) { //需要动作效果
                            animatorY = ObjectAnimator.ofFloat(action, "scaleY",
                                    new float[]{1, 0.5f, 1});
                            animatorX = ObjectAnimator.ofFloat(action, "scaleX",
                                    new float[]{1, 0.5f, 1});
                            animatorY.setDuration(2000);
                            animatorY.setRepeatCount(200);
                            animatorY.setRepeatMode(ObjectAnimator.REVERSE);
                            animatorY.start();
                            animatorX.setDuration(2000);
                            animatorX.setRepeatCount(200);
                            animatorX.setRepeatMode(ObjectAnimator.REVERSE);
                            animatorX.start();
                        }
                    }
                }
            });
        }
    }

    /**
     * Removes the overlay and releases the ad first, then tells the listener it closed. isloaded
     * ends false either way.
     */
    private void closeAd() {
        log("关闭视图");
        onFinishClearCache();
        notifyCloseAd();
        isloaded = false;
    }

    @Override
    public void onFinishClearCache() {
        log( "onFinishClearCache");
        // Runs only while the activity is alive. The teardown itself is posted to the UI thread,
        // where the views belong.
        if (null != ctx && !((Activity) ctx).isFinishing()) {
            isloaded = false;
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each resource is set to null after release, so a second call does
                        // nothing. Failures are only printed.
                        if (intersRootView != null) {
                            ViewGroup viewGroup = (ViewGroup) intersRootView.getParent();
                            if (viewGroup != null) {
                                viewGroup.removeView(intersRootView);
                            }
                            intersRootView = null;
                        }
						      if(feedAd != null){
                            feedAd.destroy();
                            feedAd = null;
                        }
                        if (mImageRequest != null) {
                            mImageRequest.cancel();
                            mImageRequest = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 设置一个辅助类 所有的图片尺寸存储器
     **/
    class SizeHolder {
        public int height;      //图片高度
        public int width;       //图片宽度
    }

    /**
     * Rebuilds the tag from the configured platform id before every message, then passes tag and
     * message to AdLogger.
     */
    private void log(String msg) {
        TAG = adPlatConfig.platId + "------Mimo Native Inters New3 ";
        AdLogger.LogDByDebug(TAG + msg);
    }
}
