/*
 * Shows an ApiSplashView splash ad within the splash pipeline. startRequestAd resolves the app and
 * position ids, then on the UI thread creates the view, loads it and attaches it either to the
 * Activity's content or to rootView. adListener turns the view's callbacks into notify calls and
 * drops load results after a timeout or once the Activity is finishing. onFinishClearCache
 * destroys the view and releases the context.
 */
package ad.mimo.nativeinters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ad.api.sdk.view.ApiSplashView;
import ad.mimo.config.AdPlatConfig;
import ad.mimo.config.SplashAdzConfig;
import ad.mimo.listener.AdListener;
import ad.mimo.utils.AdLogger;

import com.weltaria.api.utils.ApiViewListener;

public class ApiSplashAdapter extends AdPlatformAdapter {
    public static final int ADPLAT_ID = 0;
    public static final boolean IS_DBT_API=true;
    private static String TAG = "NovaApi Splash";
    private static final String KEY_FIRST_LOAD = "key_first_load";
    private ApiSplashView mSplashView;

    public ApiSplashAdapter(ViewGroup rootView, Context context,
                            SplashAdzConfig adzConfig, AdPlatConfig adPlatConfig,
                            AdListener adListener) {
        super(rootView, context, adzConfig, adPlatConfig, adListener);
    }

    private void log(String msg) {
        AdLogger.LogDByDebug(TAG + msg);
    }

    @Override
    public void onFinishClearCache() {
        // ctx is cleared together with the view. After that, startRequestAd returns false and the
        // listener's ctx-guarded branches do nothing.
        if (mSplashView != null) {
            mSplashView.destroy();
            mSplashView = null;
            ctx = null;
        }
    }

    ApiViewListener adListener = new ApiViewListener() {

        // The prepare-closed and completed events need no handling for a splash.
        @Override
        public void onSpreadPrepareClosed() {

        }

        @Override
        public void onCompleted(View view) {

        }

        @Override
        public void onClicked(View view) {
            log(" \u70b9\u51fb  ");
            notifyClickAd();
        }

        @Override
        public void onClosedAd(View view) {
            // A close is reported only while ctx is an Activity that is not finishing.
            if (ctx != null && !((Activity) ctx).isFinishing()) {
                log(" \u5173\u95ed  ");
                notifyCloseAd();
            }
        }

        @Override
        public void onDisplayed(View view) {
            log(" \u5c55\u793a\u6210\u529f  ");
            notifyShowAd();
        }

        @Override
        public void onRecieveFailed(View view, final String message) {
            // Same gating as the load-success path, with the failure posted one second later on
            // the calling thread's Looper.
            if (!isTimeOut&&ctx != null && !((Activity) ctx).isFinishing()) {
                log(" \u8bf7\u6c42\u5931\u8d25 " + message);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyRequestAdFail(message);
                    }
                }, 1000);
            }
        }

        @Override
        public void onRecieveSuccess(View view) {
            if (!isTimeOut&&ctx != null && !((Activity) ctx).isFinishing()) {
                log(" \u8bf7\u6c42\u6210\u529f  ");
                // No view is passed on, because the splash view is attached to the layout when the
                // request starts.
                notifyRequestAdSuccess();
            }
        }

    };

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public boolean startRequestAd() {
        log(" \u5e7f\u544a\u5f00\u59cb");
        String[] items = adPlatConfig.adIdVals.split(",");
        // For platId 521 the configured ids are replaced by a fixed pair.
        if (521 == adPlatConfig.platId) {
            items = new String[]{"1", "1"};
        }
        if (items.length >= 2) {
            final String appId = items[0];
            final String posId = items[1];
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                return false;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return false;
            }
            final int[] ids = DbtApiIds.getDbtApiIds(adPlatConfig.platId);
            // The SDK id is the second element of the array mapped from platId.
            final int apiId = ids[1];
            AdLogger.LogDByDebug("apiId : " + apiId);
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // These are checked again inside the runnable because the Activity can finish
                    // between posting and running.
                    if (rootView != null && ctx != null && !((Activity) ctx).isFinishing()) {
                        mSplashView = new ApiSplashView(ctx, apiId, appId, posId, adListener);
                        if (mSplashView != null) {
                            mSplashView.setRotate(false);
                            mSplashView.load();
                        }
                        // For apiId 21 the view covers the window through addContentView with
                        // MATCH_PARENT sizes; every other id adds it to rootView.
                        if (apiId == 21) {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.MATCH_PARENT);
                            if (ctx != null && !((Activity) ctx).isFinishing()) {
                                ((Activity) ctx).addContentView(mSplashView, params);
                            }
                        } else {
                            if (rootView != null) {
                                rootView.addView(mSplashView);
                            }
                        }
                    }
                }
            });
            // Returns true as soon as the work is posted, even if the runnable later skips
            // creating the view.
            return true;
        }
        return false;
    }

}
