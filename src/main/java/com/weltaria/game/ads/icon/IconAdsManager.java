/*
 * Keeps a single process-wide manager for icon ads, holding icon views in a SparseArray keyed by
 * the game's index. showIcon logs the request, fetches the online parameter DBTNewFeedIconInfo,
 * passes it to IconAdsChecker with the tag as description, and returns 0. removeIcon looks up the
 * view on the caller's thread. It then hides the view, drops it from the map and detaches it on
 * the main activity's UI thread.
 */
package com.weltaria.game.ads.icon;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;

public class IconAdsManager {

    private FrameLayout container = null;
    private SparseArray<IconAdsView> iconViews = new SparseArray<>();
    private Activity activity;
    private boolean loaded = false;
    private long createTime = 0;
    private static volatile IconAdsManager instance;

    private IconAdsManager() {
        createTime = System.currentTimeMillis();
    }

    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to threads that read it without locking.
     */
    public static IconAdsManager getInstance() {
        if (instance == null) {
            synchronized (IconAdsManager.class) {
                if (instance == null) {
                    instance = new IconAdsManager();
                }
            }
        }

        return instance;
    }

    private IconAdsChecker checker = new IconAdsChecker();

    private static final void logPosition(String tag, String msg) {
        UserApp.LogD("IconAdsView", tag + "位置, " + msg);
    }

    public void removeIcon(final String tag, final int index) {
        final IconAdsView view = iconViews.get(index);
        // The view is captured now, but its map entry is removed only when the runnable runs on
        // the UI thread.
        if (null != view) {
            activity = UserAppHelper.getInstance().getMainAct();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logPosition(tag, "开始移除，下标:" + index);
                    view.setVisibility(View.GONE);
                    iconViews.remove(index);
                    if (null != view.getParent() && view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                }
            });
        } else {
            logPosition(tag, "未找到需要移除的对象：" + index);
        }
    }

    public int showIcon(String tag, int type, int x, int y, int width, int height) {
        logPosition(tag, "游戏调用展示广告：类型为:" + type + ",位置为:" + x + "," + y + "," + width + "," + height);

        String config = BaseActivityHelper.getOnlineConfigParams("DBTNewFeedIconInfo");
        checker.checkConfig(config, tag);
        return 0;
    }
}
