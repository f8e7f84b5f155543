/*
 * Lays a transparent, screen-sized view over an activity while a full-screen ad shows, and turns a
 * finished touch on it into a close request to the listener. addFullScreenView builds the overlay
 * on the UI thread after removing any earlier one, and removeFullScreenView posts the removal to
 * the overlay's thread. Both work on the one view field, which is null whenever no overlay is
 * attached.
 */
package ad.mimo.utils;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.weltaria.common.UserAppHelper;

/** A transparent view over the whole activity while a full-screen ad shows: a touch on it closes the ad. */
public class FullScreenAdManager {
    private static FullScreenAdManager instance;
    private final Context context;
    private View view;

    public interface FullScreenCloseListener {
        void onTouchCloseAd();
    }

    private FullScreenAdManager(Context context) {
        this.context = context;
    }

    public static synchronized FullScreenAdManager getInstance(Context context) {
        // A different non-null context replaces the manager, and the new one starts with no
        // overlay; a null context keeps the current manager.
        if (instance == null || (context != null && instance.context != context)) {
            instance = new FullScreenAdManager(context);
        }
        return instance;
    }

    public void addFullScreenView(final FullScreenCloseListener listener) {
        // Falls back to the app's main activity when the stored context is not an Activity; with
        // neither, nothing is shown.
        final Activity act = context instanceof Activity ? (Activity) context : UserAppHelper.getInstance().getMainAct();
        if (act == null) {
            return;
        }
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dropping the previous overlay first keeps at most one overlay attached per
                // manager.
                remove();
                view = new View(act);
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            listener.onTouchCloseAd();
                        }
                        // Every touch is consumed, so the views under the overlay receive none;
                        // only ACTION_UP calls the listener.
                        return true;
                    }
                });
                act.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }

    public void removeFullScreenView() {
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    remove();
                }
            });
        }
    }

    private void remove() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }
}
