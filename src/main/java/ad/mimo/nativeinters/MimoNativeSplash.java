/*
 * Loads one feed ad through MMAdFeed and shows it as a full-screen splash with an optional skip
 * countdown. startRequestAd splits the configured ids and starts MiMoSdkManager first when needed;
 * initAd then loads with feedAdListener. A loaded ad becomes ready either through its video view
 * or through a picture fetched with Volley. Readiness sets isloaded, reports success and calls
 * initSplash, which builds the views under rootView and registers them with the ad for click and
 * show callbacks. The load and image callbacks drop late results once isTimeOut is set or the
 * Activity is gone. timeNumber is shared with the countdown classes, whose zero reaches closeAd,
 * and onFinishClearCache tears views, ad and image request down on the UI thread.
 */
package ad.mimo.nativeinters;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.game.R;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;

import ad.mimo.config.AdPlatConfig;
import ad.mimo.config.SplashAdzConfig;
import ad.mimo.utils.AdLogger;
import ad.mimo.listener.AdListener;

public class MimoNativeSplash extends AdPlatformAdapter {
    public final static int ADPLAT_ID = 643;
    private MMAdFeed mmAdFeed;
    private MMFeedAd feedAd;
    /**
     * True only after a video view or a decoded picture is ready; startRequestAd and
     * onFinishClearCache reset it, and isLoaded reports it.
     */
    private boolean isloaded = false;
    private ImageRequest mImageRequest;
    private VolleySingleton singleton;
    /**
     * Seconds left on the skip countdown. showSkipButton shows the starting value, and
     * CountdownRunnable lowers it by one per tick, closing the splash at zero or below; starting
     * from 5, the fifth tick reaches 0.
     */
    int timeNumber = 5;
    /**
     * Decoded picture of an image ad. initSplash adds the video view when this is null.
     */
    private Bitmap mImgBitmap;
    private PictureSize picSize;

    /**
     * Pixel size of the centered picture slot, filled by getPictureParams.
     */
    class PictureSize {
        public int width;
        public int height;
    }

    public MimoNativeSplash(ViewGroup viewGroup, Context context, SplashAdzConfig adzConfig, AdPlatConfig adPlatConfig, AdListener adListener) {
        super(viewGroup, context, adzConfig, adPlatConfig, adListener);
    }

