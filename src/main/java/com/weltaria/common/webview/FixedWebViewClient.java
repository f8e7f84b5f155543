/*
 * Handles a WebView whose render process has died: it detaches the WebView from its parent,
 * destroys it, and reports the event as handled so the app process keeps running.
 */
package com.weltaria.common.webview;

import android.os.Build;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltaria.common.utils.LogUtil;

public class FixedWebViewClient extends WebViewClient {
    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        LogUtil.log("FixedWebViewClient", "onRenderProcessGone: super");
        super.onRenderProcessGone(view, detail);
        // On API 26 and up, returning true tells the system the app has dealt with the loss, so
        // the process is not ended. The cast below assumes the WebView still has a ViewGroup
        // parent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogUtil.log("FixedWebViewClient", "onRenderProcessGone: Build.VERSION.SDK_INT >= Build.VERSION_CODES.O");
            if (detail.didCrash()) {
                LogUtil.log("FixedWebViewClient", "onRenderProcessGone: detail.didCrash(): true");
            } else {
                LogUtil.log("FixedWebViewClient", "onRenderProcessGone: detail.didCrash(): false");
            }
            // Handled either way, so the dead WebView goes, crashed or killed by the system.
            ((ViewGroup) view.getParent()).removeView(view);
            view.destroy();
            LogUtil.log("FixedWebViewClient", "onRenderProcessGone: return: true");
            return true;
        } else {
            LogUtil.log("FixedWebViewClient", "onRenderProcessGone: detail.didCrash(): return :false");
            // False leaves the default handling in place, under which the system ends the app
            // process.
            return false;
        }
    }
}
