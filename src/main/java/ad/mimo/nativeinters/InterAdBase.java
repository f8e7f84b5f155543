/*
 * Base for interstitial adapters that drives one load, show and close cycle through the shared
 * mState field. handle re-rolls the online close-button flags and calls startloadInter, which
 * checks the stop flag, the request interval and the count limit, arms a timeout, and asks the
 * subclass to request through startRequestAd. The subclass answers through notifyRequestAdSuccess
 * or notifyRequestAdFail, whose delayed handlers race the timeout; only the first to find
 * STATE_REQUEST takes effect. A success allows one show report, and notifyCloseAd reports the
 * display time and returns to STATE_START. All timing runs on one Handler that stopLoad can clear.
 */
package ad.mimo.nativeinters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.MessageUtils;
import com.weltaria.common.utils.SharedPreferencesUtil;

import ad.mimo.config.AdConfig;
import ad.mimo.config.AdPlatConfig;
import ad.mimo.utils.AdCountLimiter;
import ad.mimo.utils.AdLogger;
import ad.mimo.utils.CloseButtonHelper;
import ad.mimo.utils.CloseButtonManager;
import ad.mimo.utils.FullScreenAdManager;
import ad.mimo.utils.RunInterManager;
import ad.mimo.listener.AdEventListener;

public abstract class InterAdBase extends AdPlatformBase {
    /**
     * 插屏展示时间（秒）
     */
    private long intersShowTime = 0;
    /**
     * Guards notifyCloseAd so that a close is handled once per display; addFullScreenView clears
     * it.
     */
    protected boolean isInterClose;

    /**
     * Epoch milliseconds of the last started request, 0 before the first. It feeds both the
     * request interval and the 500 ms minimum callback delay.
     */
    private long mFirstRequestTime;
    /**
     * A single preferences key for every instance, so a failure recorded by one adapter is visible
     * to all. It stores epoch seconds.
     */
    private static final String KEY_FAILED_LOAD_TIME = "key_failed_load_inter_time";

    /**
     * Set by a successful load and cleared by the first show report, so each load yields at most
     * one reported show.
     */
    private boolean canReportShow = false;//是否可以上报展示

    /**
     * Minimum seconds between requests; 0 turns the interval check off.
     */
    protected double mReqInter = 0.0;
    private Handler mHandler;
    /**
     * Set only by stopLoad and never reset here, so a stopped adapter fails every later load.
     */
    private boolean mStopLoad = false;

    //在线配置参数
    protected boolean isShowLeftCloseBtn = false; // 左侧关闭按钮
    protected boolean isShowShamBtn = false; // 预览前弹出关闭按钮

    protected int delay_show_closeButton = 0;// 关闭按钮延迟显示时间

    protected AdEventListener coreListener;

    public InterAdBase(Context context, AdConfig adzConfig,
                       AdPlatConfig adPlatConfig, AdEventListener core) {
        this.ctx = context;
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
        this.coreListener = core;
        mHandler = new Handler();
        mStopLoad = false;

        // getDelayReqTime is called from this constructor, so an override runs before the
        // subclass's own fields are initialised. A non-zero result takes precedence over the
        // platform's reqInter.
        if(getDelayReqTime() != 0L){
            mReqInter = getDelayReqTime();
        }else{
            if(adPlatConfig.reqInter > 0){
                mReqInter = adPlatConfig.reqInter;
            }
        }
    }

    public void reSetConfig(AdConfig adzConfig, AdPlatConfig adPlatConfig) {
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
    }

    @Override
    public void finish() {
        onFinishClearCache();
        coreListener = null;
    }

    // 子类实现
    public abstract void onFinishClearCache();

    // 构造广告相关信息

    public int getAdGroupId() {
        return adPlatConfig.groupId;
    }

    public int getAdPlatId() {
        return adPlatConfig.platId;
    }

    public int getAdPriority() {
        return adPlatConfig.priority;
    }

    public double getAdPriorityPercent() {
        // Priority dominates, and the platform id adds a tiny tie-breaker. For example, priority
        // 2, percent 30 and platId 640 give 100 * 32 + 0.00064 = 3200.00064.
        return 100.0 * (adPlatConfig.priority + adPlatConfig.percent) + adPlatConfig.platId / 1000000.0;
    }

    public double getAdPercent() {
        return adPlatConfig.percent;
    }

    public Double getShowNumPercent() {
        AdLogger.LogDByDebug("adPlatConfig.percent : " + adPlatConfig.percent);
        double showNum = AdCountLimiter.getInstance().getNumCount(adzConfig.adzId + "_" + adPlatConfig.platId + "_2");
        // The division is done in double, so a percent of 0 yields Infinity, or NaN when the count
        // is also 0, instead of throwing.
        return (showNum / adPlatConfig.percent);
    }

