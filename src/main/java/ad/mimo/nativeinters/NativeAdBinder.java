/*
 * Connects a native ad view and its content map to a listener, passing show, click and remove
 * events on to it when one is set.
 */
package ad.mimo.nativeinters;

import android.view.View;

import java.util.HashMap;

public class NativeAdBinder {

    private NativeAdListener listener;
    private HashMap<String, Object> content;

    public NativeAdBinder(NativeAdListener lis) {
        this.listener = lis;
    }

    public void attachAdView(View view) {
        if (listener != null)
            listener.onShowNativeAd(view);
    }

    public HashMap<String, Object> getContent() {
        return content;
    }

    /**
     * Returns the value's toString for a key, or an empty string when the map or the value is
     * null.
     */
    public String getContentValue(String key) {
        if (content != null && content.get(key) != null)
            return content.get(key).toString();
        return "";
    }

    public void onClickAd(View view) {
        if (listener != null)
            listener.onClickNativeAd(view);
    }

    public void onRemoveAd(View view) {
        if (listener != null)
            listener.onRemoveNativeAd(view);
    }

    public void setContent(HashMap<String, Object> content) {
        this.content = content;
    }

    public void setListener(NativeAdListener lis) {
        this.listener = lis;
    }

    public interface NativeAdListener {
        public void onClickNativeAd(View v);

        public void onRemoveNativeAd(View v);

        public void onShowNativeAd(View v);
    }
}
