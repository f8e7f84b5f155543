/*
 * Rewarded video platform backed by the local API VideoAdView. startRequestAd() needs both an app
 * id and a zone id, resolves the API id for the platform, and creates and loads the view on the UI
 * thread. videoListener then sets mIsLoad and reports success or failure, unless a timeout has
 * happened or the activity is finishing. startShowAd() shows the loaded view, and display, click,
 * completion and close events are forwarded to the base-class notifications. Pause, resume and
 * activity results are passed on to the view once it exists.
 */
package ad.mimo.nativeinters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.weltaria.api.utils.AdViewListener;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.CommonUtil;

import ad.api.core.view.VideoAdView;
import ad.mimo.config.AdPlatConfig;
import ad.mimo.config.VideoAdzConfig;
import ad.mimo.listener.AdVideoCallback;
import ad.mimo.utils.AdLogger;

public class DbtVideoAd extends VideoAdPlatform {
    public static final boolean IS_DBT_API = true;
    public static final int ADPLAT_ID = 0;

    private VideoAdView mVideoView;
    private String TAG = "DBTApi Video";
    /**
     * Read by isLoaded(); set only by a successful load callback and cleared at each new request
     * or failed load.
     */
    private boolean mIsLoad = false;

    public DbtVideoAd(Context context, VideoAdzConfig adzConfig, AdPlatConfig adPlatConfig, AdVideoCallback videoCallback) {
        super(context, adzConfig, adPlatConfig, videoCallback);
    }

    AdViewListener videoListener = new AdViewListener() {

        @Override
        public void onCompleted(View arg0) {
            // Completion counts as earning the reward: the completed notification is followed at
            // once by a reward with an empty string.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onClosedAd(View arg0) {
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            log(" 关闭视频");
            notifyCloseVideoAd();
        }

        @Override
        public void onClicked(View arg0) {
            log(" 点击  ");
            notifyClickAd();

        }

        @Override
        public void onDisplayed(View arg0) {
            log(" 展示视频  ");
            notifyVideoStarted();
        }

        @Override
        public void onRecieveFailed(View arg0, String msg) {
            // Results after a timeout or for a finishing activity are dropped, so mIsLoad keeps
            // the false set when the request started.
            if (isTimeOut) {
                return;
            }

            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            log(" 请求失败 " + msg);
            mIsLoad = false;
            notifyRequestAdFail(msg);
        }

        @Override
        public void onRecieveSuccess(View arg0) {
            if (isTimeOut) {
                return;
            }

            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            log(" 请求成功  ");
            mIsLoad = true;
            notifyRequestAdSuccess();
        }

        @Override
        public void onSpreadPrepareClosed() {
        }

    };

    @Override
    public boolean startRequestAd() {

        // TAG is rebuilt on each request so log lines carry the platform id; for platform 7 they
        // start with "7---DBTApi Video---".
        TAG = adPlatConfig.platId + "---DBTApi Video---";
        log("广告开始");

        String appId, pid, apiId;
        String[] mVideoAdIds = adPlatConfig.adIdVals.split(",");
        if(521==  adPlatConfig.platId){
            mVideoAdIds = new String[]{"1","1"};
        }
        // Cleared before any early return, so a refused request also leaves isLoaded() false.
        mIsLoad = false;

        // Unlike the banner, a missing zone id is refused here: "a1" alone splits to length 1.
        if (mVideoAdIds.length < 2) {
            return false;
        }

        appId = mVideoAdIds[0];
        pid = mVideoAdIds[1];
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid)) {
            return false;

        }

        if(ctx == null || ((Activity) ctx).isFinishing()){
            return false;

        }

        // As in the banner, the second entry for this platform id becomes the API id and is parsed
        // back to int on the UI thread.
        int dbtApiIds[] = DbtApiIds.getDbtApiIds(adPlatConfig.platId);
        apiId = dbtApiIds[1] + "";

        log("apiId : " + apiId);

        log("appid : " + appId);
        log("pid : " + pid);


        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mVideoView = new VideoAdView(ctx, Integer.parseInt(apiId), appId, pid, videoListener);
                mVideoView.load();
            }
        });

        // Returns before load() runs; the outcome arrives through videoListener.
        return true;
    }

    @Override
    public void startShowAd() {
        // Shows nothing if no view has been created yet or the activity is finishing.
        if (mVideoView != null && ctx != null && !((Activity) ctx).isFinishing()) {
            mVideoView.show();
        }
    }

    @Override
    public boolean isLoaded() {
        return mIsLoad;
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public void onResume() {
        if (mVideoView != null) {
            mVideoView.resume();
        }
    }

    @Override
    public void onPause() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        log(" onActivityResult");

        if (mVideoView != null) {
            // Results without an Intent are not passed to the view, but the superclass still
            // receives every call.
            if (null != data) {
                mVideoView.onActivityResult(requestCode, resultCode, data);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFinishClearCache() {

    }


    private void log(String text){
        AdLogger.LogDByDebug(TAG + text);
    }

    /**
     * Returns true when CommonUtil.checkIMEI rejects the IMEI reported by UserAppHelper.
     */
    private boolean checkImeiFail(){
        if(CommonUtil.checkIMEI(UserAppHelper.getIMEI())){
            return false;
        }else {
            return true;
        }
    }
}