    // 拉取在线配置并开始加载
    public boolean handle(int adNum) {
        // Online flags are re-rolled on every call. True when the request was started.
        getOnlineConfig();
        this.startloadInter();
        return mState == STATE_REQUEST;
    }

    // 开始加载广告
    public void startloadInter() {
        mState = STATE_START;

        if (mStopLoad) {
            mState = STATE_FAIL;
            return;
        }

        // mReqInter is in seconds. With 1.5 the interval is 1500 ms; a request started 800 ms ago
        // leaves 700 ms, so this call fails at once rather than waiting.
        if (this.mReqInter > 0 && getFirstRequestDelayTime((long) (this.mReqInter * 1000)) > 0) {
            mState = STATE_FAIL;
            return;
        }

        // 判断是否可请求
        if (!canRequstAd()) {
            mState = STATE_FAIL;
            return;
        }

        // Recorded before the request so that the interval and the 500 ms callback floor both
        // measure from this point.
        mFirstRequestTime = System.currentTimeMillis();

        mState = STATE_REQUEST;

        // Armed before startRequestAd so that the else branch and a later result can cancel it.
        mHandler.postDelayed(TimeDownRunnable, getReqOutTime());
        if (startRequestAd()) {
            if (isCacheRequest()) {
                reportRequestAd();
            }
            // Type 0 counts started requests.
            setNumCount(0);
        }else{
            mHandler.removeCallbacks(TimeDownRunnable);
            mState = STATE_FAIL;
        }
    }

    // 子类实现
    // 返回 true 可以向三方发起请求
    // 返回 false 不可以向三方发起请求
    public abstract boolean startRequestAd();

    @Override
    public void onShowDelay() {

    }

    // 子类实现
    public abstract void startShowAd();

    // 子类实现，返回广告是否已缓存
    public abstract boolean isLoaded();

    // 请求超时处理
    private Runnable TimeDownRunnable = new Runnable() {
        public void run() {
            AdLogger.LogDByDebug("TimeDownRunnable run inter : " + adPlatConfig.platId);
            // A success or failure already delivered has moved the state away from STATE_REQUEST,
            // so a late timeout does nothing.
            if (mState != STATE_REQUEST) {
                AdLogger.LogD(getClass().getSimpleName()
                        + "inter notifyRequestAdFail 已触发过回调，不重复接收");
                return;
            }
            mState = STATE_FAIL;

            // Unlike delayFail, a timeout neither informs the core listener nor records a failure
            // time.
            reportTimeOutFail();
        }
    };

    // 判断请求次数是否可用
    private boolean canRequstAd() {
        return AdCountLimiter.getInstance().canReqMaxNum(adPlatConfig, 1);
    }

    /**
     * intervalMs is in milliseconds. Example: last request at T with a 30 s interval returns
     * T+30000-now until that moment passes, then 0.
     */
    protected long getFirstRequestDelayTime(final long intervalMs) {
        //当首次请求的时候，就是0
        long lastTime = mFirstRequestTime;
        // The base returns false, so here the interval always runs from the last request start.
        if (isFailedReload()) {
            lastTime = getLastFailedTime();
        }
        long currentTime = System.currentTimeMillis();
        // With no recorded time there is nothing to wait for.
        if (lastTime == 0) {//首次请求
            return 0;
        }
        long time = lastTime + intervalMs;
        if (time < currentTime) {
            return 0;
        } else {
            AdLogger.LogDByDebug("getFirstRequestDelayTime 间隔请求 ");
            return time - currentTime;
        }
    }

    public boolean isLoadFaile() {
        return mState == STATE_FAIL;
    }

    public void notifyRequestAdFail(final String error) {
        long delay = 0;
        long elapsed = System.currentTimeMillis()
                - mFirstRequestTime;
        // For example, a failure 120 ms after the request is delivered 500 ms later, at about 620
        // ms; one after 800 ms is delivered immediately.
        if (elapsed < 500) {
            delay = 500;
        } else {
            delay = 0;
        }
        final Runnable runnable = new Runnable() {
            public void run() {
                delayFail(error);

            }
        };
        // Posting even with zero delay defers delivery to the handler, after the caller returns.
        mHandler.postDelayed(runnable, delay);
    }

