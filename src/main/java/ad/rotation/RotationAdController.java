/*
 * Runs a serial ad request rotation and shows ads from a cache of loaded adapters. RequestTask
 * takes one platform config at a time from a copy of the slot's config list, lowest priority value
 * first and weighted at random among ties. It builds the adapter through the subclass factory and
 * waits for that adapter's ReqCallBack; a failure runs the task again for the next config, and a
 * success in time caches the adapter and shows an ad. show takes from cachedAdapters (ordered by
 * priority percent), or starts a new rotation through startRequestAd when the cache is empty.
 * showingAdapter blocks automatic showing until onAdClosed clears it, and requestingAdapters holds
 * adapters past their skip timeout so that no new rotation starts while they are pending.
 */
package ad.rotation;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.weltaria.common.UserApp;
import com.weltaria.common.utils.ActivityLifecycleCallbackUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import ad.mimo.nativeinters.AdPlatformBase;
import ad.mimo.config.AdPlatConfig;
import ad.mimo.utils.AdCountLimiter;
import ad.mimo.utils.AdLogger;

/**
 * 轮转控制器
 */
public abstract class RotationAdController extends AdControllerBase {
    /**
     * Prefixed, together with AdType, to every message written through log.
     */
    protected String TAG = "DAURealTimeController";

    /**
     * Pairs the adapter class resolved for a platform id with the config it was picked from; the
     * request listener reads platId and timesLimit from this config for the counters.
     */
    class AdapterHolder {
        Class<?> adapterClass;
        AdPlatConfig adPlatConfig;

        public AdapterHolder(Class<?> adapterClass, AdPlatConfig adPlatConfig) {
            this.adapterClass = adapterClass;
            this.adPlatConfig = adPlatConfig;
        }

        public AdPlatConfig getAdPlatConfig() {
            return adPlatConfig;
        }

        public Class<?> getAdapterClass() {
            return adapterClass;
        }

        public void setAdPlatConfig(AdPlatConfig adPlatConfig) {
            this.adPlatConfig = adPlatConfig;
        }

        public void setAdapterClass(Class<?> adapterClass) {
            this.adapterClass = adapterClass;
        }
    }

    // 加载成功待展示的adapter
    TreeMap<Double, AdPlatformBase> cachedAdapters = new TreeMap<Double, AdPlatformBase>();
    /**
     * Keyed by platform id. It holds adapters that reported ReqCallBackTimeOut and have not yet
     * reported ReqCallBack; while it is non-empty, startRequestAd only waits and starts no new
     * rotation.
     */
    ConcurrentHashMap<Integer, AdPlatformBase> requestingAdapters = new ConcurrentHashMap<>();

    /**
     * Single-thread executor, replaced on every startRequestAd; the old one is stopped with
     * shutdownNow.
     */
    ScheduledExecutorService scheduler;
    /**
     * The current rotation; failure callbacks compare themselves against it so a replaced rotation
     * does not drive the new one.
     */
    RequestTask requestTask;

    /**
     * Subclass factory that turns the resolved class and config into a requestable adapter.
     */
    protected abstract AdPlatformBase newDAUAdsdapter(Class<?> adpClass, AdPlatConfig adPlatConfig);
    /**
     * Called from run when the rotation runs out of configs or time, and from startRequestAd when
     * there are no adapters.
     */
    protected abstract void notifyReceiveAdFailed(String error);

    @Override
    public void init(Context context) {
        super.init(context);
    }

    /**
     * 展示的adapter
     */
    AdPlatformBase showingAdapter;


