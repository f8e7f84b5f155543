/*
 * A spinning arc drawn in code. startLoading runs an endless animator that sets the start angle
 * and redraws. stopLoading or detaching from the window cancels the animator.
 */
package com.tallara.dbtlogin;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The login dialog's spinner: a turning arc while a channel login runs.
 */
public class DBTLoginProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Null while stopped; stopLoading resets it so that a new start builds a fresh animator.
     */
    private ValueAnimator animator;
    /**
     * Start angle of the arc in degrees, 0 to 360, written by the animator on each frame.
     */
    private float angle;

    public DBTLoginProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // 6 dp turned into pixels, so the stroke looks the same on every screen density.
        paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
    }

    public void startLoading() {
        // Cancels any animator still running, so a second call does not leave two of them
        // invalidating the view.
        stopLoading();
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        // One full turn each second, repeated until it is cancelled.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopLoading() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator before the view goes, so it does not keep redrawing a view that is
        // off screen.
        stopLoading();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the oval's edge; an inset of one full width keeps it inside the
        // view's bounds.
        float inset = paint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // A 270° arc leaves a 90° gap, and that gap shows the turning as angle moves.
        canvas.drawArc(oval, angle, 270f, false, paint);
    }
}
