/*
 * Holds the colours the game sets for one feed widget and answers a fixed default for any key it
 * has not set.
 */
package com.weltaria.game.feed;

import android.graphics.Color;


import java.util.HashMap;
import java.util.Map;

/**
 * The colours the game sets for one feed widget, by key (title text, button background, button
 * text).
 */
public class ColorResolver {
    private final Map<String, Integer> colors = new HashMap<>();

    public void record(String key, int color) {
        colors.put(key, color);
    }

    /** The colour set for the key; unset: a dark title, a blue button with white text. */
    public int resolveColor(String key) {
        Integer color = colors.get(key);
        if (color != null) {
            // The null check is on the map entry, so a colour stored as 0, fully transparent, is
            // still returned.
            return color;
        }
        if (FeedNativeProviderImpl.KEY_TITLE.equals(key)) {
            return Color.rgb(0x44, 0x44, 0x44);
        }
        if (FeedNativeProviderImpl.KEY_VBC_ACTION.equals(key)) {
            return Color.rgb(0x2D, 0x8C, 0xF0);
        }
        // Any other key, including the button text and unknown keys, gets opaque white.
        return Color.WHITE;
    }
}
