/*
 * Runs after the show delay and makes the listener's close button visible if a button exists.
 */
package ad.mimo.nativeinters;

import android.view.View;

class ShowCloseButtonTask implements Runnable {
    final FeedAdListener listener;

    ShowCloseButtonTask(FeedAdListener listener) {
        this.listener = listener;
    }

    public void run() {
        if (this.listener.button != null) {
            this.listener.loader.log(" 关闭按钮显示");
            this.listener.button.setVisibility(View.VISIBLE);
        }

    }
}
