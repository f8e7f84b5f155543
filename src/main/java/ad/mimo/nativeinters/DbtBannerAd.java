/*
 * Banner platform backed by the local API BannerAdView. startRequestAd() parses the configured
 * ids, resolves the API id for the platform, and builds and loads the view on the UI thread. The
 * result arrives through bannerListener, which ignores load results after a timeout or once the
 * activity is finishing. Success is signalled before the view is added to the layout, failures are
 * reported one second late, and a timeout calls finish().
 */
package ad.mimo.nativeinters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.weltaria.api.utils.AdViewListener;

import ad.api.core.view.BannerAdView;
import ad.mimo.config.AdBannerConfig;
import ad.mimo.config.AdPlatConfig;
import ad.mimo.listener.AdBannerCallback;
import ad.mimo.utils.AdLogger;

public class DbtBannerAd extends BannerAdPlatform {
    public static final boolean IS_DBT_API = true;
    public static final int ADPLAT_ID = 0;

    private BannerAdView banner;

    public DbtBannerAd(ViewGroup layout, Context context, AdBannerConfig options, AdPlatConfig adPlatConfig, AdBannerCallback adBannerCallback) {
        super(layout, context, options, adPlatConfig, adBannerCallback);
    }

    AdViewListener bannerListener = new AdViewListener() {

        @Override
        public void onCompleted(View arg0) {
        }

        @Override
        public void onClosedAd(View arg0) {
            // ctx is cast to Activity throughout this class, so the context given to the
            // constructor must be an Activity or these casts throw.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            AdLogger.LogDByDebug("DBTAPI Banner 关闭  ");

            notifyCloseAd();
        }

        @Override
        public void onClicked(View arg0) {

            AdLogger.LogDByDebug("DBTAPI Banner 点击  ");
            notifyClickAd();
        }

        @Override
        public void onDisplayed(View arg0) {
            if (isTimeOut) {
                return;
            }

            if (ctx != null && ((Activity) ctx).isFinishing()) {
                return;
            }

        }

        @Override
        public void onRecieveFailed(View arg0, String msg) {
            if (isTimeOut) {
                return;
            }

            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            AdLogger.LogDByDebug("DBTAPI Banner 请求失败 " + msg);
            // new Handler() binds to the looper of the thread running this callback, and the
            // failure is delivered 1000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyRequestAdFail(msg);
                }
            }, 1000);
        }

        @Override
        public void onRecieveSuccess(View paramView) {
            if (isTimeOut) {
                return;
            }

            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            AdLogger.LogDByDebug("DBTAPI Banner 请求成功  " + "paramView : " + paramView);

            // Success is signalled before the view is attached to the layout.
            notifyRequestAdSuccess();
            addAdView(paramView);

        }

        @Override
        public void onSpreadPrepareClosed() {
            AdLogger.LogDByDebug("DBTAPI Banner SpreadPrepareClosed");
        }

    };

    @Override
    public boolean startRequestAd() {
        AdLogger.LogDByDebug("------DBTApi Banner广告开始");

        String appId, pid, apiId;
        // adIdVals holds "appId,zoneId"; for example "a1,z9" gives appId a1 and pid z9, while "a1"
        // alone leaves pid empty and the request is refused below.
        String[] mAdIds = adPlatConfig.adIdVals.split(",");
        // For platform id 521 the configured ids are not consulted at all.
        if(521==  adPlatConfig.platId){
            mAdIds = new String[]{"1","1"};
        }

        if (mAdIds.length < 1) {
            return false;
        }
        appId = mAdIds[0];
        pid = "";

        if(mAdIds.length >= 2){
            pid = mAdIds[1];
        }

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // The second entry of the array returned for this platform id becomes the view's API id;
        // it is carried as a string and parsed back with Integer.parseInt on the UI thread.
        int dbtApiIds[] = DbtApiIds.getDbtApiIds(adPlatConfig.platId);
        apiId = dbtApiIds[1] + "";

        AdLogger.LogDByDebug("apiId : " + apiId);

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // pid is assigned twice, so it is not effectively final and cannot be captured by the
        // runnable; this copy can.
        final String zoneId = pid;

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                banner = new BannerAdView(ctx, Integer.parseInt(apiId), appId, zoneId, bannerListener);

                if (banner != null) {
                    banner.setRotate(false);
                    banner.setAutoRefresh(false);
                    banner.load();
                }
            }
        });
        // True only means the load was queued on the UI thread; the outcome comes later through
        // bannerListener.
        return true;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onFinishClearCache() {
        AdLogger.LogDByDebug("DBT API Banner onFinishClearCache banner ： " + banner);
        if (banner != null) {
            banner.destroy();
            banner = null;
        }
    }

    @Override
    public void requestTimeOut() {
        AdLogger.LogDByDebug("DBT API Banner requestTimeOut");
        // After a timeout, the result callbacks in bannerListener check isTimeOut and drop late
        // results.
        finish();
    }
}
