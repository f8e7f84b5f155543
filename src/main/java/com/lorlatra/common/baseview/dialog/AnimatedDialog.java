/*
 * Keeps the immersive behaviour of its parent and, each time the window gains focus, turns off the
 * window's animations.
 */
package com.lorlatra.common.baseview.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 沉浸式对话框，在获得焦点时移除窗口动画。
 */
public class AnimatedDialog extends ImmersiveDialog {

    public AnimatedDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getWindow().setWindowAnimations(0);// 去除窗口动画
        }
    }
}
