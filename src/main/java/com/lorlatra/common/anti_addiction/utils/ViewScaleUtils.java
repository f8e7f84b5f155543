package com.lorlatra.common.anti_addiction.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewScaleUtils {
    public static void scaleViews(float f, View... views) {
        for (View view : views) {
            scaleView(f, view);
        }
    }

    /**
     * Scales text size, padding, fixed width and height, and margins in place, so a second call
     * compounds the factor. Values are truncated, e.g. 15px × 1.1 becomes 16. The view must
     * already have layout params.
     */
    public static void scaleView(float f, View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Unit 0 is pixels, matching getTextSize.
            textView.setTextSize(0, textView.getTextSize() * f);
        }
        view.setPadding((int) (((float) view.getPaddingLeft()) * f), (int) (((float) view.getPaddingTop()) * f), (int) (((float) view.getPaddingRight()) * f), (int) (((float) view.getPaddingBottom()) * f));
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, and they stay unscaled.
        if (!(layoutParams.width == -1 || layoutParams.width == -2)) {
            layoutParams.width = (int) (((float) layoutParams.width) * f);
        }
        if (!(layoutParams.height == -1 || layoutParams.height == -2)) {
            layoutParams.height = (int) (((float) layoutParams.height) * f);
        }
        // Margins are scaled only for LinearLayout and RelativeLayout params; other parent types
        // keep theirs.
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layoutParams;
            linearParams.topMargin = (int) (((float) linearParams.topMargin) * f);
            linearParams.bottomMargin = (int) (((float) linearParams.bottomMargin) * f);
            linearParams.leftMargin = (int) (((float) linearParams.leftMargin) * f);
            linearParams.rightMargin = (int) (((float) linearParams.rightMargin) * f);
        }
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) layoutParams;
            relativeParams.topMargin = (int) (((float) relativeParams.topMargin) * f);
            relativeParams.bottomMargin = (int) (((float) relativeParams.bottomMargin) * f);
            relativeParams.leftMargin = (int) (((float) relativeParams.leftMargin) * f);
            relativeParams.rightMargin = (int) (((float) relativeParams.rightMargin) * f);
        }
        view.setLayoutParams(layoutParams);
    }
}
