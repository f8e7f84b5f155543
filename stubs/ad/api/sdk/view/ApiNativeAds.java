/*
 * STAND-IN: the house-ad SDK's native ad: load writes its icon into ApiCacheUtils' folder and posts
 * success with a placeholder view (or the asked-for failure). Its bundle holds the icon file name, a
 * title and a text; reportShow is its display, a tap on its view its click.
 */
package ad.api.sdk.view;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.weltaria.api.utils.ApiCacheUtils;
import com.weltaria.api.utils.ApiViewListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ad.api.ApiStandIn;
import local.server.PlaceholderImageService;
import local.standin.PlaceholderAdView;

public class ApiNativeAds {
    private final Context context;
    private final String posId;
    private ApiViewListener listener;
    private final Bundle bundle = new Bundle();
    private FrameLayout view;

    public ApiNativeAds(Context context, int apiId, String appId, String posId, ApiViewListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void load() {
        String failure = ApiStandIn.load(posId);
        if (failure == null) {
            try (FileOutputStream out = new FileOutputStream(new File(ApiCacheUtils.getCacheDir(), "api_icon_" + posId + ".png"))) {
                out.write(PlaceholderImageService.png());
            } catch (IOException e) {
                failure = e.getMessage();
            }
        }
        final String result = failure;
        if (result == null) {
            bundle.putString("icon", "api_icon_" + posId + ".png");
            bundle.putString("title", "House native ad");
            bundle.putString("text", "A placeholder house ad");
            view = PlaceholderAdView.fill(new FrameLayout(context), "House native ad", new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onClicked(view);
                    }
                }
            }, null);
        }
        ApiStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (result != null) {
                    listener.onRecieveFailed(null, result);
                } else {
                    listener.onRecieveSuccess(view);
                }
            }
        });
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void reportShow() {
        if (listener != null) {
            listener.onDisplayed(view);
        }
    }

    /** A click the caller hands in: the SDK opens the ad's target (none here); the caller reports it. */
    public void handleClick() {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        listener = null;
        PlaceholderAdView.remove(view);
    }
}
