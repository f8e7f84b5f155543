/*
 * STAND-IN: the house-ad SDK's video: load posts success (or the asked-for failure); show lays a
 * placeholder over the activity, posts its display, and completes after VIDEO_MS of looper time. A tap on
 * it is a click, a tap on its "关闭" the close.
 */
package ad.api.core.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.weltaria.api.utils.ApiViewListener;

import ad.api.ApiStandIn;
import local.standin.PlaceholderAdView;

public class VideoAdView {
    public static final long VIDEO_MS = 1000;
    private final Context context;
    private final String posId;
    private final ApiViewListener listener;
    private FrameLayout view;

    public VideoAdView(Context context, int apiId, String appId, String posId, ApiViewListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void load() {
        final String failure = ApiStandIn.load(posId);
        ApiStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    listener.onRecieveFailed(null, failure);
                } else {
                    listener.onRecieveSuccess(null);
                }
            }
        });
    }

    public void show() {
        view = PlaceholderAdView.fill(new FrameLayout(context), "House video ad", new Runnable() {
            @Override
            public void run() {
                listener.onClicked(view);
            }
        }, new Runnable() {
            @Override
            public void run() {
                PlaceholderAdView.remove(view);
                listener.onClosedAd(view);
                view = null;
            }
        });
        ((Activity) context).addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ApiStandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onDisplayed(view);
            }
        });
        ApiStandIn.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    listener.onCompleted(view);
                }
            }
        }, VIDEO_MS);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