    /**
     * State of one rotation pass. Each run call consumes at least one config from
     * remainingConfigs; a request failure runs it again on the scheduler until a success, a
     * timeout or an empty list ends the pass.
     */
    class RequestTask implements Runnable {
        /**
         * A synchronized copy, so removing picked configs never touches
         * config.adPlatDistribConfigs itself.
         */
        List<AdPlatConfig> remainingConfigs;
        ShowListener showListener;
        /**
         * Per-adapter timeout in milliseconds, used unless the adapter asks for a longer one.
         */
        int skipOutTime;
        int reqOutTime;   // 总超时
        /**
         * Counts adapters actually built in this pass; startTime is only taken while it is still
         * zero.
         */
        int queryCount = 0;
        private int reqCount; //请求次数
        /**
         * -1 until the first run; the total timeout is measured from here.
         */
        long startTime = -1; // 记录开始请求时间
        /**
         * Raised by each 3-second wait in startRequestAd and reset by each run; a value above 8
         * makes startRequestAd drop pending requests.
         */
        int changeCount = 0;

        public RequestTask() {
            setDefault();
        }

        /**
         * Moves the timeout origin to the moment of a wait, so a pass that resumes after waiting
         * gets a fresh total timeout.
         */
        private void changeStartTime(long chageTime) {
            startTime = chageTime;
            changeCount += 1;
        }

        private int getChangeTime() {
            return changeCount;
        }

        /**
         * Converts the config's seconds to milliseconds, truncating. Either cap sets both values:
         * reqOutTime 2.5 with skipOutTime 0.8 stays at 2500/800, but skipOutTime 1.5 gives
         * 3000/1000 even if reqOutTime was lower.
         */
        private void setDefault() {
            remainingConfigs = Collections.synchronizedList(new ArrayList<>(config.adPlatDistribConfigs));
            reqOutTime = Double.valueOf(config.reqOutTime * 1000.0).intValue();
            skipOutTime = Double.valueOf(config.skipOutTime * 1000.0).intValue();
            // 异常情况只能为 最大请求时间3秒，跳过超时1秒，
            if (skipOutTime > 1000) {
                reqOutTime = 3000;
                skipOutTime = 1000;
            }
            if (reqOutTime > 3000) {
                reqOutTime = 3000;
                skipOutTime = 1000;
            }
        }

