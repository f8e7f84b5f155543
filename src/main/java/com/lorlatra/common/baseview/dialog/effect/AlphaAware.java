package com.lorlatra.common.baseview.dialog.effect;

import android.view.View;

/**
 * The hook a fading dialog runs right after its content view is made: the scale ratio for the
 * screen, then the layout update with it. getAlpha/applyAlpha are the names the dialog calls.
 */
public interface AlphaAware {
    float getScaleRatio();

    void updateLayout(float scaleRatio, View contentView);

    default float getAlpha() {
        return getScaleRatio();
    }

    default void applyAlpha(float alpha, View contentView) {
        updateLayout(alpha, contentView);
    }
}
