/* STAND-IN: the house-ad SDK's banner view, drawn as a placeholder (see PlaceholderAdFrame). */
package ad.api.core.view;

import android.content.Context;

import com.weltaria.api.utils.ApiViewListener;

import ad.api.PlaceholderAdFrame;

public class BannerAdView extends PlaceholderAdFrame {
    public BannerAdView(Context context, int apiId, String appId, String posId, ApiViewListener listener) {
        super(context, posId, "House banner ad", listener);
    }

    public void setRotate(boolean rotate) {
    }

    public void setAutoRefresh(boolean autoRefresh) {
    }
}
