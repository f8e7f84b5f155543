/*
 * A Dialog that hides the status and navigation bars each time its window gains focus. show() adds
 * the window while it cannot take focus, then makes it focusable again.
 */
package com.lorlatra.common.baseview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

/**
 * 包装 Dialog，在窗口获得焦点时隐藏状态栏与导航栏（沉浸式）。
 */
public class ImmersiveDialog extends Dialog {

    public ImmersiveDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * 隐藏状态栏和导航栏（沉浸式）。
     */
    private void hideSystemUi(View decorView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

            // Sticky immersive mode lets the bars come back briefly after a swipe, then hide
            // again.
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only gaining focus matters, because the system may have shown the bars while focus was
        // elsewhere.
        if (hasFocus) {
            View decorView = getWindow().getDecorView();
            hideSystemUi(decorView);
        }
    }

    @Override
    public void show() {
        // 显示期间暂设为不可获取焦点，显示后再恢复
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        // Once focusable again, the window can gain focus, and that gain hides the system bars
        // through onWindowFocusChanged.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
