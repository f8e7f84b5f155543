/*
 * Keeps one process-wide state for the MiMo SDK: its one-time init and the close times that decide
 * when banners and native ads may show again. initSdk moves the work to the main thread. There
 * initMainThread lets one init run and queues the listeners of later callers, and the SDK's
 * callback updates the flags, then notifies and clears the queue. The close-time fields are
 * static, so every instance shares them, and the reshow checks compare them with the current time.
 */
package ad.mimo.nativeinters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

import java.util.ArrayList;
import java.util.List;

import ad.mimo.utils.AdLogger;

public class MiMoSdkManager {
    private static final String APP_KEY = "fake_app_key";
    private static final String APP_TOKEN = "fake_app_token";
    /**
     * Volatile so that isInitialized, called from any thread, sees the value the callback wrote.
     */
    private volatile boolean isInit = false;
    /**
     * Callers waiting on the current init; initSdk routes every add through the main thread.
     */
    private List<InitListener> listenerList = new ArrayList<>();
    /**
     * True from the start of an init until its outcome; while it is true, new callers are only
     * queued.
     */
    private volatile boolean isRequesting = false;
    interface InitListener {
        void onInitSucceed();
        void onInitFail();
    }

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The wait that isNativeReshowDue uses after a native close.
     */
    static final long CLOSE_RESHOW_NATIVE_TIME = 60 * 1000L;//关闭插屏后 60s内不再展示
    private static final long RELOAD_BANNER_TIME = 60 * 60 * 1000L;
    private static long loadBannerTime;

    //banner 关闭后  不再显示
    private static long closeBannerTime;
    /**
     * Static, so the value set through any instance applies to all of them.
     */
    private static long banCloseTime = 60 * 1000L;
    //插屏关闭监听
    private static long closeInterTime;
    //原生广告关闭监听
    private static long closeNativeTime;

    /**
     * volatile together with the double check in getInstance, so no thread sees a half-built
     * instance.
     */
    private static volatile MiMoSdkManager instance;
    public static MiMoSdkManager getInstance() {
        if (instance == null) {
            synchronized (MiMoSdkManager.class) {
                if (instance == null) {
                    instance = new MiMoSdkManager();
                }
            }
        }
        return instance;
    }

    void setCloseInterTime(long closeInterTime) {
        MiMoSdkManager.closeInterTime = closeInterTime;
    }

    /**
     * True once CLOSE_RESHOW_NATIVE_TIME has passed since the last native close. While
     * closeNativeTime is 0 it is always true. Example: closed at t, checked at t + 59999 ms, gives
     * false.
     */
    boolean isNativeReshowDue() {
        return System.currentTimeMillis() - closeNativeTime >= CLOSE_RESHOW_NATIVE_TIME;
    }

    boolean isInitialized() {
        return isInit;
    }

    /**
     * Takes a System.currentTimeMillis value, which isNativeReshowDue subtracts from the current
     * time.
     */
    void setCloseNativeTime(long closeNativeTime) {
        MiMoSdkManager.closeNativeTime = closeNativeTime;
    }

    /**
     * The same rule for banners, using banCloseTime, which setBanCloseTime can change at runtime.
     */
    boolean isBannerReshowDue() {
        // Example: with banCloseTime at 60000 and a close at t, a check at t + 60000 gives true.
        // Before markBannerClosed ever runs, closeBannerTime is 0, so the check gives true.
        return System.currentTimeMillis() - closeBannerTime >= banCloseTime;
    }

    /**
     * May be called from any thread. The init work always runs on the main looper, either directly
     * or by posting to the main-thread handler.
     */
    void initSdk(final Context context, final String appId, final InitListener listener) {
        // On the main thread the work runs at once, so when the SDK is already initialized the
        // listener fires before initSdk returns.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            initMainThread(context,appId,listener);
        } else {
            // Posted runs keep the order of other posts, so queued callers are added in the order
            // they arrived.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initMainThread(context,appId,listener);
                }
            });
        }
    }

    /**
     * Only the first caller starts a request. Callers that arrive while isRequesting is true are
     * only queued, and the outcome callback notifies them. The list is cleared after each outcome,
     * so each listener fires once.
     */
    private void initMainThread(Context context, String appId, final InitListener listener) {
        if (!isRequesting) {
            isRequesting = true;
            if (listener != null) {
                // The caller's listener joins the list before the init starts, so the outcome loop
                // includes it.
                listenerList.add(listener);
            }
            if (!isInit) {
                AdLogger.LogDByDebug("initMimoSdk");
                MiMoNewSdk.init(context, appId, "", new MIMOAdSdkConfig.Builder().build(), new IMediationConfigInitListener() {
                    @Override
                    public void onSuccess() {
                        AdLogger.LogDByDebug("initMimoSdk Success");
                        // Both flags are updated before the listeners run.
                        isInit = true;
                        isRequesting = false;
                        for (InitListener l : listenerList) {
                            if (l != null) {
                                l.onInitSucceed();
                            }
                        }
                        listenerList.clear();
                    }

                    @Override
                    public void onFailed(int i) {
                        AdLogger.LogDByDebug("initMimoSdk Fail " + i);
                        // isInit stays false after a failure, so the next initSdk call starts a
                        // new init.
                        isInit = false;
                        isRequesting = false;
                        for (InitListener l : listenerList) {
                            if (l != null) {
                                l.onInitFail();
                            }
                        }
                        listenerList.clear();
                    }
                });
            } else {
                // The SDK is already initialized, so the queued listeners succeed at once without
                // calling init again.
                isRequesting = false;
                for (InitListener l : listenerList) {
                    if (l != null) {
                        l.onInitSucceed();
                    }
                }
                listenerList.clear();
            }
            return;
        }
        // This caller arrived while an init was running, so it is only queued and hears that
        // init's outcome.
        if (listener != null) {
            listenerList.add(listener);
        }
    }

    void markBannerClosed() {
        // Starts the wait that isBannerReshowDue measures.
        closeBannerTime = System.currentTimeMillis();
    }

    //可以动态配置广告关闭时间
    public void setBanCloseTime(long banCloseTime) {
        // Takes milliseconds, since isBannerReshowDue compares it with a difference of
        // currentTimeMillis values.
        MiMoSdkManager.banCloseTime = banCloseTime;
    }
}
