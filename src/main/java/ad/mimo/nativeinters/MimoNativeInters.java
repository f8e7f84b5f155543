/*
 * Loads one native feed ad through the MMAdFeed SDK and turns it into a full-screen interstitial
 * overlay drawn over the host Activity. startRequestAd reads the app id and placement id,
 * initializes the SDK through MiMoSdkManager when needed, and then initAd starts the load on the
 * UI thread. feedAdListener either takes the ad's video view or downloads its main image through
 * Volley, and then initIntersView builds the layout and registers it for impression and click
 * tracking. startShowAd attaches the finished root view, reveals the close button after a delay
 * set in online config, and can pulse the action button. closeAd and onFinishClearCache detach the
 * view and release the ad and the pending image request; ctx is cast to Activity throughout, so it
 * must be one.
 */
package ad.mimo.nativeinters;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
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

public class MimoNativeInters extends InterAdBase{
    public static final int ADPLAT_ID = 782; //平台id

    /**
     * Starts from ADPLAT_ID, but log() rewrites this static field on every call from
     * adPlatConfig.platId, so all instances share whichever id wrote it last.
     */
    private static String TAG = ADPLAT_ID+"------Mimo Native Inters New1 ";

    /**
     * Created anew on each initAd run; feedAd keeps only the first ad of the latest load and is
     * destroyed and nulled by onFinishClearCache.
     */
    private MMAdFeed mmAdFeed;
    private MMFeedAd feedAd;

    /**
     * Read by isLoaded() and by startShowAd before attaching the view; reset by startRequestAd,
     * onFinishClearCache and closeAd.
     */
    private boolean isloaded = false;
    /**
     * Built by initIntersView, attached by startShowAd, and detached and dropped by
     * onFinishClearCache.
     */
    private RelativeLayout intersRootView = null;//插屏视图

    /**
     * Set only in startRequestAd; if it is still null, the image request built in the listener is
     * never queued.
     */
    private VolleySingleton singleton = null;

    /**
     * Kept so that cleanup can cancel a download still in flight; mImgBitmap is read only by the
     * image branch of initIntersView.
     */
    private ImageRequest mImageRequest;
    private Bitmap mImgBitmap;

    /**
     * Added hidden (GONE) and made visible by the delayed task in startShowAd.
     */
    private ImageView closeImg;

    /**
     * The bottom call-to-action frame, which is the target of the optional scale animation.
     */
    private FrameLayout action; //点击按钮

    public MimoNativeInters(Context context, AdConfig adConfig
            , AdPlatConfig platConfig, AdEventListener listener) {
        super(context, adConfig,platConfig, listener);
    }

