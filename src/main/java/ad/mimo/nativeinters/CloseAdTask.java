/*
 * Posted two seconds after the first ad click; it clears the loader's cached ad, then reports the
 * ad as closed.
 */
package ad.mimo.nativeinters;

class CloseAdTask implements Runnable {
    final FeedAdListener listener;

    CloseAdTask(FeedAdListener listener) {
        this.listener = listener;
    }

    public void run() {
        this.listener.loader.log("点击广告2秒后移除广告");
        this.listener.loader.onFinishClearCache();
        this.listener.loader.notifyCloseAd();
    }

}
