/*
 * Adapts an ApiNativeAds feed ad to the BaseNativeAd pipeline. startRequestAd resolves an app id
 * and a position id, then creates and loads the ad on the UI thread with adListener as its
 * callback. A successful load goes through requestSuccess, which builds one NativeAdBinder whose
 * content map holds the title, text, an optional cached icon and a container wrapping the ad view,
 * and passes that one-item list to notifyRequestAdSuccess. Load results are dropped once isTimeOut
 * is set or the host Activity is finishing. The ad held in mNativeAds follows the adapter's pause,
 * resume and clear-cache calls.
 */
package ad.mimo.nativeinters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ad.api.sdk.view.ApiNativeAds;
import ad.mimo.config.AdPlatConfig;
import ad.mimo.config.AdzConfig;
import ad.mimo.listener.AdCoreListener;
import ad.mimo.utils.AdLogger;

import com.weltaria.ad.FeedAdsType;
import com.weltaria.api.utils.ApiCacheUtils;
import com.weltaria.api.utils.ApiViewListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApiNativeAdapter extends BaseNativeAd {
    public static final int ADPLAT_ID = 0;
    public static final boolean IS_DBT_API=true;
    /**
     * Static, so every instance shares it, and log overwrites it on each call.
     */
    private static String TAG = "NovaApi Native";
    private ApiNativeAds mNativeAds;

    public ApiNativeAdapter(Context context, AdzConfig adzConfig,
                            AdPlatConfig adPlatConfig, AdCoreListener adListener) {
        super(context, adzConfig, adPlatConfig, adListener);
    }

    private void log(String msg) {
        // The prefix is rebuilt from this adapter's platId on every call, so platId 527 logs as
        // "527------NovaApi Native " followed by the message.
        TAG = adPlatConfig.platId + "------" + "NovaApi Native ";
        AdLogger.LogDByDebug(TAG + msg);
    }

    @Override
    public void onFinishClearCache() {
        // Nulling the field after destroy makes a second call a no-op and keeps onResume and
        // onPause from reaching a destroyed ad.
        if (mNativeAds != null) {
            mNativeAds.destroy();
            mNativeAds = null;
        }
    }

    @Override
    public void onResume() {
        if (mNativeAds != null) {
            mNativeAds.resume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mNativeAds != null) {
            mNativeAds.pause();
        }
        super.onPause();
    }

    /**
     * Receives the ApiNativeAds callbacks. Clicks and displays are forwarded without checks, while
     * load results are gated on the request still being live.
     */
    ApiViewListener adListener = new ApiViewListener() {

        @Override
        public void onSpreadPrepareClosed() {
            log("SpreadPrepareClosed");
        }

        @Override
        public void onCompleted(View view) {
            log("onCompleted");
        }

        @Override
        public void onClicked(View view) {
            log("\u70b9\u51fb  ");
            notifyClickAd();
        }

        @Override
        public void onClosedAd(View view) {
            log("onClosedAd ");
        }

        @Override
        public void onDisplayed(View view) {
            log("\u5c55\u793a\u6210\u529f  ");
            notifyShowAd();
        }

        @Override
        public void onRecieveFailed(View view, final String message) {
            // A failure is reported only if the request has not timed out and ctx is an Activity
            // that is not finishing. The report is posted one second later through a Handler on
            // the calling thread's Looper.
            if (!isTimeOut&&ctx != null && !((Activity) ctx).isFinishing()) {
                log("\u8bf7\u6c42\u5931\u8d25 " + message);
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
                log("\u8bf7\u6c42\u6210\u529f  " + (System.currentTimeMillis() - time));
                requestSuccess(view);
            }
        }

    };
    private long time;

    /**
     * Requires mNativeAds to be loaded, because it reads the "icon", "title" and "text" entries
     * from the ad's bundle to fill the binder content.
     */
    private void requestSuccess(View view) {
        log("request success");
        ImageView iv_icon = new ImageView(ctx);
        String iconFile = (String) mNativeAds.getBundle().get("icon");
        log("request success iconFile : " + iconFile);
        boolean iconExists = false;
        // The icon entry is a file name relative to ApiCacheUtils.getCacheDir(). For example,
        // "a.png" becomes <cacheDir>/a.png. The ImageView is published only if that file exists;
        // otherwise icon_view is null.
        if (!TextUtils.isEmpty(iconFile)) {
            File file = new File(ApiCacheUtils.getCacheDir() + File.separator + iconFile);
            log("request success file.exists() : " + file.exists());
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                iv_icon.setImageBitmap(bitmap);
                iconExists = true;
            }
        }
        // The SDK's ad view is placed, vertically centred, in a full-size RelativeLayout, and
        // consumers receive that wrapper as parent_view.
        RelativeLayout parentContainer = new RelativeLayout(ctx);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        parentContainer.addView(view, layoutParams);
        HashMap<String, Object> nativeAdMap = new HashMap<>();
        nativeAdMap.put("ration_name", "Nova");
        nativeAdMap.put("company", "Nova");
        nativeAdMap.put("title", mNativeAds.getBundle().get("title"));
        nativeAdMap.put("sub_title", mNativeAds.getBundle().get("text"));
        nativeAdMap.put("icon_view", !iconExists ? null : iv_icon);
        nativeAdMap.put("parent_view", parentContainer);
        nativeAdMap.put("type", FeedAdsType.DATA_VIEW);
        List<NativeAdBinder> nativeAdBinderList = new ArrayList<>();
        // The binder callbacks pass host events back to the SDK. Removal finishes the adapter, a
        // click calls handleClick and notifies, and a show reports the impression through
        // reportShow.
        NativeAdBinder nativeAd = new NativeAdBinder(new NativeAdBinder.NativeAdListener() {
            @Override
            public void onRemoveNativeAd(View view) {
                log("onRemoveNativeAd");
                finish();
            }

            @Override
            public void onClickNativeAd(View view) {
                log("onClickNativeAd");
                mNativeAds.handleClick();
                notifyClickAd();
            }

            @Override
            public void onShowNativeAd(View view) {
                log("onShowNativeAd");
                mNativeAds.reportShow();
            }
        });
        nativeAd.setContent(nativeAdMap);
        nativeAdBinderList.add(nativeAd);
        // Exactly one binder is delivered, whatever reqNum asks for.
        notifyRequestAdSuccess(nativeAdBinderList);
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public boolean startRequestAd(final int reqNum) {
        log(" \u5e7f\u544a\u5f00\u59cb");
        // adIdVals is read as "appId,posId". For example, "5001,9001" gives appId 5001 and posId
        // 9001, and any further entries are ignored.
        String[] items = adPlatConfig.adIdVals.split(",");
        int platId = adPlatConfig.platId;
        // For platId 521 the configured ids are replaced by a fixed pair.
        if (521 == platId) {
            items = new String[]{"1", "1"};
        }
        // For platId 527 the position id is chosen from the zone's adzCode. Codes other than the
        // two listed keep the pair from adIdVals, or the fixed pair if it was set above.
        if (527 == platId) {
            log(" adzConfig.adzCode : " + adzConfig.adzCode);
            if (TextUtils.equals(adzConfig.adzCode, "NATIVE_BIG")) {
                items = new String[]{"1", "10000"};
            } else if (TextUtils.equals(adzConfig.adzCode, "NATIVE_VIDEO")) {
                items = new String[]{"1", "10001"};
            }
        }
        // With fewer than two entries nothing is requested and the method returns false.
        if (items.length >= 2) {
            final String appId = items[0];
            final String posId = items[1];
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                return false;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return false;
            }
            // The id passed to the SDK is the second element of the array mapped from platId, so
            // that array needs at least two elements.
            final int[] ids = DbtApiIds.getDbtApiIds(adPlatConfig.platId);
            final int apiId = ids[1];
            AdLogger.LogDByDebug("apiId : " + apiId);
            // Returning true only means the load was posted; its result arrives later through
            // adListener.
            if (ctx != null && !((Activity) ctx).isFinishing()) {
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // mNativeAds is assigned here, so it stays null until this runnable runs
                        // on the UI thread.
                        mNativeAds = new ApiNativeAds(ctx, apiId, appId, posId, adListener);
                        mNativeAds.load();
                    }
                });
                return true;
            }
        }
        return false;
    }

}
