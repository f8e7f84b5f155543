/* STAND-IN: the house-ad SDK's splash view, drawn as a placeholder (see PlaceholderAdFrame). */
package ad.api.sdk.view;

import android.content.Context;

import com.weltaria.api.utils.ApiViewListener;

import ad.api.PlaceholderAdFrame;

public class ApiSplashView extends PlaceholderAdFrame {
    public ApiSplashView(Context context, int apiId, String appId, String posId, ApiViewListener listener) {
        super(context, posId, "House splash ad", listener);
    }

    public void setRotate(boolean rotate) {
    }
}
