/*
 * Multiplies a view's text size, padding, fixed width and height, and margins by a single factor;
 * LayoutDialog uses this for its title in some themes. Each call scales the view's current values,
 * so scaling the same view twice compounds the factor.
 */
package com.lorlatra.common.anti_addiction.utils;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewScaleUtils {
    public static void scaleViews(float scale, View... views) {
        for (View view : views) {
            scaleView(scale, view);
        }
    }

    public static void scaleView(float scale, View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // In pixels, matching getTextSize.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
        }
        // Each value is truncated, so a 10 px padding at scale 0.858 becomes 8.
        view.setPadding((int) (view.getPaddingLeft() * scale), (int) (view.getPaddingTop() * scale), (int) (view.getPaddingRight() * scale), (int) (view.getPaddingBottom() * scale));
        // The view must already have layout params, or the field reads below fail.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // MATCH_PARENT and WRAP_CONTENT stay unscaled.
        if (!(layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT || layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT)) {
            // Those two constants are negative flags that multiplying would corrupt; a real 100 px
            // width at 0.858 becomes 85.
            layoutParams.width = (int) (layoutParams.width * scale);
        }
        if (!(layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT || layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT)) {
            layoutParams.height = (int) (layoutParams.height * scale);
        }
        // Margins are scaled only for LinearLayout and RelativeLayout params; other params types,
        // such as ConstraintLayout's, keep theirs.
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layoutParams;
            linearParams.topMargin = (int) (linearParams.topMargin * scale);
            linearParams.bottomMargin = (int) (linearParams.bottomMargin * scale);
            linearParams.leftMargin = (int) (linearParams.leftMargin * scale);
            linearParams.rightMargin = (int) (linearParams.rightMargin * scale);
        }
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) layoutParams;
            relativeParams.topMargin = (int) (relativeParams.topMargin * scale);
            relativeParams.bottomMargin = (int) (relativeParams.bottomMargin * scale);
            relativeParams.leftMargin = (int) (relativeParams.leftMargin * scale);
            relativeParams.rightMargin = (int) (relativeParams.rightMargin * scale);
        }
        // Setting the params again requests a new layout, so the changed sizes take effect.
        view.setLayoutParams(layoutParams);
    }
}
