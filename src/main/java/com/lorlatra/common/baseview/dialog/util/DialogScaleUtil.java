/*
 * A pass-through that forwards the ratio and the views unchanged, so dialogs and anti-addiction
 * pages scale identically.
 */
package com.lorlatra.common.baseview.dialog.util;

import android.view.View;

import com.lorlatra.common.anti_addiction.utils.ViewScaleUtils;

/** Scales views for a dialog; the same job as {@link ViewScaleUtils#scaleViews}. */
public class DialogScaleUtil {
    public static void scaleViews(float scaleRatio, View... views) {
        ViewScaleUtils.scaleViews(scaleRatio, views);
    }
}
