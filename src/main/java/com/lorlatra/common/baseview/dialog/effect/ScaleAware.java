/*
 * ScaledDialog implements this interface and calls both methods in this order from
 * createContentView.
 */
package com.lorlatra.common.baseview.dialog.effect;

import android.view.View;

/**
 * The hook a scaled dialog runs right after its content view is made: the scale ratio for the
 * screen, then the layout update with it.
 */
public interface ScaleAware {
    float getScaleRatio();

    void updateLayout(float scaleRatio, View contentView);
}
