/*
 * STAND-IN: the drawing of the ad SDK stand-ins' ads: the ad's words on a coloured ground, where a tap
 * is the ad's click, and a "关闭" word in its corner (tag "close") that is its close.
 */
package local.standin;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PlaceholderAdView {
    /** Fills the frame with the placeholder; onClose may be null (no close word). */
    public static <T extends FrameLayout> T fill(T frame, String words, final Runnable onClick, final Runnable onClose) {
        Context ctx = frame.getContext();
        TextView text = new TextView(ctx);
        text.setText(words);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(Color.rgb(30, 90, 160));
        text.setGravity(Gravity.CENTER);
        text.setMinHeight(120);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.run();
            }
        });
        frame.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (onClose != null) {
            TextView close = new TextView(ctx);
            close.setText("关闭");
            close.setTag("close");
            close.setTextColor(Color.BLACK);
            close.setBackgroundColor(Color.LTGRAY);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClose.run();
                }
            });
            frame.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        return frame;
    }

    /** Removes a view from its parent. */
    public static void remove(View v) {
        if (v != null && v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }
}
