/*
 * STAND-IN: the house-ad SDK's ad views (banner, splash): load draws a placeholder into the view and
 * posts success (or the asked-for failure); once loaded and on a window it is displayed. A tap on it is a click,
 * a tap on its "关闭" the close.
 */
package ad.api;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.weltaria.api.utils.ApiViewListener;

import local.standin.PlaceholderAdView;

public class PlaceholderAdFrame extends FrameLayout {
    private final String posId;
    private final String words;
    private ApiViewListener listener;
    private boolean loaded;
    private boolean shown;

    protected PlaceholderAdFrame(Context context, String posId, String words, ApiViewListener listener) {
        super(context);
        this.posId = posId;
        this.words = words;
        this.listener = listener;
    }

    public void load() {
        final String failure = ApiStandIn.load(posId);
        if (failure == null) {
            PlaceholderAdView.fill(this, words, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onClicked(PlaceholderAdFrame.this);
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    PlaceholderAdView.remove(PlaceholderAdFrame.this);
                    if (listener != null) {
                        listener.onClosedAd(PlaceholderAdFrame.this);
                    }
                }
            });
            addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    displayed();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
        ApiStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (failure != null) {
                    listener.onRecieveFailed(PlaceholderAdFrame.this, failure);
                } else {
                    loaded = true;
                    listener.onRecieveSuccess(PlaceholderAdFrame.this);
                    if (isAttachedToWindow()) {
                        displayed();
                    }
                }
            }
        });
    }

    private void displayed() {
        if (loaded && !shown && listener != null) {
            shown = true;
            listener.onDisplayed(this);
        }
    }

    public void destroy() {
        listener = null;
        PlaceholderAdView.remove(this);
    }
}