        /**
         * Counter keys are adzType_platId_N for the platform and adzType_adzId_all_N for the slot,
         * with N 0 for request, 1 for success, 2 for show and 3 for click; each is skipped when
         * its timesLimit is null or "0,0,0,0".
         */
        private void setReqListener(AdapterHolder adapterHolder, AdPlatformBase adapter) {
            adapter.setReaAdListener(new AdPlatformBase.RotationListener() {
                @Override
                public void ClickCallBack() {
                    //点击上报 3
                    if (adapterHolder.adPlatConfig.timesLimit != null && !TextUtils.equals(adapterHolder.adPlatConfig.timesLimit, "0,0,0,0")) {
                        AdCountLimiter.getInstance().setNumCount(config.adzType + "_" + adapterHolder.adPlatConfig.platId + "_3");
                    }
                    if (config.timesLimit != null && !TextUtils.equals(config.timesLimit, "0,0,0,0")) {
                        AdCountLimiter.getInstance().setNumCount(config.adzType + "_" + config.adzId + "_all_3");
                    }
                }

                @Override
                public void ReqCallBack(Boolean isCan) {
                    log(" 请求 ReqCallBack 移除-正在请求队列 ReqCallBack " + isCan);
                    // Removed first whatever the outcome, so a late answer no longer blocks
                    // startRequestAd.
                    requestingAdapters.remove(adapter.getAdPlatId());
                    if (isCan) {
                        // 开始加入缓存队列
                        if (config.adzType != 1) {
                            // Rotation reports are skipped for adzType 1, here and in the failure
                            // paths.
                            reportRotaRequestAd();
                            reportRotaRequestAdSuccess(startTime);
                        }
                        // 加入请求成功记录
                        if (adapterHolder.adPlatConfig.timesLimit != null && !TextUtils.equals(adapterHolder.adPlatConfig.timesLimit, "0,0,0,0")) {
                            AdCountLimiter.getInstance().setNumCount(config.adzType + "_" + adapterHolder.adPlatConfig.platId + "_1");
                        }
                        if (config.timesLimit != null && !TextUtils.equals(config.timesLimit, "0,0,0,0")) {
                            AdCountLimiter.getInstance().setNumCount(
                                    config.adzType + "_" + config.adzId + "_all_1");
                        }

                        log(" 请求成功 ReqCallBack 加入缓存队列 ");
                        //加入缓存队列
                        boolean isInTime = System.currentTimeMillis() - startTime < reqOutTime;
                        // Adapters with the same priority percent share a key, so a later success
                        // replaces the earlier cached one.
                        cachedAdapters.put(adapter.getAdPriorityPercent(), adapter);
                        log(" 是否在轮转时间内：" + isInTime
                                + " , 当前是否有展示平台：" + showingAdapter
                                + " , 是否处于后台：" + ActivityLifecycleCallbackUtils.getInstance(UserApp.curApp()).isBackground());

                        if (isInTime) {
                            if (null == showingAdapter) {// 未展示广告，只有展示完，才能展示广告
                                // 此时处于后台，不能展示广告
                                boolean backgroud = ActivityLifecycleCallbackUtils.getInstance(UserApp.curApp()).isBackground();
                                if (!backgroud) {
                                    // show picks the best cached adapter through selectAdapter,
                                    // which need not be the one that just loaded.
                                    show(showListener);
                                } else {
                                    log(" 处于后台，不展示退出轮转");
                                    showListener.onAdFailedToShow("Background");
                                }
                            }
                        }
                        // A success ends this pass; no further run is scheduled.
                        return;
                    }

                    log(" 请求失败 ReqCallBack");
                    // An empty list means every config has been picked, so no platform is left to
                    // try.
                    if (remainingConfigs.size() == 0) {
                        AdLogger.LogDByDebug("适配器全部轮转完，退出轮转");
                        if (config.adzType != 1) {
                            reportRotaRequestAd();
                            reportRotaRequestAdFail();
                        }
                        showListener.onAdFailedToShow("no ad");
                    } else {
                        //处理其他平台广告
                        AdLogger.LogDByDebug("高优先级请求失败或者超时，轮转到次优先级广告");
                        // The scheduler field may already belong to a newer rotation, so the task
                        // identity check below decides whether this callback may continue.
                        if (scheduler != null && !scheduler.isShutdown()) {
                            // Only while this adapter's rotation is still the current one; a
                            // late failure from a replaced rotation starts no pass of the new one.
                            if (requestTask == RequestTask.this) {
                                scheduler.execute(requestTask);
                            }
                        }
                    }
                }

                @Override
                public void ReqCallBackTimeOut() {
                    log(" 请求超时 ReqCallBackTimeOut 加入-正在请求队列");
                    // Marks the adapter as still pending so startRequestAd waits for it;
                    // ReqCallBack takes it out again.
                    requestingAdapters.put(adapter.getAdPlatId(), adapter);
                }

                @Override
                public void ShowCallBack() {
                    //展示上报 2
                    if (adapterHolder.adPlatConfig.timesLimit != null && !TextUtils.equals(adapterHolder.adPlatConfig.timesLimit, "0,0,0,0")) {
                        AdCountLimiter.getInstance().setNumCount(config.adzType + "_" + adapterHolder.adPlatConfig.platId + "_2");
                    }
                    if (config.timesLimit != null && !TextUtils.equals(config.timesLimit, "0,0,0,0")) {
                        AdCountLimiter.getInstance().setNumCount(config.adzType + "_" + config.adzId + "_all_2");
                    }
                    // Platform 521 also gets a separate adzType_521_show counter, with no
                    // timesLimit check.
                    if (adapterHolder.adPlatConfig.platId == 521) {
                        AdCountLimiter.getInstance().setNumCount(config.adzType + "_521_show");
                    }
                }
            });
        }

        private void setShowListener(ShowListener showListener) {
            this.showListener = showListener;
        }

