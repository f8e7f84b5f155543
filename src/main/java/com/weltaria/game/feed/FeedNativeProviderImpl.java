/*
 * Bridges game calls for feed ads to FeedAdsView widgets placed in a FrameLayout and tracked in a
 * SparseArray by widget index. Most widget calls become Messages with a numeric what-code, posted
 * to a static FeedHandler. The handler runs them in posting order on the looper it was created on
 * and dispatches to the create, remove, load, show, position, visibility and color methods. init
 * must run first, since it creates that handler and stores the activity, container and map.
 * showFeedStatic instead builds and fills a view in one runnable on the activity's UI thread.
 * Other calls delegate to FeedAdsManager, FeedAdsGameHelper or IconAdsManager.
 */
package com.weltaria.game.feed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.MessageUtils;
import com.weltaria.game.GameActHelper;
import com.weltaria.game.ads.icon.IconAdsManager;
import com.weltaria.route.feednative.FeedNativeProvider;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 信息流广告位
 */
public class FeedNativeProviderImpl implements FeedNativeProvider {

    /**
     * Part keys understood by FeedAdsView. picture, root and footer name rectangles sent as
     * FeedAdEvent keys, while vc_title, vc_action and vbc_action name colored elements.
     */
    public static String KEY_PICTURE = "picture";
    public static String KEY_TITLE = "vc_title";
    public static String KEY_VC_ACTION = "vc_action";
    public static String KEY_VBC_ACTION = "vbc_action";
    public static String KEY_ROOT = "root";
    public static String KEY_FOOTER = "footer";
    private FrameLayout container = null;
    /**
     * Maps widget index to view. It is null until init and is written only from handler messages
     * or the showFeedWidget runnable.
     */
    private SparseArray<FeedAdsView> widgets = null;
    /**
     * Static, so every instance shares one id sequence. createFeedWidget and showFeedStatic each
     * take the current value and add one, giving 0, 1, 2 in call order.
     */
    private static int nextWidgetId;

    @Override
    public void init(Activity activity, FrameLayout container) {
        UserApp.LogD("Feed-FeedNativeProviderImp", "信息流广告位构造函数");
        // Handler's no-argument constructor binds FeedHandler to the looper of the thread calling
        // init, and that thread then runs every posted widget message.
        handler = new FeedHandler(this);
        sActivity = activity;
        this.container = container;
        widgets = new SparseArray<>();
    }

    /**
     * Static, so a later init on any instance replaces the activity used by every instance for new
     * views.
     */
    private static Activity sActivity;

    @Override
    public void initGameOverBigAds(Context context, boolean serverSide, boolean gameSide) {
        FeedAdsManager.getInstance().requestBigImage(context, serverSide, gameSide);
    }

    @Override
    public void initGameOverBigAdsStatic() {
        UserApp.LogD("Feed", "initGameOverBigAdsStatic 初始化豆腐块广告位、大图广告位");
        FeedAdsManager.getInstance().requestBigImage(UserAppHelper.getInstance().getMainAct(), false, false);
    }

    @Override
    public void requestGameOverBigAdsStatic() {
        UserApp.LogD("Feed", "requestBigAdsStatic 初始化豆腐块广告位、大图广告位");
        // One flag feeds both the serverSide and gameSide arguments.
        boolean realTimeShowBigAds = GameActHelper.realTimeShowBigAds();
        FeedAdsManager.getInstance().requestBigImage(UserAppHelper.getInstance().getMainAct(), realTimeShowBigAds, realTimeShowBigAds);
    }

    @Override
    public void setBigFeedViewColor(int index, String key, int r, int g, int b) {
        // An out-of-range channel becomes 255 rather than the nearest bound: r=300 gives 255, and
        // g=-5 also gives 255, not 0.
        if (r > 255 || r < 0) {
            r = 255;
        }
        if (g > 255 || g < 0) {
            g = 255;
        }
        if (b > 255 || b < 0) {
            b = 255;
        }

        UserApp.LogD("Feed-FeedNativeProviderImp",
                String.format("设置" + key + "颜色{%d,%d,%d}", r, g, b));

        // Code 6 carries the packed color in arg2 and the part key in obj, and FeedHandler hands
        // both to applyWidgetColor.
        Message message = new Message();
        message.what = 6;
        message.arg1 = index;
        message.arg2 = Color.rgb(r, g, b);
        message.obj = key;
        handler.sendMessage(message);
    }

    @Override
    public void initVideoAds(Context context) {
        FeedAdsManager.getInstance().initVideoAd(context);
    }