    /**
     * 广告加载回调
     */
    private MMAdFeed.FeedAdListener feedAdListener = new MMAdFeed.FeedAdListener() {
        // Both load callbacks drop a result that arrives once isTimeOut is set or after the
        // Activity has gone, so nothing at all is reported then.
        @Override
        public void onFeedAdLoadError(MMAdError mmAdError) {
            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            String errorMsg = "errorCode : " + mmAdError.errorCode + " errorMsg:" + mmAdError.errorMessage;
            log("onAdFailed ： " + errorMsg);
            notifyRequestAdFail(errorMsg);
        }

        @Override
        public void onFeedAdLoaded(List<MMFeedAd> refs) {
            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            // An empty list or a null first entry counts as a failed load; only the first entry is
            // used, matching adCount 1 in initAd.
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

            // Pattern type 5 takes the video path: the ad counts as loaded when it yields a video
            // view, with no picture download, while every other type needs a usable picture URL.
            if (feedAd.getPatternType() == 5) {
                if (feedAd.getVideoView(ctx) != null) {
                    log("视频请求成功");
                    isloaded = true;
                    // Success is reported before initSplash builds the views, and initSplash
                    // returns quietly when rootView is null, so success can be reported with
                    // nothing drawn.
                    notifyRequestAdSuccess();
                    initSplash();
                } else {
                    log("视频请求失败");
                    notifyRequestAdFail("视频请求失败");
                }
            } else {
                // The icon URL is the fallback, and the first list image wins when its URL is
                // non-empty. Example: icon A with list [B] gives B; icon A with an empty list
                // gives A; no icon and no usable image fails the request.
                String imageUrl = feedAd.getIcon() == null ? "" : feedAd.getIcon().getUrl();
                if (feedAd.getImageList() != null && feedAd.getImageList().size() != 0
                        && feedAd.getImageList().get(0) != null
                        && !TextUtils.isEmpty(feedAd.getImageList().get(0).getUrl())) {
                    imageUrl = feedAd.getImageList().get(0).getUrl();
                }
                log("imageUrl " + imageUrl);
                log("iconUrl " + (feedAd.getIcon() == null ? "" : feedAd.getIcon().getUrl()));

                if (TextUtils.isEmpty(imageUrl)) {
                    log("image list is empty");
                    notifyRequestAdFail(" request failed");
                    return;
                }

                log("imgUrl:" + imageUrl);
                // Max width and height of 0 make Volley decode the picture at its full size;
                // RGB_565 keeps two bytes per pixel. Only a non-null bitmap marks the ad loaded.
                mImageRequest = new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        if (isTimeOut) {
                            return;
                        }
                        if (ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }
                        log(" onResponse bitmap : " + bitmap);
                        if (bitmap != null) {
                            log("网络图片请求成功");
                            isloaded = true;

                            notifyRequestAdSuccess();
                            // Must be set before initSplash, which reads it for sizing, for the
                            // picture view and for choosing the video fallback.
                            mImgBitmap = bitmap;
                            initSplash();
                        } else {
                            notifyRequestAdFail("请求图片错误");
                        }
                    }
                }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (isTimeOut) {
                            return;
                        }
                        if (ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }
                        notifyRequestAdFail("请求图片失败");
                    }
                });

                // The request is queued only while singleton is held: startRequestAd sets it and
                // onFinishClearCache clears it, and without it no image callback follows and
                // nothing is reported.
                if (singleton != null) {
                    singleton.addToRequestQueue(mImageRequest);
                }
            }
        }
    };

    /**
     * Shared by the skip text and the larger holder around it, so a tap on either closes the
     * splash.
     */
    private View.OnClickListener closeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            log(" tv_skip onClick");
            closeAd();
        }
    };

    /**
     * Reached from the skip views, from the countdown at zero and from an ad click; notifyCloseAd
     * is called only while the Activity is alive.
     */
    final void closeAd() {
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            log(" 关闭广告");
            notifyCloseAd();
        }
    }

    /**
     * Icon of the package that UserAppHelper names; any exception is printed and gives null, which
     * initSplash treats as no icon.
     */
    public static Drawable getAppIcon(Context context) {
        Drawable localDrawable = null;
        try {
            PackageManager mPackageManager = context.getPackageManager();
            ApplicationInfo mApplicationnInfo = mPackageManager.getApplicationInfo(
                    UserAppHelper.getAppPkgName(context), 0);
            localDrawable = mApplicationnInfo.loadIcon(mPackageManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localDrawable;
    }

    private String getAppName(Context context) {
        ApplicationInfo applicationInfo;
        PackageManager packageManager = null;
        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(UserAppHelper.getAppPkgName(context), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * Finds a resource id by reflection. Each nested class of the package's R, named like
     * pkg.R$drawable, is split on '$' and the part after it is compared with className; then the
     * public static field name is read. Returns -1 when no class or field matches or anything
     * throws.
     */
    public static int getIdByName(Context ctx, String className, String name) {

        int id = -1;
        try {
            //获取本包名的R文件的所有类
            Class[] rs = Class.forName(ctx.getPackageName() + ".R").getClasses();

            Class r = null;

            for (int i = 0; i < rs.length; i++) {
                //获取R文件中指定的类（string，drawable等）
                if (rs[i].getName().split("\\$")[1].equals(className)) {
                    r = rs[i];
                    break;
                }
            }

            //getField这里是获取该类中的静态的属性，getInt获取该属性的int值
            if (r != null) {
                id = r.getField(name).getInt(r);
            }
        } catch (Exception e) {
            AdLogger.LogDByDebug(name + " is not exits");
        }
        return id;
    }

    /**
     * Scales the picture so that its longer side is 80% of the screen width, keeping the aspect
     * ratio. Example with a 1080 px screen: 1200 x 600 gives scale 0.72 and 864 x 432, while the
     * 1080 x 1920 video default gives scale 0.45 and 486 x 864.
     */
    private PictureSize getPictureParams(Context context, Bitmap bitmap) {
        int width = BaseActivityHelper.getScreenWidth(context);
        // A video ad has no bitmap: it is sized as the 1080 x 1920 view initAd asks for.
        float picw = bitmap != null ? bitmap.getWidth() : 1080;
        float pich = bitmap != null ? bitmap.getHeight() : 1920;
        float size = 0.80f;
        float iscale;
        iscale = size * width / picw;
        if (picw < pich)
            iscale = size * width / pich;
        PictureSize p = new PictureSize();
        p.width = (int) (iscale * picw);
        p.height = (int) (iscale * pich);
        return p;
    }

    /**
     * 广告初始化
     *
     * @param pid
     */
    private void initAd(String pid) {
        // mmAdFeed is created and onCreate runs before the Activity check; if the Activity is
        // gone, the method returns without loading and without reporting failure. Any exception
        // from construction or load is reported as a failed request with its message.
        try {
            mmAdFeed = new MMAdFeed(ctx, pid);
            mmAdFeed.onCreate();
            MMAdConfig mmAdConfig = new MMAdConfig();
            mmAdConfig.imageWidth = 240;//图片宽度，像素
            mmAdConfig.imageHeight = 240; //图片高度，像素
            mmAdConfig.viewWidth = 1080;//视频和模版的宽度，像素
            mmAdConfig.viewHeight = 1920;  //视频和模版的高度，像素
            mmAdConfig.adCount = 1;  //请求的广告列表的长度
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            mmAdConfig.setFeedActivity((Activity) ctx);
            mmAdFeed.load(mmAdConfig, feedAdListener);
        } catch (Exception e) {
            String msg = e.getMessage();
            log("请求广告失败 error :" + msg);
            notifyRequestAdFail(msg);
        }
    }

    /**
     * 请求成功绘制广告
     */
    private void initSplash() {

        // Builds the splash into rootView. contentlayout takes the top 87% of the display height,
        // and layReact is placed below it. The picture is mImgBitmap, or a video ad's own view when
        // there is none.
        if (feedAd == null) {
            return;
        }
        // A missing ad, a gone Activity or a null rootView ends the method before anything is
        // added.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        if (rootView == null) {
            return;
        }
        RelativeLayout contentlayout = new RelativeLayout(ctx);
        // The fixed ids here (999, then 1, 2, 666 and 888) serve only as anchors for the BELOW,
        // RIGHT_OF and ALIGN_LEFT rules inside this method.
        contentlayout.setId(999);

        RelativeLayout.LayoutParams adPalyersLp = null;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: a 2000 px tall display gives contentlayout 1740 px, leaving 260 px below it.
        float adPlayersH = dm.heightPixels * 0.87F;
        int pwidth = RelativeLayout.LayoutParams.MATCH_PARENT;
        int pheight = (int) (adPlayersH);
        adPalyersLp = new RelativeLayout.LayoutParams(pwidth, pheight);
        if (rootView != null) {
            rootView.addView(contentlayout, adPalyersLp);
        } else {
            return;
        }
        picSize = getPictureParams(ctx,mImgBitmap);

        ImageView wipeView = new ImageView(ctx);
        wipeView.setId(1);
        wipeView.setScaleType(ImageView.ScaleType.FIT_XY);
        // For a video ad the bitmap is null, so the ImageView stays empty but still holds the
        // sized slot, and the title below keeps its place.
        wipeView.setImageBitmap(mImgBitmap);

        DisplayMetrics dms = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(dms);

        // Integer division happens before the cast: both 2000 / 5 and 2004 / 5 give a 400 px top
        // margin, pushing the picture down a fifth of the display.
        float pwipeHH = (float) (dms.heightPixels / 5);
        RelativeLayout.LayoutParams wiperp = new RelativeLayout.LayoutParams(
                picSize.width, picSize.height);
        wiperp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        wiperp.setMargins(0, (int) (pwipeHH), 0, 0);
        contentlayout.addView(wipeView, wiperp);
        if (mImgBitmap == null) {
            // The video view gets a copy of wiperp, so it occupies the same centered slot, drawn
            // over the empty ImageView.
            contentlayout.addView(feedAd.getVideoView(ctx), new RelativeLayout.LayoutParams(wiperp));
        }


        //文案Title
        TextView title = new TextView(ctx);
        title.setId(2);
        title.setText(feedAd != null ? feedAd.getTitle() : "");
        title.setTextSize(24);
        title.setTextColor(Color.WHITE);

        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParam.addRule(RelativeLayout.BELOW, wipeView.getId());
        titleParam.setMargins(0, 30, 0, 20);
        contentlayout.addView(title, titleParam);

        //文案desc

        log(" request success mNativeData.getTitle() : " + feedAd.getTitle());
        AdLogger.LogDByDebug(" request success mNativeData.getDesc() : " + feedAd.getDescription());


        TextView contentView = new TextView(ctx);

        contentView.setText(feedAd != null ? feedAd.getDescription() : "");
        contentView.setTextSize(14);
        contentView.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams contentlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentlp.addRule(RelativeLayout.BELOW, title.getId());
        contentlayout.addView(contentView, contentlp);


        //背景
        int[] bg_red = new int[]{Color.rgb(251, 127, 127), Color.rgb(251, 87, 87),
                Color.rgb(249, 56, 56)};
        int[] bg_blue = new int[]{Color.rgb(68, 151, 243), Color.rgb(49, 124, 217),
                Color.rgb(35, 101, 195)};
        int[] bg_orange = new int[]{Color.rgb(255, 129, 9), Color.rgb(254, 116, 25),
                Color.rgb(253, 106, 36)};
        int[] bg_green = new int[]{Color.rgb(102, 205, 152),
                Color.rgb(78, 193, 139), Color.rgb(60, 185, 129)};

        // nextInt(4) gives 0 to 3: 0 keeps red, 1 picks blue, 2 orange and 3 green; the chosen
        // three colors become a top-to-bottom gradient behind the content.
        Random r = new Random();
        int d = r.nextInt(4);
        int[] currentColor = bg_red;
        switch (d) {
            case 1:
                currentColor = bg_blue;
                break;
            case 2:
                currentColor = bg_orange;
                break;
            case 3:
                currentColor = bg_green;
                break;
            default:
                break;
        }

        log(" d : " + d);

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                currentColor);
        contentlayout.setBackgroundDrawable(gradientDrawable);


        log(" 跳过按钮 : " + ((SplashAdzConfig) adzConfig).skipBtn);
        // Only a skipBtn of 1 adds the skip button and starts the countdown; with any other value
        // nothing in this class closes the splash on time.
        if (((SplashAdzConfig) adzConfig).skipBtn == 1) {
            showSkipButton(contentlayout);
        }


        // When the logo drawable is not found, the method returns here, before the lower panel is
        // built and before registerView, so no click or show callbacks get hooked up.
        int adlogoId = CtUrlHelper.getIdByName("drawable", "adlogo");
        if (adlogoId == -1) {
            return;
        }

        // 创建广告Logo ImageView
        ImageView imageAdView = new ImageView(ctx);
        imageAdView.setImageResource(adlogoId);

        // 创建定位广告用的layoutParam布局
        RelativeLayout.LayoutParams layoutParam1 = new RelativeLayout.LayoutParams(
                CommonUtil.dip2px(ctx, 45), CommonUtil.dip2px(ctx, 15));

        // The logo sits at the bottom-left of contentlayout, sized 45 x 15 dp.
        layoutParam1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParam1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        layoutParam1.setMargins(2, 0, 2, 0);

        imageAdView.setLayoutParams(layoutParam1);

        contentlayout.addView(imageAdView, layoutParam1);

        RelativeLayout layReact = new RelativeLayout(ctx);
        layReact.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams rl2p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rl2p.addRule(RelativeLayout.BELOW, contentlayout.getId());
        if (rootView != null) {
            rootView.addView(layReact, rl2p);
        } else {
            return;
        }

        RelativeLayout layTxt = new RelativeLayout(ctx);

        RelativeLayout.LayoutParams ply = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ply.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        layReact.addView(layTxt, ply);

        Drawable appIcon = getAppIcon(ctx);

        ImageView appico = new ImageView(ctx);
        appico.setId(666);
        if (appIcon != null) {
            appico.setImageDrawable(appIcon);
            RelativeLayout.LayoutParams parms1 = new RelativeLayout.LayoutParams(CommonUtil.dip2px(ctx, 50), CommonUtil.dip2px(ctx, 50));
            layTxt.addView(appico, parms1);
        }

        TextView name = new TextView(ctx);
        String appName = getAppName(ctx);
        name.setText(appName);
        name.setTextSize(24);
        name.setTextColor(Color.BLACK);
        name.setId(888);

        RelativeLayout.LayoutParams nameparms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The name sits right of the icon with a 30 px gap only when an icon was found; otherwise
        // it starts at the left edge of layTxt.
        if (appIcon != null) {
            nameparms.addRule(RelativeLayout.RIGHT_OF, appico.getId());
            nameparms.setMargins(30, 0, 0, 0);
        } else {
            nameparms.setMargins(0, 0, 0, 0);
        }
        layTxt.addView(name, nameparms);

        TextView dsc = new TextView(ctx);

        dsc.setTextSize(16);
        dsc.setText(getAppDesc());
        dsc.setTextColor(Color.rgb(41, 36, 33));

        RelativeLayout.LayoutParams parms3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        parms3.addRule(RelativeLayout.ALIGN_LEFT, name.getId());
        parms3.addRule(RelativeLayout.BELOW, name.getId());
        layTxt.addView(dsc, parms3);

        // Only contentlayout is registered as clickable; the white lower panel is not.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(contentlayout);

        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(0, 0);

        // A click reports through notifyClickAd and then closes the splash; onAdShown reports the
        // show, and a render error is only logged.
        feedAd.registerView(ctx, contentlayout, contentlayout, clickViews, null, fl, new MMFeedAd.FeedAdInteractionListener() {
            @Override
            public void onAdClicked(MMFeedAd mmFeedAd) {
                log("onAdClicked");
                notifyClickAd();
                closeAd();
            }

            @Override
            public void onAdShown(MMFeedAd mmFeedAd) {
                log("onAdShown");
                notifyShowAd();
            }

            @Override
            public void onAdError(MMFeedAd mmFeedAd, MMAdError mmAdError) {
                log(" onAdRenderFail 渲染失败");
            }
        }, null);
    }

    private String getAppDesc() {
        return "游戏创造快乐";
    }

    private void log(String msg) {
        // Every message carries the configured platform id as its prefix.
        String tag = adPlatConfig.platId + "------Mimo NativeSplash  ";
        AdLogger.LogDByDebug(tag + msg);
    }

    /**
     * 显示跳过按钮和倒计时
     *
     * @param splashAdLayout
     */
    private void showSkipButton(RelativeLayout splashAdLayout) {

        // Builds a tappable holder at the top-right of splashAdLayout around the skip drawable,
        // puts the countdown number at its left and the skip text at its right, then starts the
        // countdown Timer.
        final TextView tvtimer = new TextView(ctx);

        int textpadding =0;
        int textpadding2 = 0;
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(outMetrics);
        final float scale = outMetrics.density;
        // Density-scaled sizes: at density 3 the holder is 60 px wider and 120 px taller than the
        // drawable, with a 30 px top margin and a 60 px right margin.
        textpadding = (int) (20 * scale);
        textpadding2 = (int) (40 * scale);

        Drawable btnbg = ctx.getResources().getDrawable(R.drawable.ic_ad_skip);
        RelativeLayout rl = new RelativeLayout(ctx);
        rl.setBackgroundDrawable(btnbg);
        rl.setPadding(0, 0, 0, 0);
        int pic1width = btnbg.getIntrinsicWidth();
        int pic1height = btnbg.getIntrinsicHeight();

        RelativeLayout.LayoutParams rlparams = new RelativeLayout.LayoutParams(
                pic1width, pic1height);
        rlparams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        RelativeLayout rlhander = new RelativeLayout(ctx);

        rlhander.setOnClickListener(closeClick);

        RelativeLayout.LayoutParams rlparams2 = new RelativeLayout.LayoutParams(pic1width + textpadding, pic1height + textpadding2);
        rlparams2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        rlparams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        rlhander.addView(rl, rlparams);
        rlparams2.setMargins(0, (int) (10 * scale), textpadding, 0);
        if (splashAdLayout != null)
            splashAdLayout.addView(rlhander, rlparams2);

        RelativeLayout.LayoutParams txparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        txparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        txparams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // 15% of the drawable width, used as the number's left margin and the skip text's right
        // margin; a 100 px wide drawable gives 15 px.
        int leftMarging = (int) (pic1width * 0.15f);
        txparams.setMargins(leftMarging, 0, 0, 0);
        tvtimer.setText(Integer.toString(timeNumber));
        tvtimer.setTextSize(16);

        rl.addView(tvtimer, txparams);

        RelativeLayout.LayoutParams tvparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        tvparams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        tvparams.setMargins(0, 0, leftMarging, 0);

        final Timer timer = new Timer();
        // The first tick comes after 1 s, then one every 1 s on the Timer's own thread, and
        // CountdownTask hands each tick to the UI thread. Only the countdown classes cancel this
        // Timer.
        timer.schedule(new CountdownTask(this, timer, tvtimer), 1000, 1000);

        TextView tvSkip = new TextView(ctx);
        TextPaint tp = tvSkip.getPaint();
        tp.setFakeBoldText(true);

        tvSkip.setText("跳过");
        tvSkip.setTextSize(16);
        tvSkip.setTextColor(Color.WHITE);
        rl.addView(tvSkip, tvparams);
        tvSkip.setOnClickListener(closeClick);
    }

    @Override
    public boolean isLoaded() {
        return isloaded;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");

        // When the Activity is gone nothing is cleared, isloaded included.
        if (ctx == null || ((Activity) ctx).isFinishing())
            return;
        // isloaded drops at once; view removal and ad teardown are posted to the UI thread, where
        // view changes must run, and any exception there is only printed.
        isloaded = false;
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (rootView != null) {
                        rootView.removeAllViews();
                    }


                    if (feedAd != null) {
                        feedAd.destroy();
                        feedAd = null;
                    }

                    if (mImageRequest != null) {
                        mImageRequest.cancel();
                        mImageRequest = null;
                    }

                    // Dropping singleton keeps a late load callback from queuing a new image
                    // request.
                    if (singleton != null) {
                        singleton = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void requestTimeOut() {
        finish();
    }

    @Override
    public boolean startRequestAd() {
        isloaded = false;
        // adIdVals holds "appid,pid". Fewer than two parts returns false, and extra parts are
        // ignored, so "a,b,c" gives appid a and pid b. ",b" passes here but fails the empty check
        // below.
        String adIds[] = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 2)
            return false;

        String appid = adIds[0];
        String pid = adIds[1];

        log("广告开始 appid : " + appid + " pid : " + pid);

        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // Set before any load so that the image path can queue its request.
        singleton = VolleySingleton.getInstance(UserAppHelper.curApp());


        //判断是否初始化
        if (!MiMoSdkManager.getInstance().isInitialized()) {
            log("广告未初始化");

            MiMoSdkManager.getInstance().initSdk(ctx, appid, new MiMoSdkManager.InitListener() {
                @Override
                public void onInitFail() {
                    notifyRequestAdFail("广告未初始化");
                    log("onInitFail");
                }

                @Override
                public void onInitSucceed() {
                    log("onInitSucceed");

                    initAd(pid);
                }
            });

        } else {
            initAd(pid);
        }
        // true only means that a load was started or is waiting for SDK init; the outcome arrives
        // later through the notify calls.
        return true;
    }
}
