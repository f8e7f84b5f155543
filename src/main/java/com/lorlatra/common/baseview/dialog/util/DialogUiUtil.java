/*
 * Static helpers for dialog pages. Two of them read DisplayMetrics and divide pixels by density,
 * and setupButtons gives each button the pressed-state animator.
 */
package com.lorlatra.common.baseview.dialog.util;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.lorlatra.common.baseview.R;

/** Screen sizes in dp (the unit the page layouts are written in) and the buttons' press effect. */
public class DialogUiUtil {
    /** The screen's width in dp, for a portrait page. */
    public static float getPortraitSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, 1080 pixels at density 3.0 gives 360 dp; in portrait the width is the short
        // side.
        return metrics.widthPixels / metrics.density;
    }

    /** The screen's height in dp, for a landscape page. */
    public static float getLandscapeSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels / metrics.density;
    }

    public static void setupButtons(Context context, View... buttons) {
        for (View button : buttons) {
            // A separate animator is loaded for every button; this call needs API level 21 or
            // later.
            button.setStateListAnimator(AnimatorInflater.loadStateListAnimator(context, R.animator.btn_pressed_animator));
        }
    }
}