    @Override
    public void removeFeedWidgetStatic(int index) {
        UserApp.LogD("Feed-FeedNativeProviderImp", String.format("游戏广告位下标=%d, 将要移除广告View", index));
        removeNativeWidget(index);
    }

    /**
     * An unknown index is ignored silently, as in the other per-widget helpers below.
     */
    private void setWidgetColor(int index, String key, int color) {
        FeedAdsView view = widgets.get(index);
        if (null != view) {
            view.setColor(key, color);
        }
    }

    /**
     * Runs for message 0 on the handler thread. WRAP_CONTENT is only a starting size, since size
     * and place come later through FeedAdEvent rectangles.
     */
    private void createWidget(int index) {
        FeedAdsView view = new FeedAdsView(sActivity, index);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        container.addView(view, params);
        widgets.put(index, view);

        UserApp.LogD("Feed-FeedNativeProviderImp", String.format("游戏广告位下标=%d, 信息流广告位创建成功", index));
    }

    /**
     * Used by showFeedWidget inside its UI runnable; setWidgetRect does the same work for message
     * 4.
     */
    private void setWidgetPosition(int index, FeedAdEvent item) {
        FeedAdsView view = widgets.get(index);
        if (null != view) {
            view.handleEvent(item);
            UserApp.LogD("Feed-FeedNativeProviderImp", String.format(Locale.ENGLISH, "设置%d号广告%s位置:{%d,%d,%d,%d}", index, item.key, item.left, item.top, item.width, item.height));
        }
    }

