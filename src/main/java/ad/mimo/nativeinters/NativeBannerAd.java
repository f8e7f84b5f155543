package ad.mimo.nativeinters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.weltaria.common.utils.MessageUtils;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.tallara.common.statistic.StatisticHelper;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdImage;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import ad.mimo.listener.AdBannerCallback;
import ad.mimo.config.AdBannerConfig;
import ad.mimo.config.AdPlatConfig;
import ad.mimo.utils.AdLogger;

public class NativeBannerAd extends BannerAdPlatform{
    public final static int ADPLAT_ID = 643;
    private FrameLayout bannerContainer;
    private MMAdFeed mAdBanner;
    private MMFeedAd mBannerAd;//banner广告实例
    private RelativeLayout container;
    private boolean isShowAd = false;//是否展示广告，成功回调广告展示事件
    private boolean isClosed = false;
    //关闭按钮
    private Button closeBtn;
    // 全局 container 内容的尺寸
    private int bannerHeight = 55;
    boolean  focusShiftEnabled= false;
    private boolean clicked = false;//是否被点击

    public NativeBannerAd(ViewGroup rootViewLayout, Context ctx,
                          AdBannerConfig adBannerConfig,AdPlatConfig adPlatConfig, AdBannerCallback adBannerCallback)
    {
        super(rootViewLayout, ctx, adBannerConfig, adPlatConfig,adBannerCallback);
    }
    /** 添加关闭按钮的方法 */
    private void addCloseButton() {
        // 创建一个关闭按钮
        int id = CtUrlHelper.getIdByName("drawable","ic_ad_close");
        log(" mimoid_close"+id);
        if(id == -1){
            return;
        }
        Drawable drawable = ctx.getResources().getDrawable(id);
        closeBtn = new Button(ctx);
        //按钮图片
        closeBtn.setBackgroundDrawable(drawable);
        //按钮四周的填充
        closeBtn.setPadding(0, 0, 0, 0);
        // 添加一个点击事件监听器
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log("  closeBtn 关闭广告");
                onFinishClearCache();
                if (!isClosed) {
                    notifyCloseAd();
                    isClosed = true;
                }
                MiMoSdkManager.getInstance().markBannerClosed();
            }
        });
        closeBtn.setVisibility(View.GONE);

        if(show_sham_closebutton_banner != 0){
            float r = new Random().nextFloat() * 10;
            if (r <= show_sham_closebutton_banner) {
                log("设置虚假关闭按钮");
                //设置关闭按钮不响应点击事件
                closeBtn.setOnClickListener(null);
                closeBtn.setClickable(false);
            } else {
                log("不设置虚假关闭按钮");
            }
        }

        closeBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (closeBtn != null) {
                    log(" 关闭按钮显示");
                    closeBtn.setVisibility(View.VISIBLE);
                }
            }
        },delay_show_closebutton_banner *1000);

        int size = CommonUtil.dip2px(ctx, 20);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size,size);
        layoutParams.setMargins(0, 0, 0, 0);
        float show_left_closeButton_banner = MessageUtils.parseFloat(BaseActivityHelper.getOnlineConfigParams("show_left_closebutton_banner"), 0f);
        int is_compliance = MessageUtils.parseInt(BaseActivityHelper.getOnlineConfigParams("is_compliance"),0);
        if(is_compliance == 1){
            show_left_closeButton_banner = 0;
        }
        float isLeftShowClose = MessageUtils.toFloat(Math.random() * 10);
        log(" show_left_closeButton_banner: " + show_left_closeButton_banner + " isLeftShowClose:" + isLeftShowClose);

        if (isLeftShowClose != 0 && isLeftShowClose <= show_left_closeButton_banner) {
            layoutParams.gravity = Gravity.START;
        } else {
            layoutParams.gravity = Gravity.END;
        }

        closeBtn.setLayoutParams(layoutParams);
        if (bannerContainer != null) {
            // 将按钮添加到布局中
            bannerContainer.addView(closeBtn);
        }

    }
    private RelativeLayout.LayoutParams getPictureParams(Context context,Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        log(" image_width : "+width);
        log(" image_height : "+height);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float scale = dm.density;// 当前设备密度
        // 以banner展示高度为基点，按图片的尺寸比例进行调整
        scale = (bannerHeight * scale + 0.5f)/height;
        log(" scale : "+scale);
        // 这里可按照图片比例进行尺寸的修改，
        width = (int) (width*scale);
        height = (int) (height*scale);
        log(" image_width : "+width);
        log(" image_height : "+height);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        return layoutParams;
    }

    private void initAd(String pid) {
        try{
            mAdBanner = new MMAdFeed(ctx, pid);
            mAdBanner.onCreate();

            MMAdConfig adConfig = new MMAdConfig();
            adConfig.imageWidth = 240;
            adConfig.imageHeight = 240;
            adConfig.adCount = 1;
            int screenWithDp = CommonUtil.px2dip(UserAppHelper.curApp(), BaseActivityHelper.getScreenWidth(UserAppHelper.curApp()));
            log(" screenWithDp:" + screenWithDp);
            //宽最大设置为700
            adConfig.viewWidth = Math.min(screenWithDp,700);
            adConfig.viewHeight = 55;
            if (ctx != null && !((Activity) ctx).isFinishing()) {
                adConfig.setFeedActivity(((Activity) ctx));
                mAdBanner.load(adConfig, mMimoAdListener);
            }
        }catch (Exception e){
            notifyRequestAdFail(e.getMessage());
        }

    }

    /**
     * 用户加载广告的监听，成功和失败都会调用
     */
    private MMAdFeed.FeedAdListener mMimoAdListener = new MMAdFeed.FeedAdListener() {
        /**
         * 广告加载错误的回调
         * @param error
         */
        @Override
        public void onFeedAdLoadError(MMAdError error) {
            if(isTimeOut){
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) return;
            String errorMsg = "errorCode : " + error.errorCode + " errorMsg:" +error.errorMessage;
            log("onFeedAdLoadError ： "+errorMsg);
            notifyRequestAdFail(errorMsg);
        }

        /**
         * 广告加载成功的返回
         */
        @Override
        public void onFeedAdLoaded(List<MMFeedAd> adList) {
            log(" onBannerAdLoaded ");

            if(isTimeOut){
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) return;

            if(adList == null || adList.size() == 0){
                notifyRequestAdFail(" request failed");
                return;
            }

            mBannerAd = adList.get(0);
            if (mBannerAd == null) {
                log(" mBannerAd 为空");
                notifyRequestAdFail(" request failed mBannerAd 为空");
            } else {
                log("mBannerAd.getDspName() "+ mBannerAd.getDspName());
                String url = "";
                if((mBannerAd.getImageList() != null && mBannerAd.getImageList().size() > 0 && mBannerAd.getImageList().get(0) != null && !TextUtils.isEmpty(mBannerAd.getImageList().get(0).getUrl()))){
                     url = mBannerAd.getImageList().get(0).getUrl();
                } else if( mBannerAd.getIcon() != null && !TextUtils.isEmpty(mBannerAd.getIcon().getUrl())){
                    url = mBannerAd.getIcon().getUrl();
                }
                if(!TextUtils.isEmpty(url)){
                    log(" 开始请求网络图片");
                    ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            if(isTimeOut){
                                return;
                            }
                            if (ctx == null || ((Activity) ctx).isFinishing()) return;
                            //返回图片结果，图片数据为资源值
                            if(bitmap != null){
                                initBannerView(bitmap, mBannerAd);
                            } else {
                                log(" 网络图片请求失败");
                                notifyRequestAdFail(" request failed");
                            }
                        }
                    }, 0,
                            0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if(isTimeOut){
                                return;
                            }
                            if (ctx == null || ((Activity) ctx).isFinishing()) return;
                            log(" 网络图片请求失败");
                            notifyRequestAdFail(" 网络图片请求失败");
                        }
                    });

                    if(singleton != null){
                        singleton.addToRequestQueue(imageRequest);
                    }
                } else {
                    log(" 网络图片url为空");
                    notifyRequestAdFail(" 网络图片url为空");
                }
            }
        }
    };

    private VolleySingleton singleton;

    private int delay_show_closebutton_banner = 2;
    private float show_sham_closebutton_banner = 0;
    private float focus_shift_banner = 0;
    /**初始化Banner视图并展示
     * @param bitmap 图片
     * @param feedAd 广告数据
     * */
    private void initBannerView(Bitmap bitmap, MMFeedAd feedAd) {
        if (feedAd == null || ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        notifyRequestAdSuccess();

        if(rootView == null){
            return;
        }
        rootView.setPadding(0, 0, 0, 0);
        int is_compliance = MessageUtils.parseInt(BaseActivityHelper.getOnlineConfigParams("is_compliance"),0);
        log("is_compliance："+is_compliance);
        focus_shift_banner = MessageUtils.parseFloat(BaseActivityHelper.getOnlineConfigParams("focus_shift_banner"), 0f);
        int focus_shift_limit = MessageUtils.parseInt(BaseActivityHelper.getOnlineConfigParams("focus_shift_limit"), 0);
        // 合规模式下关闭焦点转移
        if(is_compliance == 1){
            focus_shift_banner = 0;
            focus_shift_limit = 0;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Calendar calendar = Calendar.getInstance();
        String time = sdf.format(calendar.getTime());
        String key1 = time + "focusLimit";
        //判断焦点转移次数
        int focus_shift_count = SharedPreferencesUtil.getInstance().getInt(key1, 0);
        log("focus_shift_banner："+focus_shift_banner+" focus_shift_limit:"+ focus_shift_limit + " 当前焦点转移次数：" + focus_shift_count);
        if(focus_shift_banner != 0){
            float r = new Random().nextFloat() *10;
            if (r <= focus_shift_banner) {
                log("设置焦点转移");
                focusShiftEnabled = true;
            } else {
                log("不设置焦点转移");
                focusShiftEnabled = false;
            }
        }

        if(focus_shift_count >= focus_shift_limit ){
            log("本日焦点转移已超出 出现上限，禁止该功能");
            focusShiftEnabled = false;
        }

        delay_show_closebutton_banner = MessageUtils.parseInt(BaseActivityHelper.getOnlineConfigParams("delay_show_closebutton_banner"),0);
        show_sham_closebutton_banner= MessageUtils.parseFloat(BaseActivityHelper.getOnlineConfigParams("show_sham_closebutton_banner"), 0f);
        if(is_compliance == 1){
            delay_show_closebutton_banner = 0;
            show_sham_closebutton_banner = 0;
        }
        log("delay_show_closebutton_banner: " +  delay_show_closebutton_banner + " show_sham_closebutton_banner:" + show_sham_closebutton_banner);

        //若虚假关闭按钮与焦点转移同时出现，则优先以支持虚假关闭按钮
        if(show_sham_closebutton_banner != 0 && focus_shift_banner != 0){
            log("虚假关闭按钮与焦点转移不同时存在,前者优先");
            focusShiftEnabled = false;
        }

        //banner高度控制
        float sizeScale = 1f;
        // 合规模式或非大横幅游戏时使用默认缩放
        if(is_compliance != 1 && isCurrentGameHeight()){
            sizeScale = MessageUtils.parseFloat(BaseActivityHelper.getOnlineConfigParams("banner_scale_size"), 1f);
            if(sizeScale < 1f || sizeScale > 3f){
                //超出范围使用默认值
                sizeScale = 1f;
            }
        }

        log("banner_scale_size : "+sizeScale);
        // 缩放1对应64dp，每增加1增加80dp
        bannerHeight = (int)(64 + 80 * (sizeScale - 1));
        int pixel = CommonUtil.dip2px(ctx, bannerHeight);//banner高度
        RelativeLayout mAdInnerLayout = new RelativeLayout(ctx);
        mAdInnerLayout.setBackgroundColor(Color.WHITE);

        //图标
        ImageView iv_img = new ImageView(ctx);
        iv_img.setId(1);
        iv_img.setScaleType(ImageView.ScaleType.FIT_XY);
        mAdInnerLayout.addView(iv_img);
        if(bitmap != null){
            RelativeLayout.LayoutParams adPictureParams = getPictureParams(ctx,bitmap);
            adPictureParams.setMargins(12,0,0,0);
            iv_img.setImageBitmap(bitmap);
            iv_img.setLayoutParams(adPictureParams);
        }

        // 加载广告的行为文案
        String action = feedAd.getCTAText();

        // 操作（CTA） 设计背景框
        GradientDrawable actionDrawable = new GradientDrawable();
        actionDrawable.setColor(Color.BLACK);
        actionDrawable.setCornerRadius(10f);

        TextView tvAction =  new TextView(ctx);
        tvAction.setTextColor(Color.WHITE);
        tvAction.setId(12);
        tvAction.setBackground(actionDrawable);
        tvAction.setGravity(Gravity.CENTER);
        tvAction.setText(TextUtils.isEmpty(action)?"立即查看":action);
        log("native banner action: " + action);
        tvAction.setSingleLine();
        //在文字右侧显示省略号
        tvAction.setEllipsize(TextUtils.TruncateAt.END);
        tvAction.setTextSize(12);

        //本次banner添加整体基于 RelativeLayout布局，方便设置使用 RelativeLayout.LayoutParams
        RelativeLayout.LayoutParams   params = new RelativeLayout.LayoutParams(CommonUtil.dip2px(ctx, 80f), pixel/2);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params.setMargins(0,0,10,0);
        mAdInnerLayout.addView(tvAction,params);

        String title = "",des="";

        if (feedAd != null) {
            title = feedAd.getTitle();
            des = feedAd.getDescription();
            log("标题 "+title+" 描述 "+des);
        }

        if (TextUtils.isEmpty(title) == false) {
            //标题
            TextView tv_title = new TextView(ctx);
            tv_title.setText(title);
            tv_title.setTextSize(15);
            tv_title.setSingleLine();
            tv_title.setEllipsize(TextUtils.TruncateAt.END);
            tv_title.setTextColor(Color.BLACK);
            //加粗
            tv_title.getPaint().setFakeBoldText(true);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, CommonUtil.dip2px(ctx, 25f));
            params1.addRule(RelativeLayout.RIGHT_OF, iv_img.getId());
            params1.addRule(RelativeLayout.LEFT_OF,tvAction.getId());
            params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            tv_title.setLayoutParams(params1);
            params1.setMargins(12,0,0,0);
            tv_title.setGravity(Gravity.CENTER_VERTICAL);
            mAdInnerLayout.addView(tv_title);
        }

        if (TextUtils.isEmpty(des) == false) {
            //描述
            TextView  tv_desc = new TextView(ctx);
            tv_desc.setText(des);
            tv_desc.setTextSize(10);
            tv_desc.setTextColor(Color.BLACK);
            tv_desc.setSingleLine();
            tv_desc.setEllipsize(TextUtils.TruncateAt.END);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, CommonUtil.dip2px(ctx, 25f));
            params2.addRule(RelativeLayout.RIGHT_OF, iv_img.getId());
            params2.addRule(RelativeLayout.LEFT_OF,tvAction.getId());
            params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            params2.setMargins(12,0,0,0);
            tv_desc.setLayoutParams(params2);
            tv_desc.setGravity(Gravity.CENTER_VERTICAL);
            mAdInnerLayout.addView(tv_desc);
        }
        log("操作按钮文案:"+feedAd.getCTAText());

        //小米的广告标识
        int resId = CtUrlHelper.getIdByName("drawable","adlogo");
        if(resId == -1){
            log("小米广告logo文件不存在");
            return;
        }

        ImageView mAdLogoImage = new ImageView(ctx);
        mAdLogoImage.setImageResource(resId);
        //logo 的宽高可调节
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(CommonUtil.dip2px(ctx, 45f), CommonUtil.dip2px(ctx, 12f));
        // 将图片添加到底部右侧
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        mAdLogoImage.setLayoutParams(logoParams);
        mAdInnerLayout.addView(mAdLogoImage, logoParams);

        //最终设置的容器
        bannerContainer = new FrameLayout(ctx);
        FrameLayout.LayoutParams  containerLP = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,pixel);
        bannerContainer.addView(mAdInnerLayout,containerLP);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        //跟随rootView的顶部或底部对齐方式
        if(rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams){
            RelativeLayout.LayoutParams rootParams =  (RelativeLayout.LayoutParams)rootView.getLayoutParams();
            if(rootParams != null && rootParams.getRules() != null && rootParams.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] == RelativeLayout.TRUE){
                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            }else{
                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            }
        }

        container = new RelativeLayout(ctx);
        RelativeLayout holder = new RelativeLayout(ctx);
        container.addView(holder, new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT , FrameLayout.LayoutParams.MATCH_PARENT));

        holder.addView(bannerContainer, layoutParams1);
        if(rootView == null){
            return;
        }
        rootView.removeAllViews();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootView.addView(container, lp);
        List<View> mButtonList = new ArrayList<>();
        mButtonList.add(bannerContainer);
        if(focusShiftEnabled){
            mButtonList.add(holder);
        }
        FrameLayout.LayoutParams infoViewParams = new FrameLayout.LayoutParams(0,0);

        MMFeedAd.FeedAdInteractionListener interactionListener = new MMFeedAd.FeedAdInteractionListener() {
            @Override
            public void onAdClicked(MMFeedAd ad) {
                if(isTimeOut){
                    return;
                }
                if (ctx == null || ((Activity) ctx).isFinishing()) return;
                log(" onAdClicked 点击广告"+" clicked:" + clicked);
                if (!clicked) {
                    clicked = true;
                    notifyClickAd();
                    // 点击2秒后主动移除广告
                    if(closeBtn != null){
                        closeBtn.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                log("点击广告2秒后移除广告");
                                onFinishClearCache();
                                if (!isClosed) {
                                    notifyCloseAd();
                                    isClosed = true;
                                }
                                MiMoSdkManager.getInstance().markBannerClosed();
                            }
                        }, 2000);
                    }
                    if(focusShiftEnabled){
                        SharedPreferencesUtil.getInstance().setInt(key1, focus_shift_count + 1);
                        log("焦点转移出现次数加一，当前次数" + (focus_shift_count + 1));
                    }
                }
            }

            // 开发者可以获取广告展示错误信息
            @Override
            public void onAdError(MMFeedAd ad, MMAdError error) {
                String errMsg = error != null ? error.errorCode+" " + error.errorMessage : "";
                log(" onAdError "+errMsg);
                if(!isClosed){
                    notifyCloseAd();
                    isClosed = true;
                }
            }

            /** 广告展示回调 **/
            @Override
            public void onAdShown(MMFeedAd ad) {
                if(isTimeOut){
                    return;
                }
                if (ctx == null || ((Activity) ctx).isFinishing()) return;

                log(" onAdShow 展示广告");
                clicked = false;
                if(!isShowAd){
                    notifyShowAd();
                    isShowAd = true;
                }
            }
        };

        if(focusShiftEnabled){
            mBannerAd.registerView(ctx,container,holder,mButtonList, null, infoViewParams, interactionListener,null);
        }else{
            mBannerAd.registerView(ctx,bannerContainer,bannerContainer,mButtonList, null, infoViewParams, interactionListener,null);
        }

        //去掉rootView容器上的marginTop
        if(rootView != null){
            ViewGroup.LayoutParams rootParams = rootView.getLayoutParams();
            if(rootParams instanceof RelativeLayout.LayoutParams){
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) rootParams;
                if(params1.topMargin != 0){
                    params1.topMargin = 0;
                    rootView.setLayoutParams(params1);
                }
            }
        }

        addCloseButton();
    }


    /**
     * 返回当前游戏是否使用大横幅
     * */
    private boolean isCurrentGameHeight(){
        String gamesName = BaseActivityHelper.getOnlineConfigParams(ctx, "big_banner_games_name");
        if(TextUtils.isEmpty(gamesName)){
            return true;
        }
        String gameName = StatisticHelper.getInstance().getGameName();
        if(TextUtils.isEmpty(gameName)){
            return false;
        }

        String[] names = gamesName.split(",");
        for (String name:names) {
            if(gameName.equals(name)){
                return true;
            }
        }
        return false;
    }
    private void log(String str) {
        String tag = adPlatConfig.platId + "------Mimo NativeBanner ";
        AdLogger.LogDByDebug(tag + str);
    }
    @Override
    public void onFinishClearCache() {
        if (ctx == null) return;
        clicked = false;
        isShowAd = false;
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    log("onFinishClearCache container : " + container);
                    if (mBannerAd != null) {
                        mBannerAd.destroy();
                        mBannerAd = null;
                    }
                    if (container != null) {
                        container.setVisibility(View.GONE);
                    }
                    if (rootView != null) {
                        rootView.removeView(container);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    log("onFinishClearCache  e :" + e.getMessage());
                }
            }
        });
    }
    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        finish();
    }

    @Override
    public boolean startRequestAd() {

        hideCloseBtn();
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < 2) return false;
        isShowAd = false;
        isClosed = false;
        clicked = false;
        //焦点转移默认关闭
        focusShiftEnabled = false;
        final String appId = adIdVals[0];
        final String pid = adIdVals[1];
        log("广告开始 appid : "+appId + " pid : " + pid);
        //appid 或 pid 为空时不加载广告
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid)) return false;
        if (ctx == null || ((Activity) ctx).isFinishing()) return false;
        //关闭时间
        MiMoSdkManager.getInstance().setBanCloseTime(getBannerCloseTime());
        if (!MiMoSdkManager.getInstance().isBannerReshowDue()) {
            log("关闭广告时间没有超过 横幅关闭恢复时间，不展示广告");
            return false;
        }

        singleton = VolleySingleton.getInstance(UserAppHelper.curApp());
        //没有初始化，则初始化sdk，再加载广告
        if (!MiMoSdkManager.getInstance().isInitialized()) {
            log("sdk未初始化");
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
        } else {
            initAd(pid);
        }
        return true;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {

    }

}