        /**
         * Picks the next config, drops it on timeout or count limit, builds the adapter, sets its
         * timeout and listener, then starts the request.
         */
        @Override
        public void run() {
            // 新的队列开始
            if (queryCount == 0) {
                // Later runs of the same pass keep this start time, so reqOutTime covers the whole
                // rotation, not each adapter.
                startTime = System.currentTimeMillis();
            }
            changeCount = 0;
            // The picked config is removed from remainingConfigs here, even if the timeout or
            // limit check below discards it.
            AdapterHolder adapterHolder = getAdapterRotate(remainingConfigs);
            // Example: reqOutTime 3000 and this run starts 3200 ms after startTime, so the holder
            // is dropped and the pass ends with a failure.
            boolean isTimeOut = System.currentTimeMillis() - startTime > reqOutTime;
            if (isTimeOut) { //超时不会继续请求
                reportReqOutAdFail();// 上报请求超时
                adapterHolder = null;
            }
            // Null when no config is left, when no remaining config has an adapter class, or after
            // a timeout.
            if (adapterHolder == null) {
                AdLogger.LogDByDebug("无适配器, 跳出循环");
                if (config.adzType != 1) {
                    reportRotaRequestAd();
                    reportRotaRequestAdFail();
                }
                notifyReceiveAdFailed("No Ad Loaded 请求超时");

                AdLogger.LogDByDebug("无适配器, 跳出循环 config.adzType : " + config.adzType);
                return;
            }
            //判断平台或广告位是否超过最大上限
            boolean canReqMax = AdCountLimiter.getInstance().canReqMaxNum(adapterHolder.adPlatConfig, config.adzType);
            if (!canReqMax) {
                AdLogger.LogDByDebug("请求or返回or展示or点击，超过上线，轮转到次优先级广告");
                // Recursion on the same thread; each level has removed one config, so the depth is
                // bounded by the list size.
                run();// 轮转到下一个平台
                return;
            }

            AdPlatformBase adapter = newDAUAdsdapter(adapterHolder.adapterClass, adapterHolder.adPlatConfig);
            // A longer adapter timeout is used as is and may stretch the total. Example:
            // reqOutTime 3000, skipOutTime 1000, rotaTimeOut 2000: the adapter gets 2000, 3000 <
            // 4000, so reqOutTime becomes 5000 and config.reqOutTime becomes 5 by integer
            // division; the next setDefault caps that back to 3000.
            int rotaTimeOut = adapter.getRotaTimeOut();
            if (rotaTimeOut > skipOutTime) {
                adapter.setReqOutTime(rotaTimeOut);
                if (reqOutTime < 2 * rotaTimeOut) {
                    reqOutTime += rotaTimeOut;
                    config.reqOutTime = reqOutTime / 1000;
                    AdLogger.LogDByDebug(" setReqOutTime reqOutTime: " + reqOutTime);
                }
            } else {
                adapter.setReqOutTime(skipOutTime);
            }
            // Counted before handle, so adapters that fail to start are counted too.
            AdLogger.LogDByDebug(String.format("开始查询第%s次", ++queryCount));
            // The listener is attached before handle so callbacks fired during the request are not
            // missed.
            setReqListener(adapterHolder, adapter);
            // false means the adapter could not start a request, so the next config is tried at
            // once, without a callback.
            if (adapter.handle(reqCount)) {
                //请求上报 0
                if (adapterHolder.adPlatConfig.timesLimit != null && !TextUtils.equals(adapterHolder.adPlatConfig.timesLimit, "0,0,0,0")) {
                    AdCountLimiter.getInstance().setNumCount(config.adzType + "_" + adapterHolder.adPlatConfig.platId + "_0");
                }
                if (config.timesLimit != null && !TextUtils.equals(config.timesLimit, "0,0,0,0")) {
                    AdCountLimiter.getInstance().setNumCount(config.adzType + "_" + config.adzId + "_all_0");
                }
            } else {
                // 轮转到下一个平台
                AdLogger.LogDByDebug("高优先级启动失败，轮转到次优先级广告");
                run();
            }
        }

        public void setReqCount(int reqCount) {
            this.reqCount = reqCount;
        }
    }

