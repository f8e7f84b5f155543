/*
 * A view that hosts one native feed ad. handleEvent and setColor collect rectangles and colors,
 * and showAd then passes them, together with the view itself, to FeedAdsManager to fill the view.
 * The view positions itself by replacing its own layout params with top-left anchored FrameLayout
 * params. removeAds hands the stored type and scene to FeedAdsGameHelper.
 */
package com.weltaria.game.feed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.weltaria.common.UserAppHelper;

public class FeedAdsView extends RelativeLayout {

    private Context context;
    private FeedLayoutFactory layoutFactory;
    private ColorResolver colorHelper;
    /**
     * Both stay -1 until showAd sets them, so calling removeAds earlier passes -1 for each.
     */
    private int scene = -1;
    private int adType = -1;

    @SuppressLint("SetJavaScriptEnabled")
    public FeedAdsView(Context context, int adType) {
        super(context);
        this.context = context;
        layoutFactory = new FeedLayoutFactory();
        colorHelper = new ColorResolver();
    }

    public void handleEvent(FeedAdEvent event) {
        // The layout factory takes the rectangle before any repositioning. Only the root key moves
        // this view, using the event's bounds as margins and size.
        layoutFactory.setRect(event);
        if(FeedNativeProviderImpl.KEY_ROOT.equals(event.key))
        {
            setMargins(event.left, event.top, event.width, event.height);
        }
    }

    public void removeAds() {
        FeedAdsGameHelper.removeAdsStatic(adType, scene, this);
    }

    public void setColor(String key, int color) {

        colorHelper.record(key, color);
    }

    public void showAd(int adType, int scene) {
        // Scene 99 is stored and passed on as 98.
        if (scene == 99) {
            scene = 98;
        }
        this.scene = scene;
        this.adType = adType;

        try {
            // The manager treats adType as its scene selector (slot 0–3) and this view's scene as
            // the index within that slot.
            FeedAdsManager.getInstance().showNativeAd(UserAppHelper.getInstance().getMainAct(), adType, scene, this, layoutFactory, colorHelper);
        } catch (Exception e) {

            // Any failure while showing is printed and swallowed, so callers of showAd never see
            // it.
            e.printStackTrace();
        }
    }

    public void setMargins(int left, int top, int width, int height) {
        // The WRAP_CONTENT values are replaced by the explicit width and height below; the params
        // are FrameLayout's, with gravity anchoring the margins at the top left.
        FrameLayout.LayoutParams arParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        arParams.leftMargin = left;
        arParams.topMargin = top;
        arParams.width = width;
        arParams.height = height;
        arParams.gravity = Gravity.LEFT | Gravity.TOP;
        setLayoutParams(arParams);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key. Every other key reports false, and super is never
        // called.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        }
        return false;
    }
}
