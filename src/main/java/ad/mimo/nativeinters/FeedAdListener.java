/*
 * Receives feed-ad callbacks for one shown ad and forwards them to its FeedAdLoader. On show it
 * schedules the close button to appear. On the first click it reports the click, schedules the
 * ad's removal through CloseAdTask, and when focus transfer is on, stores an incremented show
 * count. The button serves both as the view to reveal and as the handler for the delayed tasks.
 */
package ad.mimo.nativeinters;

import android.widget.Button;

import com.weltaria.common.utils.SharedPreferencesUtil;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

class FeedAdListener implements MMFeedAd.FeedAdInteractionListener {
    final FeedAdLoader loader;
    final Button button;
    final String key;
    /**
     * Count read before this show; only used to persist showCount + 1 under key.
     */
    final int showCount;
    FeedAdListener(FeedAdLoader loader, Button button, String key, int showCount) {
        this.loader = loader;
        this.button = button;
        this.key = key;
        this.showCount = showCount;

    }

    @Override
    public void onAdShown(MMFeedAd ad) {
        loader.log("onAdShown");
        loader.notifyShowAd();

        if (button != null) {
            // The loader's delay is treated as seconds, since it is scaled by 1000 into
            // postDelayed milliseconds; a null button skips the reveal.
            button.postDelayed(new ShowCloseButtonTask(this), loader.delay_show_closebutton * 1000);
        }

    }

    @Override
    public void onAdError(MMFeedAd mmFeedAd, MMAdError mmAdError) {

        // Render errors are only logged; no failure is reported to the loader.
        loader.log(" onAdRenderFail 渲染失败");
    }

    @Override
    public void onAdClicked(MMFeedAd ad) {
        loader.log("onAdClicked");
        // The loader-wide flag lets only the first click report and schedule removal.
        if (loader.clicked) {// 多次click回调
            return;
        }
        loader.clicked = true;
        loader.notifyClickAd();

        //点击2秒后移除广告
        if (button != null) {
            button.postDelayed(new CloseAdTask(this), 2000);
        }

        // 焦点转移时记录出现次数
        if (loader.focusTransfer) {
            // The value is written from the count captured at construction, so repeated writes for
            // the same listener store the same number.
            SharedPreferencesUtil.getInstance().setInt(key, showCount + 1);
            loader.log("焦点转移出现次数加一，当前次数" + (showCount + 1));
        }

    }

}