    //延时
    private void delayFail(String error) {
        // The timeout or an earlier result has already settled this request.
        if (mState != STATE_REQUEST) {
            AdLogger.LogD(getClass().getSimpleName()
                    + "inter notifyRequestAdFail 已触发过回调，不重复接收");
            return;
        }
        mState = STATE_FAIL;
        mHandler.removeCallbacks(TimeDownRunnable);
        AdLogger.LogD(getClass().getSimpleName() + " notifyRequestAdFail:" + error);
        reportRequestAdFail(error);
        if (this.coreListener != null) {
            this.coreListener.onReceiveAdFailed(this, error);
        }

        // Persists the failure second under the shared key and leaves the state at STATE_FAIL.
        setLoadFail("fail");

    }


    public boolean isFailedReload() {
        return false;
    }

    /**
     * 获取最近一次失败的时间（毫秒）
     */
    private long getLastFailedTime() {
        int failedTime = SharedPreferencesUtil.getInstance().getInt(KEY_FAILED_LOAD_TIME, 0);
        AdLogger.LogDByDebug("getLastFailedTime failedTime : " + failedTime);
        // Multiplying by 1000L makes the product long; int seconds times 1000 would overflow.
        return failedTime * 1000L;
    }

    /**
     * 记录加载失败的时间
     */
    private void setLoadFail(String error) {
        AdLogger.LogDByDebug("setLoadFail  adapter: " + this);
        //保存失败的时间
        long curTime = System.currentTimeMillis() / 1000;
        // The value is kept in seconds because the preference is an int.
        SharedPreferencesUtil.getInstance().setInt(KEY_FAILED_LOAD_TIME, (int) curTime);

        mState = STATE_FAIL;
    }

    public void notifyRequestAdSuccess() {
        long delay = 0;
        long elapsed = System.currentTimeMillis()
                - mFirstRequestTime;
        if (elapsed < 500) {
            delay = 500;
        } else {
            delay = 0;
        }
        final Runnable runnable = new Runnable() {
            public void run() {
                delaySuccess();

            }
        };
        mHandler.postDelayed(runnable, delay);
    }

    private void delaySuccess() {
        // 如果已经触发过回调，不重复接收
        if (mState != STATE_REQUEST) {
            AdLogger.LogD(getClass().getSimpleName()
                    + "inter notifyRequestAdSuccess 已触发过回调，不重复接收");
            return;
        }
        mState = STATE_SUCCESS;

        // Cancels the timeout so that it cannot overwrite the success.
        mHandler.removeCallbacks(TimeDownRunnable);
        AdLogger.LogD(getClass().getSimpleName() + " notifyRequestAdSuccess");
        if (this.coreListener != null) {
            this.coreListener.onReceiveAdSuccess(this);
        }
        if (isCacheRequest()) {
            reportRequestAdScucess();
        }
        //允许上报展示
        canReportShow = true;
        // Type 1 counts successful loads.
        setNumCount(1);
    }

    public void notifyShowAdError(int error, String msg) {
        reportShowAdError(error, msg);
    }

    public void notifyShowAd() {
        notifyShowAd(null);
    }

