/*
 * Builds a new GradientDrawable on each call, so every button gets its own drawable and changing
 * one leaves the others alone.
 */
package com.weltaria.game.feed;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Drawables of the feed widgets.
 */
public class FeedDrawables {

    /** The action button's background: the colour with slightly rounded corners. */
    public static Drawable buildBackground(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        // GradientDrawable takes the radius in pixels, so the corners look smaller on denser
        // screens.
        background.setCornerRadius(4);
        return background;
    }
}