    /**
     * 获取实时平台
     */
    private AdapterHolder getAdapterRotate(List<AdPlatConfig> adPlatDistribConfigs) {
        // Works together with getPlatAdapterConfig: pick by priority and weight, then resolve the
        // class; configs without an adapter class are removed and the choice is repeated on what
        // remains.
        AdLogger.LogDByDebug("getAdapterRotate adPlatDistribConfigs.size() : " + adPlatDistribConfigs.size());
        AdPlatConfig adPlatDistribConfig = getRotaPlatConfig(adPlatDistribConfigs);
        return getPlatAdapterConfig(adPlatDistribConfigs, adPlatDistribConfig);
    }

    // 当前选中的平台
    private AdapterHolder getPlatAdapterConfig(List<AdPlatConfig> adPlatDistribConfigs, AdPlatConfig adPlatDistribConfig) {
        if (adPlatDistribConfig != null) {
            // Null means no adapter class is known for this platform id.
            Class adapterClass = getAdapterClass(adPlatDistribConfig.platId);
            AdLogger.LogDByDebug("getPlatAdapterConfig adPlatDistribConfig.platId : " + adPlatDistribConfig.platId);
            if (adapterClass != null) {
                AdapterHolder adapterHolder = new AdapterHolder(adapterClass, adPlatDistribConfig);
                // 轮转删除
                adPlatDistribConfigs.remove(adPlatDistribConfig);
                return adapterHolder;
            } else {
                // 轮转删除
                adPlatDistribConfigs.remove(adPlatDistribConfig);
                // When this was the last config, the method falls through to return null.
                if (adPlatDistribConfigs.size() > 0) {
                    AdLogger.LogDByDebug("getPlatAdapterConfig 高优先级适配器无法创建, 循环到次优先级");
                    return getAdapterRotate(adPlatDistribConfigs);
                }
            }
        }
        return null;
    }

    /**
     * 根据权重获取当前展示平台
     */
    private AdPlatConfig getRotaPlatConfig(List<AdPlatConfig> adPlatDistribConfigs) {
        // The lowest priority value wins; ties are broken at random, weighted by percent in
        // hundredths. Example: A (priority 1, 0.3), B (priority 1, 0.7), C (priority 2): the list
        // is [A, B], allPro is 100, and a draw of 0–29 picks A, 30–99 picks B.
        AdPlatConfig platDistribConfig = null;
        if (adPlatDistribConfigs == null || adPlatDistribConfigs.size() == 0) {
            return null;
        } else {
            if (adPlatDistribConfigs.size() == 1) {
                platDistribConfig = adPlatDistribConfigs.get(0);
            } else {
                //获取priority最小值
                int priority = adPlatDistribConfigs.get(0).priority;
                List<AdPlatConfig> adpidlist = new ArrayList<>();
                adpidlist.add(adPlatDistribConfigs.get(0));
                // Percent is truncated to whole hundredths before summing, so 0.305 counts as 30.
                int allPro = Double.valueOf(adPlatDistribConfigs.get(0).percent * 100.0).intValue();
                for (int i = 1; i < adPlatDistribConfigs.size(); i++) {
                    int datapriority = adPlatDistribConfigs.get(i).priority;
                    if (datapriority < priority) {
                        adpidlist.clear();
                        adpidlist.add(adPlatDistribConfigs.get(i));
                        allPro = Double.valueOf(adPlatDistribConfigs.get(i).percent * 100.0).intValue();
                        priority = datapriority;
                    } else if (datapriority == priority) {
                        adpidlist.add(adPlatDistribConfigs.get(i));
                        allPro += Double.valueOf(adPlatDistribConfigs.get(i).percent * 100.0).intValue();
                    }
                }

                if (adpidlist.size() == 1) {
                    platDistribConfig = adpidlist.get(0);
                } else if (adpidlist.size() > 1) {
                    // Relies on allPro being positive, since Random.nextInt rejects a bound of
                    // zero or less.
                    int ranproit = (new Random().nextInt(allPro));
                    int proit = 0;
                    // Walks the running sum until it passes the draw; without a break the last
                    // candidate stays selected.
                    for (int i = 0; i < adpidlist.size(); i++) {
                        platDistribConfig = adpidlist.get(i);
                        proit += Double.valueOf(platDistribConfig.percent * 100.0).intValue();
                        if (ranproit < proit) {
                            break;
                        }
                    }
                }
                adpidlist.clear();
            }
        }
        return platDistribConfig;
    }

