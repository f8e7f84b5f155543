/*
 * Serves as the shared base for splash-style ad adapters. handle starts the base timer and asks
 * the subclass to begin a request through startRequestAd. The subclass later calls the notify
 * methods, which report each event and forward it to the listener. The isTimeOut flag, set outside
 * this class, makes the request success, request failure and show callbacks do nothing once the
 * timer has fired, while close, click and show-error still pass through. finish drops the
 * listener, view and context, so any later notify still reports but no longer forwards.
 */
package ad.mimo.nativeinters;

import android.content.Context;
import android.view.ViewGroup;

import ad.mimo.config.AdPlatConfig;
import ad.mimo.config.SplashAdzConfig;
import ad.mimo.listener.AdListener;
import ad.mimo.utils.AdLogger;

public abstract class AdPlatformAdapter extends AdPlatformBase {

    protected ViewGroup rootView;
    protected AdListener coreListener ;
    /**
     * Set only by notifyRequestAdSuccess and reset by every handle call; isLoaded returns it.
     */
    private boolean requestSucceeded;

    public AdPlatformAdapter(ViewGroup rootView, Context mContext, SplashAdzConfig adzConfig, AdPlatConfig mAdPlatConfig, AdListener listener){
        this.ctx = mContext;
        this.rootView = rootView;
        this.adzConfig = adzConfig;
        this.adPlatConfig = mAdPlatConfig;
        this.coreListener = listener;
    }

    @Override
    public boolean handle(int adNum) {
        requestSucceeded = false;
        startTimer();
        if(startRequestAd()){
            reportRequestAd();
            return true;
        }else{
            stopTimer();
            return false;
        }
    }

    @Override
    public void finish() {
        // Runs before ctx is cleared, so onFinishClearCache can still use the context.
        onFinishClearCache();
        coreListener = null;
        rootView = null;
        ctx = null;
    }

    /** A splash shows as it loads: it counts as loaded once its request succeeded. */
    @Override
    public boolean isLoaded() {
        return requestSucceeded;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void notifyRequestAdSuccess() {
        // Ignored after a timeout, so a late answer neither stops the timer again nor reaches the
        // listener.
        if (isTimeOut)
            return;
        AdLogger.LogD(this.getClass().getSimpleName()+" notifyRequestAdSuccess");
        requestSucceeded = true;
        stopTimer();
        reportRequestAdScucess();
        if (coreListener != null) {
            coreListener.onReceiveAdSuccess(this);
        }
    }

    @Override
    public void notifyRequestAdFail(String msg){
        if (isTimeOut)
            return;
        AdLogger.LogD(this.getClass().getSimpleName()+" notifyRequestAdFail:"+msg);
        stopTimer();
        reportRequestAdFail(msg);
        if (coreListener != null) {
            coreListener.onReceiveAdFailed(this, msg);
        }
    }


    @Override
    public void notifyShowAd(){
        // Delegates with a null sid.
        this.notifyShowAd(null);
    }


    public void notifyCloseAd(){
        AdLogger.LogD(this.getClass().getSimpleName()+" notifyCloseAd");
        if (coreListener != null) {
            coreListener.onCloseAd(this);
        }
    }
    public void notifyShowAd(String sid){
        if (isTimeOut)
            return;
        AdLogger.LogD(this.getClass().getSimpleName()+" notifyShowAd");
        reportShowAd(sid);
        if (coreListener != null) {
            coreListener.onShowAd(this);
        }
    }

    @Override
    public void notifyClickAd() {
        AdLogger.LogD(this.getClass().getSimpleName()+" notifyClickAd");
        reportClickAd();
        if (coreListener != null) {
            coreListener.onClickAd(this);
        }
    }

    @Override
    public void notifyShowAdError(int sId, String msg) {
        reportShowAdError(sId,msg);
    }

    /**
     * 开始请求广告
     */
    public abstract boolean startRequestAd();

    public abstract void onFinishClearCache();



}