    public void notifyShowAd(String param) {
        AdLogger.LogD(getClass().getSimpleName() + " notifyShowAd");

        // Counted before the canReportShow check, so every show is counted, even ones not
        // reported.
        setNumCount(2);
        if (!canReportShow) {
            return;
        }
        canReportShow = false;
        // Start time in seconds, later used by notifyCloseAd to measure the display length.
        intersShowTime = System.currentTimeMillis() / 1000;
        reportShowAd(param);

        if (this.coreListener != null) {
            this.coreListener.onShowAd(this);
        }

        // In ad test mode, a close button is added that closes the running interstitial and then
        // reports the close.
        if (AdLogger.isOpenAdsTest && !AdLogger.autoCallbackClose(ctx)) { //开启测试
            CloseButtonManager.getInstance().showCloseButton(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CloseButtonHelper.getInstance().hiddenCloseButton();
                    AdLogger.LogD("AdsCloseButtonUtil onClick");
                    RunInterManager.getInstance().closeRunInter(UserAppHelper.getInstance().getMainAct(), new RunInterManager.CloseCallback() {
                                @Override
                                public void onAdsClose() {
                                    notifyCloseAd();
                                }
                            });

                }
            });
        }
    }

    public void notifyCloseAd() {
        // A second close signal for the same display, whether from touch, callback or test button,
        // is ignored.
        if (isInterClose) {
            return;
        }
        isInterClose = true;

        FullScreenAdManager.getInstance(ctx).removeFullScreenView();

        AdLogger.LogD(getClass().getSimpleName() + "homeinters: " + ((AdConfig)adzConfig).homeinters);

        // The display length is in seconds: shown at second 1000 and closed at 1007 gives 7. It is
        // reported only after a reported show, and the start is then zeroed so that it is reported
        // once.
        int closeTime = (int)(System.currentTimeMillis() / 1000 - intersShowTime);
        AdLogger.LogD(getClass().getSimpleName() + " closeTime : " + closeTime);
        AdLogger.LogD(getClass().getSimpleName() + " intersShowTime : " + intersShowTime);
        if (intersShowTime != 0 && closeTime >= 0) {
            intersShowTime = 0;
            reportIntersClose(closeTime);
        }

        // STATE_START lets the next handle begin a new request.
        mState = STATE_START;

        AdLogger.LogD(getClass().getSimpleName() + " notifyCloseAd");
        if (this.coreListener != null) {
            this.coreListener.onCloseAd(this);
        }

    }

    public void notifyClickAd() {
        AdLogger.LogD(getClass().getSimpleName() + " notifyClickAd");
        reportClickAd();
        if (this.coreListener != null) {
            this.coreListener.onClickAd(this);
        }
        // Type 3 counts clicks.
        setNumCount(3);
    }



    public double getCountDown() {
        double countDown = ((AdConfig)adzConfig).countDown;
        // Only negative values fall back to 5 seconds; 0 is returned as 0.
        if (countDown < 0) {
            countDown = 5.0;
        }
        return countDown;
    }

    private void getOnlineConfig() {

        float leftRate = MessageUtils.parseFloat(BaseActivityHelper.getOnlineConfigParams("show_left_closebutton"), 0);//左侧出现关闭按钮概率   0-10
        float leftRandom = MessageUtils.toFloat(Math.random() * 10);

        AdLogger.LogD(" show_left_closeButton: " + leftRate + " isLeftShowClose:" + leftRandom);
        // The draw lies in [0, 10). It must be non-zero and at most the rate, so a rate of 3 gives
        // roughly a 30% chance and a rate of 0 never passes.
        if (leftRandom != 0 && leftRandom <= leftRate) {
            isShowLeftCloseBtn = true;
        } else {
            isShowLeftCloseBtn = false;
        }

        float shamRate = MessageUtils.parseFloat(BaseActivityHelper.getOnlineConfigParams("show_sham_closebutton"), 0);//前置弹出关闭按钮概率   0-10
        float shamRandom = MessageUtils.toFloat(Math.random() * 10);
        AdLogger.LogD(" show_sham_closeButton: " + shamRate + " isPreShowClose:" + shamRandom);

        // Here a rate of 0 is excluded directly, and a draw of exactly 0 may pass when the rate is
        // positive.
        if (shamRate != 0 && shamRandom <= shamRate) {
            isShowShamBtn = true;
        } else {
            isShowShamBtn = false;
        }


        delay_show_closeButton = MessageUtils.parseInt(BaseActivityHelper.getOnlineConfigParams("delay_show_closebutton"), 0);//关闭按钮延迟显示时长
        AdLogger.LogD(" delay_show_closeButton: " + delay_show_closeButton);

    }

    /**
     * 添加全屏关闭视图
     */
    public void addFullScreenView() {
        // Re-arms the close guard for the new display before the full-screen view can call
        // notifyCloseAd.
        isInterClose = false;
        FullScreenAdManager.getInstance(ctx).addFullScreenView(new FullScreenAdManager.FullScreenCloseListener() {
            @Override
            public void onTouchCloseAd() {
                notifyCloseAd();
            }
        });

    }


    private void setNumCount(int type) {
        // Types are 0 for request, 1 for load success, 2 for show and 3 for click. Platform-level
        // counts need a real timesLimit, except shows, which are always counted because
        // getShowNumPercent reads the _2 key.
        if (adPlatConfig.timesLimit != null && !TextUtils.equals(adPlatConfig.timesLimit, "0,0,0,0")) {
            AdCountLimiter.getInstance().setNumCount(adzConfig.adzId + "_" + adPlatConfig.platId + "_" + type);
        } else if (type == 2) {
            AdCountLimiter.getInstance().setNumCount(adzConfig.adzId + "_" + adPlatConfig.platId + "_" + type);
        }
        if (adzConfig.timesLimit != null && !TextUtils.equals(adzConfig.timesLimit, "0,0,0,0")) {
            AdCountLimiter.getInstance().setNumCount("1_" + adzConfig.adzId + "_all_" + type);
        }
        // For platform 521 this key is incremented on each call, whatever the type.
        if (adPlatConfig.platId == 521) {
            AdCountLimiter.getInstance().setNumCount("1_521_show");
        }
    }

    public void stopLoad() {
        mStopLoad = true;
        // Drops the pending timeout and any queued success or failure delivery, so the state stays
        // where it was.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    public boolean reLoadByConfigChang() {
        return false;
    }

    /**
     * Seconds; a non-zero value replaces reqInter as the request interval.
     */
    public long getDelayReqTime(){
        return 0L;
    }

}