    private void log(String msg) {
        AdLogger.LogDByDebug(TAG + "-" + AdType + "-" + msg);
    }

    /**
     * onNoCacheAd comes before a request pass starts, onAdSuccessShow before the adapter starts
     * showing, waitRequest after the 3-second wait, and onAdFailedToShow when the app is in the
     * background or every config failed.
     */
    public interface ShowListener {
        void onAdSuccessShow();

        void onAdFailedToShow(String reason);

        void onNoCacheAd();

        void waitRequest();
    }

    /**
     * 移除正在缓存，加载成功的适配器
     */
    private void removeLoadAdapters(AdPlatformBase adapter) {
        // Compares by identity and removes every entry that holds this adapter, whatever its key.
        Iterator<Map.Entry<Double, AdPlatformBase>> iterator = cachedAdapters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Double, AdPlatformBase> next = iterator.next();
            AdPlatformBase otherAdapters = next.getValue();
            if (otherAdapters == adapter) {
                log("removeLoadAdapters groupId platid: " + adapter.getAdPlatId());
                iterator.remove();
            }
        }
    }

    /**
     * 展示广告,
     */
    public void show(ShowListener showListener) {
        if (cachedAdapters.size() > 0) {
            // Cannot be null here, because the cache was just found non-empty.
            AdPlatformBase b = selectAdapter();
            log(" 展示缓存广告111 : " + b.getAdPlatId());
            startShow(b, showListener);
        } else {
            showListener.onNoCacheAd();
            log(" 无缓存广告，开始串行广告请求");
            // 0 is passed to the adapter's handle as the request count.
            startRequestAd(0, showListener);
        }
    }

    /**
     * 获取展示平台
     */
    private AdPlatformBase selectAdapter() {
        // TreeMap keys come in ascending order, so the first key is the smallest priority percent.
        // Example: keys 105, 120, 230: 105 gives group 1 with remainder 5, so 105 and 120 are
        // compared and the one with the lower show percentage wins, while 230 stops the scan. A
        // first key of 200 has remainder 0 and is taken directly.
        List<Double> keys = new ArrayList<>(cachedAdapters.keySet());
        log("select keys : " + keys);
        if (keys.size() < 1) {
            return null;
        }
        Double aDouble = keys.get(0);
        int index = (int) (aDouble / 100);
        int disNum = (int) (aDouble % 100);
        AdPlatformBase adapter = null;
        if (disNum == 0 || keys.size() == 1) {
            adapter = cachedAdapters.get(aDouble);
        } else {      // 在key/100相同的adapter中，选择展示占比最小的
            List<AdPlatformBase> adapters = new ArrayList<>();
            adapters.add(cachedAdapters.get(aDouble));
            for (int i = 1; i < keys.size(); i++) {
                aDouble = keys.get(i);
                int disNumCom = (int) (aDouble / 100);
                if (disNumCom == index) {
                    adapters.add(cachedAdapters.get(keys.get(i)));
                } else {
                    break;
                }
            }
            AdPlatformBase showAdapter = adapters.get(0);
            log("0 showPercent : " + showAdapter.getShowNumPercent());
            if (adapters.size() > 1) {
                for (int i = 1; i < adapters.size(); i++) {
                    log(i + " showPercent : " + adapters.get(i).getShowNumPercent());
                    // Strictly lower only, so on a tie the adapter with the smaller key stays.
                    if (adapters.get(i).getShowNumPercent() < showAdapter.getShowNumPercent()) {
                        showAdapter = adapters.get(i);
                    }
                }
            }
            adapter = showAdapter;
        }
        return adapter;
    }

    private void startShow(AdPlatformBase adapter, ShowListener showListener) {
        // An adapter that reports not loaded is dropped from the cache, and the next one is tried.
        if (!adapter.isLoaded()) {
            log(" 当前isLoad = false， 开始展示下一个");
            showNext(adapter, showListener);
        } else {
            // Set before the ad starts, so a request success arriving meanwhile skips its own
            // show.
            this.showingAdapter = adapter;
            showListener.onAdSuccessShow();
            adapter.startShowAd();
            log("  展示广告，当前缓存广告 : " + cachedAdapters);
            // Removed after showing, so the cache keeps only adapters not yet shown.
            if (cachedAdapters.containsValue(adapter)) {
                log(" 移除当前展示广告adapter");
                removeLoadAdapters(adapter);
            }
            log(" 当前缓存广告数量： " + cachedAdapters.size());
        }
    }

    /**
     * show, startShow and showNext recurse, but each step removes one adapter, so the chain ends
     * once the cache is empty.
     */
    private void showNext(AdPlatformBase adapter, ShowListener showListener) {
        if (cachedAdapters.containsValue(adapter)) {
            removeLoadAdapters(adapter);
        }

        log("  showNext 当前缓存广告数量 : " + cachedAdapters.size());

        if (cachedAdapters.size() < 1) {
            log(" 无缓存广告，开始串行广告请求");
            showListener.onNoCacheAd();
            startRequestAd(0, showListener);
        } else {
            show(showListener);
        }
    }

    public boolean isLoaded() {
        log("isLoaded mLoadAdapters : " + cachedAdapters);
        return cachedAdapters != null && cachedAdapters.size() > 0;
    }

    /**
     * Clearing the field lets the next in-time request success show on its own, and stops
     * forwarding of pause, resume and other events.
     */
    public void onAdClosed(AdPlatformBase adapter) {
        log(" 关闭广告, mShowAdapter = null");
        showingAdapter = null;
    }

    /**
     * Like the three methods below, this only forwards to the adapter on screen and does nothing
     * when none is showing.
     */
    public void pause() {
        if (null != showingAdapter) {
            showingAdapter.onPause();
        }
    }

    public void resume() {
        if (null != showingAdapter) {
            showingAdapter.onResume();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != showingAdapter) {
            showingAdapter.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onBackPressed() {
        if (null != showingAdapter) {
            showingAdapter.onBackPressed();
        }
    }

    /**
     * 开始串行请求
     */
    public void startRequestAd(int adsCount, final ShowListener showListener) {
        boolean has = false;
        if (requestTask != null) {
            // More than eight waits in a row without a new run means long-stuck requests, so they
            // are dropped and a new pass may start.
            if (requestTask.getChangeTime() > 8) {
                log(" 总超时 30 秒,舍弃请求");
                requestingAdapters.clear();
            }
        }
        // While adapters are still pending, no pass starts; after 3 seconds the listener is told
        // to wait, and the current task's timeout origin is moved.
        if (requestingAdapters.size() > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    log(" 当前正在请求中 ,等待3秒");
                    if (requestTask != null) {
                        requestTask.changeStartTime(System.currentTimeMillis());
                    }
                    showListener.waitRequest();
                }
            }, 3000);
            return;
        }
        // adapters must hold at least one entry, or the request fails at once.
        has = adapters != null && adapters.size() != 0;
        if (!has) {
            AdLogger.LogDByDebug("无适配器");
            notifyReceiveAdFailed("无适配器");
            return;
        }
        if (config != null) {
            // 开始请求广告
            if (scheduler != null) {
                // shutdownNow stops the old executor, but callbacks from its adapters may still
                // arrive; the task identity check in ReqCallBack keeps them from driving this
                // pass.
                scheduler.shutdownNow();
                scheduler = null;
            }
            scheduler = Executors.newScheduledThreadPool(1);

            if (requestTask != null) {
                requestTask = null;
            }
            // A new task copies the full config list and timeouts from config in setDefault, so
            // every pass starts over from the highest priority.
            requestTask = new RequestTask();
            requestTask.setReqCount(adsCount);
            requestTask.setShowListener(showListener);
            scheduler.execute(requestTask);
        }
    }
}