    @Override
    public boolean isLoaded() {
        return isloaded;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // When the Activity is finishing, this returns before anything is reset, so isloaded and
        // the views keep their state.
        if (ctx == null || ((Activity)ctx).isFinishing()){
            return;
        }
        // The flag is cleared at once on the calling thread, while the view work is posted to the
        // UI thread because views may only be changed there.
        isloaded = false;
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any exception is only printed, so a failure part-way leaves the later fields
                // uncleared.
                try{
                    if(intersRootView!=null){
                        ViewGroup vg = (ViewGroup)(intersRootView.getParent());
                        if(vg!=null){
                            vg.removeView(intersRootView);
                        }
                        // Nulling each field after release makes a second call a no-op for that
                        // field.
                        intersRootView = null;
                    }
                    if(feedAd!=null){
                        feedAd.destroy();
                        feedAd = null;
                    }
                    if(mImageRequest!=null){
                        mImageRequest.cancel();
                        mImageRequest = null;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void requestTimeOut() {
        // The listeners below check isTimeOut, so callbacks that arrive after the timeout are
        // dropped without a success or failure report.
        finish();
    }

    @Override
    public boolean startRequestAd() {
        isloaded = false;
        // Expects "appid,pid"; for example "123,456" gives appid "123" and pid "456", and extra
        // entries are ignored. String.split drops trailing empty parts, so "123," has length 1 and
        // fails here, while ",456" passes here but fails the empty check below.
        String adIdVals[] = adPlatConfig.adIdVals.split(",");

        if(adIdVals.length < 2){
            return false;
        }

        String appid = adIdVals[0];
        String pid =  adIdVals[1];
        log("广告开始 appid : "+appid+" pid : "+pid);


        if(TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid)){
            return false;
        }

        if(ctx == null||((Activity)ctx).isFinishing()){
            return false;
        }

        // The Volley queue is bound to the application object instead of the Activity.
        singleton = VolleySingleton.getInstance(UserAppHelper.curApp());

        // If the SDK is not initialized yet, loading waits for the init callback, and an init
        // failure is reported as a request failure.
        if(!MiMoSdkManager.getInstance().isInitialized()){
            MiMoSdkManager.getInstance().initSdk(this.ctx, appid, new MiMoSdkManager.InitListener() {
                @Override
                public void onInitSucceed() {
                    initAd(pid);
                }
                @Override
                public void onInitFail() {
                    notifyRequestAdFail("ad init fail");
                }
            });
        }else{
            initAd(pid);
        }

        // True only means the request was started; the outcome arrives later through
        // notifyRequestAdSuccess or notifyRequestAdFail.
        return true;
    }

    // 创建广告
    private void initAd(String pid){
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    // The feed object is created and given onCreate before load is called on it.
                    mmAdFeed = new MMAdFeed(ctx,pid);
                    mmAdFeed.onCreate();

                    MMAdConfig adConfig = new MMAdConfig();

                    // Sizes hint 240x240 images in a 1080x1920 view, and adCount 1 matches the
                    // listener, which uses only the first ad.
                    adConfig.imageWidth = 240;
                    adConfig.imageHeight = 240;
                    adConfig.viewWidth = 1080;
                    adConfig.viewHeight = 1920;
                    adConfig.adCount = 1;

                    // Checked after mmAdFeed is created and before the cast in setFeedActivity;
                    // returning here sends no failure report.
                    if(ctx == null || ((Activity) ctx).isFinishing()){
                        return;
                    }
                    // 设置点击广告跳出的activity
                    adConfig.setFeedActivity((Activity) ctx);
                    // 调用拉取广告方法
                    mmAdFeed.load(adConfig, feedAdListener);

                }catch (Exception e){
                    // Any exception here, including one from the SDK calls, becomes a request
                    // failure whose message may be null.
                    String err_msg = e.getMessage();
                    log("请求广告失败 error :" + err_msg);
                    notifyRequestAdFail(err_msg);
                }
            }
        });
    }



    // -----------------------------     原生广告   ---------------------------------------
    // 使用回调通知广告拉取是否成功，以及对应的广告对象
    private MMAdFeed.FeedAdListener feedAdListener = new MMAdFeed.FeedAdListener() {

        @Override
        public void onFeedAdLoadError(MMAdError mmAdError) {
            // isTimeOut comes from the base class; once it is set, a late error is neither logged
            // nor reported.
            if (isTimeOut )
                return;
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            String error_msg = ("errorCode : " + mmAdError.errorCode + " errorMsg:" + mmAdError.errorMessage);
            log("onAdFailed ： " + error_msg);
            notifyRequestAdFail(error_msg);
        }

        @Override
        public void onFeedAdLoaded(List<MMFeedAd> ads) {
            /// 广告请求成功
            if (isTimeOut )
                return;
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            // An empty list, or a null first entry, counts as a failure even when later entries
            // exist.
            if (ads == null || ads.size() == 0 || ads.get(0) == null) {
                log(" ad is null request failed");
                notifyRequestAdFail(" request failed");
            } else {
                log(" 请求成功  refs.size() : " + ads.size());
                feedAd = ads.get(0);

                log("feedAd imgUrl: " + feedAd.getImageList());
                log("feedAd title: " + feedAd.getTitle());
                log("feedAd desc: " + feedAd.getDescription());
                log("feedAd type: " + feedAd.getPatternType());

                log("DspName: " + feedAd.getDspName());
                // Pattern type 5 takes the video branch, and getVideoView is called again inside
                // initIntersView to get the view it adds.
                if (feedAd.getPatternType() == 5) {//视频

                    View mediaView = feedAd.getVideoView(ctx);
                    if (mediaView != null) {
                        // Success is reported from inside initIntersView, and the flag is set once
                        // that call returns.
                        initIntersView();
                        isloaded = true;
                    } else {
                        log("视频请求失败");
                        notifyRequestAdFail("视频请求失败");
                    }
                } else {
                    // The first image URL wins when it is non-empty; otherwise the icon URL is
                    // used. For example, with no image list and an icon URL, the icon is
                    // downloaded, and with neither the request fails below.
                    String imgUrl = "";
                    String iconUrl = "";
                    if (feedAd.getIcon() != null) {
                        iconUrl = feedAd.getIcon().getUrl();
                    }
                    if (feedAd.getImageList() != null && feedAd.getImageList().size() != 0 && feedAd.getImageList().get(0) != null && !TextUtils.isEmpty(feedAd.getImageList().get(0).getUrl())) {
                        imgUrl = feedAd.getImageList().get(0).getUrl();
                    }else {
                        imgUrl = iconUrl;
                    }
                    log("imageUrl " + imgUrl);
                    log("iconUrl " + iconUrl);
                    if (TextUtils.isEmpty(imgUrl)) {
                        log("image list is empty");
                        notifyRequestAdFail(" request failed");
                    } else {
                        log("imgUrl:" + imgUrl);
                        //获取原生广告图片素材
                        // 请求
                        mImageRequest = new ImageRequest(imgUrl, new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap bitmap) {
                                // The download can finish after a timeout or after the Activity
                                // closes, and in either case the bitmap is dropped.
                                if (isTimeOut)
                                    return;
                                if (ctx == null || ((Activity) ctx).isFinishing()) {
                                    return;
                                }
                                log(" onResponse bitmap : " + bitmap);
                                if (bitmap != null) {
                                    // The flag is set before the view is built, which differs from
                                    // the video branch order.
                                    isloaded = true;
                                    mImgBitmap = bitmap;
                                    initIntersView();
                                } else {
                                    notifyRequestAdFail("请求图片错误");
                                }
                            }
                        }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565,
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    notifyRequestAdFail("请求图片失败");
                                }
                            });
                        if (singleton != null) {
                            singleton.addToRequestQueue(mImageRequest);
                        }
                    }
                }
            }
        }
    };





    /**
     * 初始化插屏样式
     */
    private void initIntersView() {
        // The image branch needs mImgBitmap and the video branch needs feedAd, and this guard
        // covers only the ad and the Activity.
        if (feedAd == null || ctx == null || ((Activity) ctx).isFinishing()) {
            notifyRequestAdFail("ad null");
            return;
        }
        log(" 请求成功");

        // Success is reported before any view exists, so the host must not show until startShowAd
        // finds intersRootView set.
        notifyRequestAdSuccess();

        intersRootView = new RelativeLayout(ctx);
        // Alpha 180 of 255 gives a dark backdrop about 70% opaque.
        intersRootView.setBackgroundColor(Color.argb(180, 30, 30, 30));
        //拦截触摸事件，不向下层传递
        intersRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        /**
         * 创建container
         */
        float w = BaseActivityHelper.getScreenWidth(ctx);
        int bg_id = CtUrlHelper.getIdByName("drawable", "native_new1_container");
        Drawable container_bg = ctx.getResources().getDrawable(bg_id);
        // w*1080/1080 reduces to w, so the container spans the full screen width and keeps the
        // drawable's aspect ratio; for example, with w=720 and a 540x700 drawable, scale is 1.333
        // and the size is 720x933.
        float scale = w * 1080 / 1080 / container_bg.getIntrinsicWidth();
        SizeHolder containerSize = new SizeHolder();
        containerSize.width = (int) (container_bg.getIntrinsicWidth() * scale);
        containerSize.height = (int) (container_bg.getIntrinsicHeight() * scale);
        RelativeLayout.LayoutParams containerParam = new RelativeLayout.LayoutParams(containerSize.width, containerSize.height);
        containerParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);//居中
        // 30 units, used as the container's bottom margin and subtracted from the description
        // width below.
        int adLogoSize =  (int) (w * 30 / 1080);
        containerParam.setMargins(0, 0, 0, adLogoSize);
        FrameLayout container = new FrameLayout(ctx);
        container.setBackground(container_bg);
        intersRootView.addView(container, containerParam);

        /**
         * 创建顶部图片
         */
        int top_bg_id = CtUrlHelper.getIdByName("drawable","native_new1_top");
        Drawable top_bg = ctx.getResources().getDrawable(top_bg_id);
        SizeHolder topSize = new SizeHolder();
        // The header image is 800 units wide and pinned top-center in the container.
        float topScale =  w * 800 / 1080  / top_bg.getIntrinsicWidth();
        topSize.width = (int) (top_bg.getIntrinsicWidth() * topScale);
        topSize.height = (int) (top_bg.getIntrinsicHeight() * topScale);
        FrameLayout.LayoutParams topParam = new FrameLayout.LayoutParams(topSize.width, topSize.height);
        topParam.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
        FrameLayout top = new FrameLayout(ctx);
        top.setBackground(top_bg);
        container.addView(top, topParam);

        /**
         * 头部标题
         */
        String title = "游戏使人快乐";
        log(" request success mNativeData.getTitle() : " + feedAd.getTitle());
        if (feedAd.getTitle() != null) {
            title = feedAd.getTitle();
            // Titles are clipped to 6 chars, so a 10-char title keeps its first 6; the END
            // ellipsis applies only if those still don't fit.
            if (title.length() > 6) {
                title = title.substring(0, 6);
            }
        }
        TextView title_tv = new TextView(ctx);
        title_tv.setSingleLine();
        title_tv.setEllipsize(TextUtils.TruncateAt.END);
        title_tv.setText(title);
        // setTextSize with one argument takes sp, so the text follows the user's font scale.
        title_tv.setTextSize(30);
        title_tv.setTextColor(Color.rgb(62, 0, 2));

        FrameLayout.LayoutParams title_tvParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        title_tvParam.gravity = Gravity.CENTER;
        // The 26-unit bottom margin shifts the centered title upward inside the header.
        title_tvParam.setMargins(0, 0, 0, (int) (w * 26 / 1080));
        top.addView(title_tv,title_tvParam);

        /**
         * 创建内容背景
         */
        int image_bg_id = CtUrlHelper.getIdByName("drawable","native_new1_adback" );
        Drawable image_bg = ctx.getResources().getDrawable(image_bg_id);
        SizeHolder imageSize = new SizeHolder();
        // The content frame is 642 units wide and starts 547 units below the container top, under
        // the header.
        float imageScale = w * 642 / 1080 / image_bg.getIntrinsicWidth();
        imageSize.width = (int) (image_bg.getIntrinsicWidth() * imageScale);
        imageSize.height = (int) (image_bg.getIntrinsicHeight() * imageScale);
        FrameLayout.LayoutParams imageParam = new FrameLayout.LayoutParams(imageSize.width, imageSize.height);
        imageParam.gravity = Gravity.CENTER_HORIZONTAL;
        imageParam.setMargins(0, (int) (w * 547 / 1080), 0, 0);
        FrameLayout image = new FrameLayout(ctx);
        image.setBackground(image_bg);
        container.addView(image,imageParam);

        /**
         * 创建视频或者图片
         */
        SizeHolder mediaSize = new SizeHolder();
        if (feedAd.getPatternType() == 5){//视频
            //视频控件宽高
            int width = (int) (w * ( 678 - 52) / 1080);
            int height = width * 9 / 16;//16:9
            mediaSize.width = width;
            mediaSize.height = height;

            log("视频控件宽高 :" + mediaSize.width + "   " + mediaSize.height);

            View mediaView  = feedAd.getVideoView(ctx);

            FrameLayout.LayoutParams mediaViewlayoutParams = new FrameLayout.LayoutParams(mediaSize.width, mediaSize.height);
            mediaViewlayoutParams.gravity = Gravity.CENTER;
            //add MediaView into self declaring container
            image.addView(mediaView,mediaViewlayoutParams);
        }else {

            // The bitmap is fitted inside a 626x444-unit area by the smaller of the two ratios.
            // For a 1280x720 bitmap at w=1080, scaleX=0.489 and scaleY=0.617, so 0.489 gives
            // 626x352.
            float bitmap_w = mImgBitmap.getWidth();
            float bitmap_h = mImgBitmap.getHeight();

            //图片区域宽高
            float media_container_w = w * (678 - 52) / 1080;
            float media_container_h = w * (500 - 56) / 1080;

            float scaleX = media_container_w / bitmap_w;
            float scaleY = media_container_h / bitmap_h;
            // Reuses the container scale variable, which is no longer needed at this point.
            scale = scaleX > scaleY ? scaleY : scaleX;
            mediaSize.width = (int) (bitmap_w * scale);
            mediaSize.height = (int) (bitmap_h * scale);
            FrameLayout.LayoutParams imageViewParam = new FrameLayout.LayoutParams(mediaSize.width, mediaSize.height);
            imageViewParam.gravity = Gravity.CENTER;
            ImageView image_iv = new ImageView(ctx);
            image_iv.setImageBitmap(mImgBitmap);
            image.addView(image_iv, imageViewParam);
        }
        /**
         * 创建adlogo
         */
        int adLogoId = CtUrlHelper.getIdByName("drawable","adlogo" );
        // A result of -1 skips the logo; otherwise it is 80 units wide, in the bottom-right corner
        // of the content frame with 16-unit margins.
        if(adLogoId!=-1){
            Drawable ad_label = ctx.getResources().getDrawable(CtUrlHelper.getIdByName("drawable","adlogo" ));
            SizeHolder adLogoSizeParam = new SizeHolder();
            float adLogoScale = w * 80 / 1080 / ad_label.getIntrinsicWidth();
            adLogoSizeParam.width = (int) (ad_label.getIntrinsicWidth() * adLogoScale);
            adLogoSizeParam.height = (int) (ad_label.getIntrinsicHeight() * adLogoScale);


            ImageView ad_label_imageview = new ImageView(ctx);
            ad_label_imageview.setImageDrawable(ad_label);//AD标识
            ad_label_imageview.setScaleType(ImageView.ScaleType.FIT_XY);
            FrameLayout.LayoutParams ad_label_paramter = new FrameLayout.LayoutParams(adLogoSizeParam.width, adLogoSizeParam.height);
            ad_label_paramter.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            int margin = (int) (w * 16 / 1080);
            ad_label_paramter.setMargins(0, 0, margin, margin);
            image.addView(ad_label_imageview, ad_label_paramter);
        }

        /**
         * 添加描述
         */
        log(" request success mNativeData.getDesc() : " + feedAd.getDescription());
        TextView desc = new TextView(ctx);
        desc.setText(feedAd!= null ? feedAd.getDescription(): "");
        desc.setTextSize(14);
        desc.setTextColor(Color.rgb(255, 233, 203));
        desc.setEllipsize(TextUtils.TruncateAt.END);

        // The width is the content frame width less adLogoSize, and the 1030-unit top margin
        // places the text below the content frame.
        FrameLayout.LayoutParams descParam = new FrameLayout.LayoutParams(imageSize.width - adLogoSize, FrameLayout.LayoutParams.WRAP_CONTENT);
        descParam.gravity = Gravity.CENTER_HORIZONTAL;
        descParam.setMargins(0, (int) (w * 1030 / 1080), 0, 0);
        container.addView(desc, descParam);

        /**
         * 创建底部前往
         */
        int go_bg_id = CtUrlHelper.getIdByName("drawable", "native_new1_bottom");
        Drawable go_bg = ctx.getResources().getDrawable(go_bg_id);
        SizeHolder goSize = new SizeHolder();
        // The button is 586 units wide and pinned bottom-center, and it is not clickable itself;
        // it reaches the ad's click handling as a container child in the list below.
        float goScale = w * 586 / 1080 / go_bg.getIntrinsicWidth();
        goSize.width = (int) (go_bg.getIntrinsicWidth() * goScale);
        goSize.height = (int) (go_bg.getIntrinsicHeight() * goScale);
        FrameLayout.LayoutParams goParam = new FrameLayout.LayoutParams(goSize.width, goSize.height);
        goParam.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
        action = new FrameLayout(ctx);
        action.setClickable(false);
        action.setBackground(go_bg);
        container.addView(action,goParam);

        /**
         * 添加前往标题和描述
         */
        String go_title = "点击安装";
        log(" request success mNativeData.getTitle() : " + feedAd.getCTAText());
        if (feedAd.getCTAText() != null) {
            go_title = feedAd.getCTAText();
            if (go_title.length() > 4) {
                go_title = go_title.substring(0, 4);
            }
        }

        TextView go_title_tv = new TextView(ctx);
        go_title_tv.setSingleLine();
        go_title_tv.setEllipsize(TextUtils.TruncateAt.END);
        go_title_tv.setText(go_title);
        go_title_tv.setTextSize(20);
        // Opaque ARGB color; the alpha byte is FF.
        go_title_tv.setTextColor(0xFF910B00);

        FrameLayout.LayoutParams go_title_tvParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        go_title_tvParam.gravity = Gravity.CENTER;
        go_title_tvParam.setMargins(0, 0, 0,(int) (w * 10 / 1080) );//add margin bottom
        action.addView(go_title_tv,go_title_tvParam);

        /**
         * 创建关闭按钮
         */
        int close_bg_id = CtUrlHelper.getIdByName("drawable", "native_new1_close");
        Drawable close_bg = ctx.getResources().getDrawable(close_bg_id);
        SizeHolder closeSize = new SizeHolder();
        // The close button is 96 units wide, and its margins below are also in design units.
        float closeScale = w * 96 / 1080 / close_bg.getIntrinsicWidth();
        closeSize.width = (int) (close_bg.getIntrinsicWidth() * closeScale);
        closeSize.height = (int) (close_bg.getIntrinsicHeight() * closeScale);
        FrameLayout.LayoutParams closeParam = new FrameLayout.LayoutParams(closeSize.width, closeSize.height);

        // A config value that MessageUtils.toInt turns into 0 keeps the button top-left; any other
        // value picks the side at random.
        boolean isRandomClose = MessageUtils.toInt(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_location_one"), 0) != 0;
        if (!isRandomClose) {
            closeParam.setMargins((int) (w * 150 / 1080), (int) (w * 210 / 1080), 0, 0);
        }else {
            Random rand = new Random();
            // nextInt(2) gives 0 or 1 with equal odds; 0 keeps 150 units from the left and 210
            // from the top, and 1 mirrors that from the right edge.
            int d = rand.nextInt(2);
            log(" initView  d : " + d);
            if (d == 0) {
                closeParam.setMargins((int) (w * 150 / 1080), (int) (w * 210 / 1080), 0, 0);
            }else {
                closeParam.gravity = Gravity.RIGHT;
                closeParam.setMargins(0, (int) (w * 210 / 1080), (int) (w * 150 / 1080), 0);
            }
        }
        closeImg = new ImageView(ctx);
        closeImg.setImageDrawable(close_bg);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        container.addView(closeImg, closeParam);
        // Hidden until the delay in startShowAd ends, so the overlay first shows with no close
        // control.
        closeImg.setVisibility(View.GONE);


        /**
         *
         * 点击事件
         */

        List<View> clickView = new ArrayList<>();
        List<View> creativeView = new ArrayList<>();
        creativeView.add(container);

        // Every direct child of the container is a click view but the close image, which closes.
        final int childCount = container.getChildCount();
        // At this point the children are the header, content frame, description, action button and
        // close image in the order added, so 5 children give 4 click views.
        for (int i = 0; i < childCount; i++) {
            View childView = container.getChildAt(i);
            if (childView != closeImg) {
                clickView.add(childView);
            }
        }

        FrameLayout.LayoutParams clickPosition = new FrameLayout.LayoutParams(0, 0);//隐藏点击热区

        //这里我们直接用containerView声明container为点击和创意区域，并设置clickPosition创建点击热区
        feedAd.registerView(ctx, container, container, clickView, creativeView,
                clickPosition,
                //注册feed广告交互监听
                new MMFeedAd.FeedAdInteractionListener() {
                    @Override
                    public void onAdError(MMFeedAd feedAds, MMAdError error) {
                    }

                    @Override
                    public void onAdShown(MMFeedAd feedAds) {
                        log("onAdShown");
                        // The impression is reported only when the SDK says the ad was shown, not
                        // when startShowAd attaches the view.
                        notifyShowAd();
                    }

                    @Override
                    public void onAdClicked(MMFeedAd feedAds) {
                        log("onAdClicked");
                        notifyClickAd();
                        // After the click is reported, the overlay is torn down at once, as it is
                        // with the close button.
                        closeAd();
                    }
                },
                //注册feed广告视频互动监听
                null);
    }


    /**
     * A mutable pixel width and height pair, used only to hold the sizes computed in
     * initIntersView.
     */
    class SizeHolder {
        public int width;
        public int height;
    }

    private void closeAd() {
        // Order: detach the view and destroy the ad, then tell the base class the ad closed. The
        // flag is reset again here because onFinishClearCache returns early if the Activity is
        // finishing.
        log("关闭视图");
        onFinishClearCache();
        notifyCloseAd();
        isloaded = false;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        final Activity activity =(Activity) ctx;
        // Nothing is shown until initIntersView has built the root view.
        if (activity == null || activity.isFinishing() || intersRootView == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isloaded){
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                    // A view that already has a parent makes addContentView throw
                    // IllegalStateException, so any old parent is removed first.
                    ViewGroup vg = (ViewGroup)(intersRootView.getParent());
                    if(vg!=null){
                        vg.removeView(intersRootView);
                    }

                    // addContentView layers the overlay above the Activity's content, filling it.
                    activity.addContentView(intersRootView, params);

                    //延时显示关闭按钮
                    String delayTime = BaseActivityHelper.getOnlineConfigParams("inters_closebtn_delaytime_one");
                    // The delay is in seconds, so "3" gives 3000 ms and 0 shows the button on the
                    // next loop pass. The Handler is made inside the UI runnable, so it posts to
                    // the main looper.
                    int second = MessageUtils.toInt(delayTime, 0);

                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            closeImg.setVisibility(View.VISIBLE);
                        }
                    }, second * 1000);

                    String anim = BaseActivityHelper.getOnlineConfigParams("inters_actionbtn_animator_one");
                    boolean isAnim = MessageUtils.toInt(anim, 0) != 0;//非0时显示按钮动画
                    if (isAnim) {
                        // Scales 1 to 0.5 to 1 over 2000 ms; with repeat count 200, each axis
                        // plays 201 times, about 402 s. Both axes use the same timing so they stay
                        // in step.
                        ObjectAnimator animatorY = ObjectAnimator.ofFloat(action, "scaleY", 1f,0.5f, 1f);
                        ObjectAnimator animatorX = ObjectAnimator.ofFloat(action, "scaleX", 1f,0.5f, 1f);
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

    /**
     * log日志
     * @param msg
     */
    private void log(String msg) {
        // Rewrites the shared static TAG on each call, so log lines carry the current config's
        // platform id.
        TAG = adPlatConfig.platId + "------Mimo Native Inters New1 ";
        AdLogger.LogDByDebug(TAG + msg);
    }

}
