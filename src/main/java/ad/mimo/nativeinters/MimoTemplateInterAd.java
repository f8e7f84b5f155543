package ad.mimo.nativeinters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.MessageUtils;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

import java.util.List;
import java.util.Random;

import ad.mimo.config.AdConfig;
import ad.mimo.config.AdPlatConfig;
import ad.mimo.listener.AdEventListener;
import ad.mimo.utils.AdLogger;

/**
 * mimo插屏模版广告
 */
public class MimoTemplateInterAd extends InterAdBase {

    public static final int ADPLAT_ID = 696;

    private MMAdTemplate mmAdTemplate;
    private InterceptLayout tempContainer;

    private RelativeLayout interRootView;
    private MMTemplateAd templateAd;

    private boolean isLoad;
    private Button close;

    // 关闭按钮延迟显示的秒数，可由在线参数修改
    private int delay_show_closebutton = 2;
    //设置虚假关闭按钮
    private float show_sham_closebutton = 0f;

    public MimoTemplateInterAd(Context context, AdConfig adConfig, AdPlatConfig adPlatConfig,
                               AdEventListener adEventListener) {
        super(context, adConfig, adPlatConfig, adEventListener);
    }

    @Override
    public boolean startRequestAd() {
        isLoad = false;

        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 2) {
            return false;
        }
        final String appId = adIds[0];
        final String pid = adIds[1];
        log("广告开始 appid : " + appId + " pid : " + pid);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid)) {
            // !!!appid或pid不能为空
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            // !!!ctx参数不合法，请传入Activity
            return false;
        }

        if (!MiMoSdkManager.getInstance().isInitialized()) {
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

    /**
     * 初始化广告
     */
    private void initAd(final String posId) {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 创建模板广告渲染父容器
                    tempContainer = new InterceptLayout(ctx);


                    // 创建模板广告对象
                    mmAdTemplate = new MMAdTemplate(ctx, posId);
                    mmAdTemplate.onCreate();

                    MMAdConfig adConfig = new MMAdConfig();

                    adConfig.imageHeight = 1920;
                    adConfig.imageWidth = 1080;
                    adConfig.viewWidth = 1080;
                    adConfig.viewHeight = 1920;

                    // 设置对于模板广告的渲染位置。
                    adConfig.setTemplateContainer(tempContainer);

                    mmAdTemplate.load(adConfig, adListener);
                } catch (Exception e) {
                    String meg = e.getMessage();
                    log("请求广告失败 error :" + meg);
                    notifyRequestAdFail(meg);
                }
            }
        });
    }

    // 模板广告请求广告，监听对应的状态回调
    MMAdTemplate.TemplateAdListener adListener = new MMAdTemplate.TemplateAdListener() {
        @Override
        public void onTemplateAdLoadError(MMAdError error) {
            if (isTimeOut) {
                return;
            }

            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            String errorMsg = "errorCode : ";
            errorMsg += error.errorCode;
            errorMsg += " errorMsg:" + error.errorMessage;
            log("onAdFailed ： " + errorMsg);

            notifyRequestAdFail(errorMsg);
        }

        @Override
        public void onTemplateAdLoaded(List<MMTemplateAd> refs) {
            if (isTimeOut) {
                return;
            }

            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            if (refs == null || refs.size() == 0) {
                log(" ad is null request failed");
                notifyRequestAdFail(" request failed");
                return;
            }

            MMTemplateAd templateAd = refs.get(0);
            if (templateAd == null) {
                log(" ad is null request failed");
                notifyRequestAdFail(" request failed");
                return;
            }

            log(" 请求成功  refs.size() : " + refs.size());

            MimoTemplateInterAd.this.templateAd = templateAd;
            log("DspName: " + MimoTemplateInterAd.this.templateAd.getDspName());
            isLoad = true;
            notifyRequestAdSuccess();
            log("onTemplateAdLoaded");
        }
    };

    @Override
    public void startShowAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        if (tempContainer == null) {
            return;
        }

        if (templateAd == null) {
            return;
        }

        log("startShowAd");

        // 设置广告的监听
        templateAd.showAd(new MMTemplateAd.TemplateAdInteractionListener() {

            @Override
            public void onAdShow() {
                log("onAdShow");
                notifyShowAd();
            }

            @Override
            public void onAdClicked() {
                log("onAdClicked");
                notifyClickAd();

                if (tempContainer != null) {
                    // 拦截广告容器后续的触摸事件
                    tempContainer.setIntercept(true);
                }
                if (close != null) {
                    close.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            log("点击广告2秒后移除广告");

                            onFinishClearCache();
                            notifyCloseAd();
                        }
                    }, 2 * 1000);
                }
            }

            @Override
            public void onAdDismissed() {
                log("onAdDismissed");

                onFinishClearCache();
                // 记录插屏关闭时间
                MiMoSdkManager.getInstance().setCloseInterTime(System.currentTimeMillis());
                notifyCloseAd();
            }

            @Override
            public void onError(MMAdError error) {
                log("onError  " + error.errorCode + "  " + error.errorMessage);
            }

            @Override
            public void onAdLoaded() {
                log("onAdLoaded");
            }

            @Override
            public void onAdRenderFailed() {
                log("onAdRenderFailed");
                // Nothing shows: the dimmed overlay goes and the game hears the close.
                onFinishClearCache();
                notifyCloseAd();
            }
        });

        // 插屏实际是在Activity的根布局上添加了一个模版广告的父容器，然后再通过模版广告的父容器来渲染模版广告。
        interRootView = new RelativeLayout(ctx);
        interRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        interRootView.setBackgroundColor(Color.argb(160, 0, 0, 0));

        final Activity activity = (Activity) ctx;

        if (activity != null && !activity.isFinishing() && tempContainer != null) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    float w = BaseActivityHelper.getScreenWidth(ctx);
                    float h = BaseActivityHelper.getScreenHeight(ctx);

                    float size = w > h ? h - 5 : w - 5;

                    RelativeLayout.LayoutParams layoutparam1 = new RelativeLayout.LayoutParams((int) size, (int) size);
                    layoutparam1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    tempContainer.setId(100);
                    interRootView.addView(tempContainer, layoutparam1);

                    int delayTime = 2;
                    // 在线参数拿参数
                    String delay_show_closebutton_string = BaseActivityHelper.getOnlineConfigParams("delay_show_closebutton");
                    int iscompliance_value = MessageUtils.toInt(BaseActivityHelper.getOnlineConfigParams("is_compliance"), 0);
                    log("is_compliance：" + iscompliance_value);
                    delay_show_closebutton = MessageUtils.toInt(delay_show_closebutton_string, delayTime);
                    show_sham_closebutton = MessageUtils.toFloat(BaseActivityHelper.getOnlineConfigParams("show_sham_closebutton"), 0f);
                    if (iscompliance_value == 1) {
                        delay_show_closebutton = 0;
                        show_sham_closebutton = 0;
                    }
                    log("delay_show_closebutton: " + delay_show_closebutton + " show_sham_closebutton:" + show_sham_closebutton);

                    Drawable dr = ctx.getResources().getDrawable(CtUrlHelper.getIdByName("drawable", "ic_ad_close"));
                    close = new Button(ctx);
                    close.setBackgroundDrawable(dr);

                    close.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            log("自定义关闭按钮 onClick  ");
                            onFinishClearCache();
                            MiMoSdkManager.getInstance().setCloseInterTime(System.currentTimeMillis());
                            notifyCloseAd();
                        }
                    });
                    close.setVisibility(View.GONE);
                    if (show_sham_closebutton != 0) {
                        // 设置虚假关闭按钮
                        Random random = new Random();
                        float randomValue = random.nextFloat() * 10;
                        if (randomValue <= show_sham_closebutton) {
                            log("设置虚假关闭按钮");
                            // 设置点击事件为null，使之不能点击
                            close.setOnClickListener(null);
                            // 设置按钮不可点击
                            close.setClickable(false);
                        } else {
                            log("不设置虚假关闭按钮");
                        }
                    }
                    close.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (close != null) {
                                log("关闭按钮显示");
                                close.setVisibility(View.VISIBLE);
                            }
                        }
                    }, delay_show_closebutton * 1000);

                    int close_x_width = CommonUtil.dip2px(ctx, 20);
                    RelativeLayout.LayoutParams layoutparams2 = new RelativeLayout.LayoutParams(close_x_width, close_x_width);
                    layoutparams2.addRule(RelativeLayout.ALIGN_TOP, tempContainer.getId());
                    layoutparams2.addRule(RelativeLayout.ALIGN_LEFT, tempContainer.getId());
                    layoutparams2.setMargins(close_x_width / 2, close_x_width / 2, 0, 0);
                    interRootView.addView(close, layoutparams2);

                    ViewGroup viewParent = (ViewGroup) interRootView.getParent();
                    if (viewParent != null) {
                        viewParent.removeView(interRootView);
                    }

                    activity.addContentView(interRootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            });
        }
    }

    @Override
    public boolean isLoaded() {
        return templateAd != null && isLoad;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        isLoad = false;

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (interRootView != null) {
                        ViewGroup viewParent = (ViewGroup) interRootView.getParent();
                        if (viewParent != null) {
                            viewParent.removeView(interRootView);
                        }
                        interRootView = null;
                    }
                    if (templateAd != null) {
                        templateAd.destroy();
                        templateAd = null;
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

    private void log(String message) {
        AdLogger.LogDByDebug(adPlatConfig.platId + "------Mimo Template Native Inter " + message);
    }
}