    public void setWidgetVisible(int index, boolean visible) {
        FeedAdsView view = widgets.get(index);
        if (null != view) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
            UserApp.LogD("Feed-FeedNativeProviderImp", String.format("游戏广告位下标=%d, 设置广告是否可见%b", index, visible));
        }
    }

    /**
     * Backs message 2; showFeedAd below does the same work for message 3.
     */
    public void loadFeedAd(int index, int positionId, int sceneId) {
        FeedAdsView view = widgets.get(index);
        if (null != view) {
            UserApp.LogD("Feed-FeedNativeProviderImp", String.format("游戏广告位下标=%d, 开始加载%d号广告位", index, sceneId));
            view.showAd(positionId, sceneId);
        }
    }

    public void setWidgetRect(int index, FeedAdEvent event) {
        FeedAdsView view = widgets.get(index);
        if (null != view) {
            view.handleEvent(event);
            UserApp.LogD("Feed-FeedNativeProviderImp", String.format(Locale.ENGLISH, "设置%d号广告%s位置:{%d,%d,%d,%d}", index, event.key, event.left, event.top, event.width, event.height));
        }
    }

    public void showFeedAd(int index, int positionId, int sceneId) {
        FeedAdsView view = widgets.get(index);
        if (null != view) {
            UserApp.LogD("Feed-FeedNativeProviderImp", String.format("游戏广告位下标=%d, 开始加载%d号广告位", index, sceneId));
            view.showAd(positionId, sceneId);
        }
    }

    /**
     * The entry leaves the map before the ads are released and the view is detached, so later
     * messages for this index find nothing and do nothing.
     */
    public void removeWidget(int index) {
        FeedAdsView view = widgets.get(index);
        if (null != view) {
            UserApp.LogD("Feed-FeedNativeProviderImp", String.format("游戏广告位下标=%d, 开始移除广告View", index));
            view.setVisibility(View.GONE);
            widgets.remove(index);
            view.removeAds();
            container.removeView(view);
            UserApp.LogD("");
        } else {
            UserApp.LogD("Feed-FeedNativeProviderImp", String.format("移除%d广告时未找到对象", index));
        }
    }

    /**
     * The id is returned at once while creation waits in the queue as message 0. Messages posted
     * afterwards for that id through the same handler are handled after it. On the first call it
     * posts create for 0, returns 0, and the counter becomes 1.
     */
    @Override
    public int createFeedWidget() {
        Message message = new Message();
        message.what = 0;
        message.arg1 = nextWidgetId;
        handler.sendMessage(message);
        return nextWidgetId++;
    }

    @Override
    public int loadAndShowNewIconAndStreamerAdsStatic(String desc, int adPosition, int sceneId, int x, int y, int width) {
        return IconAdsManager.getInstance().showIcon(desc, adPosition, sceneId, x, y, width);
    }

    @Override
    public void removeNewIconAndStreamerAdsStatic(String desc, int index) {
        IconAdsManager.getInstance().removeIcon(desc, index);
    }

    @Override
    public int canLoadAdsDataStatic(int showSource, int placementId) {
        // 场景 99 按 98 处理
        if (placementId == 99) {
            placementId = 98;
        }
        return FeedAdsManager.getInstance().getAdDisplayType(UserAppHelper.getInstance().getMainAct(), showSource, placementId);
    }

    @Override
    public void initFeedAdsStatic(int showSource, int sceneId) {
        FeedAdsManager.getInstance().initSceneAds(UserAppHelper.getInstance().getMainAct(), showSource, sceneId);
    }

    @Override
    public int getFeedStatusStatic(int showSource, int sceneId) {
        // Stays 0 unless GameActHelper.ShowGameOverBigAdsStatic() is true, in which case the
        // helper's answer is passed back.
        int result = 0;
        if (GameActHelper.ShowGameOverBigAdsStatic()) {
            result = FeedAdsGameHelper.canLoadAdsDataStatic(showSource, sceneId);
        }
        return result;
    }

    @Override
    public boolean loadFeedNative(int index, int positionId, int sceneid) {
        // A non-zero result allows the load. Message 2 puts positionId in arg2 and the boxed
        // sceneid in obj, which FeedHandler converts back with MessageUtils.toInt, defaulting to
        // 0. True means only that the load was queued.
        int result = FeedAdsGameHelper.canLoadAdsDataStatic(positionId, sceneid);
        if (result != 0) {
            Message message = new Message();
            message.what = 2;
            message.arg1 = index;
            message.arg2 = positionId;
            message.obj = sceneid;
            handler.sendMessage(message);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int loadFeedNativeNew(int index, int positionId, int sceneid) {
        int result = FeedAdsGameHelper.canLoadAdsDataStatic(positionId, sceneid);
        // A zero result also queues removal of the widget through message 1, and the caller
        // receives the result either way.
        if (result == 0) {
            removeNativeWidget(index);
        }
        return result;
    }

    @Override
    public void showFeedNative(int index, int positionId, int sceneid) {
        Message message = new Message();
        message.what = 3;
        message.arg1 = index;
        message.arg2 = positionId;
        message.obj = sceneid;
        handler.sendMessage(message);
    }

    @Override
    public int showFeedStatic(int type, int sceneId, int[] rootRect, int[] pictureRect, int[] footerRect, int[] vcTitle, int[] vbcAction, int[] vcAction) {
        // The id advances even when showFeedWidget returns early because of a missing or finishing
        // activity or short arrays, so that id never gets a view.
        int widgetId = nextWidgetId;
        showFeedWidget(widgetId, type, sceneId, rootRect, pictureRect, footerRect,
                vcTitle, vbcAction, vcAction);
        ++nextWidgetId;
        return widgetId;
    }

    @Override
    public void removeNativeWidget(int index) {
        UserApp.LogD("Feed-FeedNativeProviderImp", String.format("游戏广告位下标=%d, 将要移除广告View", index));
        Message message = new Message();
        message.what = 1;
        message.arg1 = index;
        handler.sendMessage(message);
    }

    @Override
    public void removeAdsStatic(int showSource, int placementId, ViewGroup viewGroup) {
        // Same 99-to-98 mapping as canLoadAdsDataStatic before handing off to FeedAdsManager.
        int scene = placementId == 99 ? 98 : placementId;
        FeedAdsManager.getInstance().removeAds(showSource, scene, viewGroup);
    }

    public void showFeedWidget(int index, int type, int sceneId, int[] rootRect, int[] pictureRect, int[] footerRect,
                               int[] vcTitle, int[] vbcAction, int[] vcAction) {
        // With no activity, or a finishing one, the call does nothing and logs nothing.
        if (null != sActivity && !sActivity.isFinishing()) {

            // Rectangles need four values in the order left, top, width, height, and colors need
            // red, green, blue; extra values are ignored. For example, pictureRect {10, 20, 300,
            // 150} places the picture at 10,20 with a size of 300 by 150.
            if (rootRect.length < 4 || pictureRect.length < 4 || footerRect.length < 4
                    || vcTitle.length < 3 || vbcAction.length < 3 || vcAction.length < 3) {
                UserApp.LogD("Feed-FeedNativeProviderImp", "参数错误");
                return;
            }

            // Bypasses FeedHandler, so this work is not ordered with queued widget messages; it
            // runs on the activity's UI thread instead.
            sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FeedAdsView view = new FeedAdsView(sActivity, index);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    container.addView(view, params);
                    // Stored before the setters below, because setWidgetPosition and
                    // setWidgetColor look the view up by index.
                    widgets.put(index, view);

                    FeedAdEvent root = new FeedAdEvent(KEY_ROOT, rootRect[0], rootRect[1], rootRect[2], rootRect[3]);
                    FeedAdEvent picture = new FeedAdEvent(KEY_PICTURE, pictureRect[0], pictureRect[1], pictureRect[2], pictureRect[3]);
                    FeedAdEvent footer = new FeedAdEvent(KEY_FOOTER, footerRect[0], footerRect[1], footerRect[2], footerRect[3]);
                    setWidgetPosition(index, root);
                    setWidgetPosition(index, picture);
                    setWidgetPosition(index, footer);

                    int title = Color.rgb(vcTitle[0], vcTitle[1], vcTitle[2]);
                    int vbc = Color.rgb(vbcAction[0], vbcAction[1], vbcAction[2]);
                    int vc = Color.rgb(vcAction[0], vcAction[1], vcAction[2]);
                    setWidgetColor(index, KEY_TITLE, title);
                    setWidgetColor(index, KEY_VBC_ACTION, vbc);
                    setWidgetColor(index, KEY_VC_ACTION, vc);
                    // showAd runs last, after the three rectangles and three colors are applied to
                    // the view.
                    view.showAd(type, sceneId);

                    UserApp.LogD("Feed-FeedNativeProviderImp", String.format("游戏广告位下标=%d, 信息流广告位创建成功", index));
                    UserApp.LogD("Feed-FeedNativeProviderImp", String.format("游戏广告位下标=%d, 开始加载%d号广告位", index, sceneId));
                }
            });
        }
    }


    /**
     * Static and replaced by every init, along with its weak owner.
     */
    static FeedHandler handler;

    //申请静态内部类对象，防止内存泄漏
    static class FeedHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep the provider alive; each case dereferences
         * it.
         */
        WeakReference<FeedNativeProviderImpl> ownerRef;

        FeedHandler(FeedNativeProviderImpl owner) {
            ownerRef = new WeakReference<FeedNativeProviderImpl>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            UserApp.LogD("Feed-FeedNativeProviderImp", "handleMessage:" + msg);
            // Codes are 0 create, 1 remove, 2 load, 3 show, 4 rectangle, 5 visibility and 6 color.
            // arg1 is always the widget index, and unknown codes are dropped.
            switch (msg.what) {
                case 0:
                    ownerRef.get().createWidget(msg.arg1);
                    break;
                case 1:
                    ownerRef.get().removeWidget(msg.arg1);
                    break;
                case 2:
                    ownerRef.get().loadFeedAd(msg.arg1, msg.arg2, MessageUtils.toInt(msg.obj, 0));
                    break;
                case 3:
                    ownerRef.get().showFeedAd(msg.arg1, msg.arg2, MessageUtils.toInt(msg.obj, 0));
                    break;
                case 4:
                    ownerRef.get().setWidgetRect(msg.arg1, (FeedAdEvent) msg.obj);
                    break;
                case 5:
                    // An arg2 of 1 means visible; any other value hides the widget.
                    if (msg.arg2 == 1) {
                        ownerRef.get().setWidgetVisible(msg.arg1, true);
                    } else {
                        ownerRef.get().setWidgetVisible(msg.arg1, false);
                    }
                    break;
                case 6:
                    ownerRef.get().applyWidgetColor(msg.arg1, (String) msg.obj, msg.arg2);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Public entry for message 6, forwarding to the private setWidgetColor.
     */
    public void applyWidgetColor(int index, String key, int color) {
        setWidgetColor(index, key, color);
    }

    @Override
    public void setFeedWidgetRect(int index, int left, int top, int width, int height) {
        // Positions the root rectangle only; setFeedWidgetRectNew takes any part key.
        Message message = new Message();
        message.what = 4;
        message.arg1 = index;
        message.obj = new FeedAdEvent(KEY_ROOT, left, top, width, height);
        handler.sendMessage(message);
    }

    @Override
    public void setFeedWidgetRectNew(int index, String key, int left, int top, int width, int height) {
        Message message = new Message();
        message.what = 4;
        message.arg1 = index;
        message.obj = new FeedAdEvent(key, left, top, width, height);
        handler.sendMessage(message);
    }

    @Override
    public void setFeedVisible(int index, boolean isVisible) {
        // Message has no boolean slot, so visibility travels as 1 or 0 in arg2.
        Message message = new Message();
        message.what = 5;
        message.arg1 = index;
        if (isVisible) {
            message.arg2 = 1;
        } else {
            message.arg2 = 0;
        }
        handler.sendMessage(message);
    }

    @Override
    public void setFeedVisibleStatic(int index, boolean isVisible) {
        UserApp.LogD("Feed-FeedNativeProviderImp", "游戏广告位下标:" + index + ", 设置可见状态:" + isVisible);
        setFeedVisible(index, isVisible);
    }
}
