/*
 * Keeps at most one test close button on the main activity. showCloseButton removes any earlier
 * button on the UI thread, then adds a new one at the top end corner with the given click
 * listener. hiddenCloseButton posts the removal to the button's own view queue, which runs on the
 * UI thread too.
 */
package ad.mimo.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.weltaria.common.UserAppHelper;

/** The test-mode close button laid over the top activity while an interstitial shows. */
public class CloseButtonManager {
    private static final CloseButtonManager instance = new CloseButtonManager();
    /**
     * Written only on the UI thread, through runOnUiThread and View.post.
     */
    private Button button;

    protected CloseButtonManager() {
    }

    public static CloseButtonManager getInstance() {
        return instance;
    }

    public void showCloseButton(final View.OnClickListener listener) {
        final Activity act = UserAppHelper.getInstance().getMainAct();
        // With no main activity, no button is added and the listener is never attached.
        if (act == null) {
            return;
        }
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The previous button is removed first, so repeated calls never stack buttons.
                hide();
                button = new Button(act);
                button.setText("关闭");
                button.setTextColor(Color.WHITE);
                button.setBackgroundColor(Color.DKGRAY);
                button.setOnClickListener(listener);
                act.addContentView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            }
        });
    }

    public void hiddenCloseButton() {
        if (button != null) {
            // The removal goes through the button's queue; it runs hide, which removes whichever
            // button is current by then.
            button.post(new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            });
        }
    }

    private void hide() {
        // The button is removed only if it is still attached to a ViewGroup; the field is cleared
        // either way.
        if (button != null && button.getParent() instanceof ViewGroup) {
            ((ViewGroup) button.getParent()).removeView(button);
        }
        button = null;
    }
}
