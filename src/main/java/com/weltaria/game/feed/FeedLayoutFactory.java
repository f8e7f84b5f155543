/*
 * Collects the game's rectangles for one feed widget and turns them into FrameLayout.LayoutParams
 * for the ad's parts. The rectangles arrive in the game's absolute coordinates; box subtracts the
 * root rectangle's corner, so every margin is relative to the widget. The icon, button, title and
 * description boxes are all cut from the footer rectangle, and without a footer they are built
 * from a zero rectangle.
 */
package com.weltaria.game.feed;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;


import java.util.HashMap;
import java.util.Map;

/**
 * The rectangles the game sends for one feed widget, by key ("root", "picture", "footer"), and the
 * boxes of the ad's parts made from them. Each box is new, placed from the widget's own corner (the
 * root rectangle's).
 */
public class FeedLayoutFactory {
    /**
     * One rectangle per key; a later setRect with the same key replaces the earlier one.
     */
    private final Map<String, FeedAdEvent> rects = new HashMap<>();

    public void setRect(FeedAdEvent rect) {
        rects.put(rect.key, rect);
    }

    /** True once the picture and the footer rectangles have come. */
    public boolean isReady() {
        // Root is not required; without it box uses the absolute coordinates as margins.
        return rects.containsKey(FeedNativeProviderImpl.KEY_PICTURE) && rects.containsKey(FeedNativeProviderImpl.KEY_FOOTER);
    }

    /** The rectangle of the key; the whole widget when it has not come. */
    public FrameLayout.LayoutParams buildParams(String key) {
        FeedAdEvent rect = rects.get(key);
        if (rect == null) {
            return box(0, 0, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        // Example: root at (100, 200) and picture at (120, 260) sized 300x150 give margins 20 and
        // 60 with size 300x150.
        return box(rect.left, rect.top, rect.width, rect.height);
    }

    /** The icon: a square at the footer's left. */
    public FrameLayout.LayoutParams buildIconParams(Context context) {
        FeedAdEvent footer = footer();
        // Example: a footer at (100, 400) with height 80 gives an 80x80 icon at the footer's
        // top-left corner.
        return box(footer.left, footer.top, footer.height, footer.height);
    }

    /** The action button: a quarter of the footer's width at its right, half its height, centred. */
    public FrameLayout.LayoutParams buildButtonParams() {
        FeedAdEvent footer = footer();
        int width = footer.width / 4;
        int height = footer.height / 2;
        // Example: a 400x80 footer at (100, 400) gives a 100x40 button at (400, 420), flush with
        // the footer's right edge and vertically centred; integer division drops remainders.
        return box(footer.left + footer.width - width, footer.top + (footer.height - height) / 2, width, height);
    }

    /** The title: the footer's upper half, from leftOffset to rightReserve before its right. */
    public FrameLayout.LayoutParams buildTitleParams(Context context, int leftOffset, int rightReserve) {
        FeedAdEvent footer = footer();
        // The offsets leave room beside the text, e.g. for an icon on the left and the button on
        // the right; an odd height rounds down, so 81 gives a 40-pixel title.
        return box(footer.left + leftOffset, footer.top, footer.width - leftOffset - rightReserve, footer.height / 2);
    }

    /** The description: the footer's lower half, with the title's offsets. */
    public FrameLayout.LayoutParams buildFooterParams(Context context, int leftOffset, int rightReserve) {
        FeedAdEvent footer = footer();
        int top = footer.height / 2;
        // The description takes the remainder, so a height of 81 splits as 40 plus 41 and no pixel
        // is lost.
        return box(footer.left + leftOffset, footer.top + top, footer.width - leftOffset - rightReserve, footer.height - top);
    }

    private FeedAdEvent footer() {
        FeedAdEvent footer = rects.get(FeedNativeProviderImpl.KEY_FOOTER);
        // A new zero rectangle, not stored, when the footer has not come; the icon and button
        // boxes cut from it then have zero size.
        return footer != null ? footer : new FeedAdEvent(FeedNativeProviderImpl.KEY_FOOTER, 0, 0, 0, 0);
    }

    private FrameLayout.LayoutParams box(int left, int top, int width, int height) {
        FeedAdEvent root = rects.get(FeedNativeProviderImpl.KEY_ROOT);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        // With no root rectangle the coordinates become the margins unchanged.
        params.leftMargin = root != null ? left - root.left : left;
        params.topMargin = root != null ? top - root.top : top;
        // Top-left gravity makes FrameLayout measure both margins from the widget's top-left
        // corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        return params;
    }
}
