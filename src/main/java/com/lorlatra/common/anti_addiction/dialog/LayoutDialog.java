/*
 * Builds the standard anti-addiction dialog frame: a background box sized from the screen, a title
 * sized from that box, and a content frame that subclasses fill from onSizeChanged. All of this
 * runs once, inside onCreateView as called from the base constructor, so size and scaling are
 * fixed at construction. Text is scaled by the box height against a reference height. Button
 * clicks go through onButtonClick to the listener, whose answer decides whether the dialog closes.
 * By default neither back nor an outside touch closes it.
 */
package com.lorlatra.common.anti_addiction.dialog;

import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorlatra.common.anti_addiction.R;
import com.lorlatra.common.anti_addiction.utils.ThemeUtils;
import com.lorlatra.common.anti_addiction.utils.ViewScaleUtils;

public class LayoutDialog extends ActionDialog {
    protected RelativeLayout bgLayout;
    protected FrameLayout contentLayout;
    protected boolean cancelLocked = false;
    protected int dialogHeight;
    private Size size;
    protected TextView titleView;
    protected ConstraintLayout rootLayout;

    public LayoutDialog(Context context, ActionDialog.DialogListener dialogListener) {
        super(context, dialogListener);
    }

    /**
     * The casts need bgLayout inside a ConstraintLayout and titleView inside a RelativeLayout. A
     * 974 px box gives the title (int)(974 × 0.163) = 158 px, except in themes 4 and 6, where the
     * title keeps its layout height. Sizes are applied first, then onSizeChanged lets subclasses
     * add content, and only then is text scaled, so scaleText overrides can reach that content.
     */
    private void adjustLayout() {
        Activity activity = getActivity();
        if (activity != null) {
            ConstraintLayout.LayoutParams bgParams = (ConstraintLayout.LayoutParams) bgLayout.getLayoutParams();
            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            bgParams.width = getSize().getWidth();
            bgParams.height = getSize().getHeight();
            if (!(ThemeUtils.getThemeType(getActivity()) == 4 || ThemeUtils.getThemeType(getActivity()) == 6)) {
                titleParams.height = (int) (bgParams.height * 0.163f);
            }
            titleView.setLayoutParams(titleParams);
            bgLayout.setLayoutParams(bgParams);
            if (ThemeUtils.getThemeType(activity) == 3 && getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                rootLayout.setPadding(0, 0, 0, 0);
            }
            this.dialogHeight = bgParams.height;
            onSizeChanged(bgParams.width, bgParams.height);
            applyHeightScale(this.dialogHeight);
        }
    }

    // Scales relative to a 379dp reference height.
    private void applyHeightScale(int height) {
        // Example: 974 px at density 3 is pxToDp 325 dp, giving a scale of 325/379, about 0.858;
        // boxes taller than the reference give scales above 1.
        scaleText((float) (pxToDp(getActivity(), height) / 379.0d));
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 50 dp at
        // density 2.75 is 137.5 + 0.5, giving 138.
        return (int) ((context.getResources().getDisplayMetrics().density * dp) + 0.5f);
    }

    /**
     * The button is disabled at once so repeated taps cannot queue more callbacks. The result is
     * read after twice the press-animation duration. True keeps the button disabled and dismisses
     * the dialog, whose dismiss listener tells the callback; false re-enables it.
     */
    void onButtonClick(View view, int action) {
        view.setEnabled(false);
        int duration = getActivity().getResources().getInteger(R.integer.btn_scale_animation_duration);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (LayoutDialog.this.callback.itemClick(view.getId(), action)) {
                    LayoutDialog.this.dismissDelayed();
                    return;
                }
                view.setEnabled(true);
            }
        }, duration * 2);
    }

    public static int pxToDp(Context context, float px) {
        return (int) ((px / context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public void setPressAnimator(Context context, View... views) {
        for (View view : views) {
            view.setStateListAnimator(AnimatorInflater.loadStateListAnimator(context, R.animator.btn_pressed_animator));
        }
    }

    @Override
    protected boolean isCancelable() {
        // Back-press cancellation and outside-touch cancellation both need cancelLocked clear and
        // isBackAllowed true. The defaults leave both off, and the base constructor reads them
        // once.
        return !this.cancelLocked && isBackAllowed();
    }

    @Override
    protected Size getSize() {
        // The size is computed at the first call, inside the base constructor, and cached, so this
        // instance keeps it through later rotations. The box is capped at 400 dp, leaves 50 dp of
        // screen margin, and has a height 1.0478 times its width. Portrait example at density 3 on
        // a 1080 px wide screen: width = min(1080 − 150, 1200) = 930, and height = (int)(974.45 +
        // 0.5) = 974.
        if (this.size == null) {
            Context activityContext = getActivity();
            int maxWidth = dpToPx(activityContext, 400.0f);
            int height;
            int width;
            if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                width = Math.min(getScreenWidth(activityContext) - dpToPx(activityContext, 50.0f), maxWidth);
                height = (int) (1.0478f * width + 0.5d);
            } else {
                height = Math.min(getScreenHeight(activityContext) - dpToPx(activityContext, 50.0f), maxWidth);
                width = (int) (height / 1.0478f + 0.5d);
            }
            this.size = new Size(width, height);
        }
        return this.size;
    }

    @Override
    public View onCreateView(Context context) {
        View view = super.onCreateView(context);
        this.bgLayout = (RelativeLayout) view.findViewById(R.id.dialog_bg_rl);
        rootLayout = (ConstraintLayout) view.findViewById(R.id.root_cl);
        this.titleView = (TextView) view.findViewById(R.id.title);
        this.contentLayout = (FrameLayout) view.findViewById(R.id.content_fl);
        adjustLayout();
        return view;
    }

    protected int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    protected int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    protected void scaleText(float scale) {
        // Themes 4 and 6 also scale the title's padding, size and margins. Other themes scale only
        // its text size, because their title height was already set from the box in adjustLayout.
        if (ThemeUtils.getThemeType(getActivity()) == 4 || ThemeUtils.getThemeType(getActivity()) == 6) {
            ViewScaleUtils.scaleViews(scale, titleView);
        } else {
            this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.titleView.getTextSize() * scale);
        }
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return !this.cancelLocked && isBackAllowed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_anti_addiction_base;
    }

    protected void onSizeChanged(int width, int height) {
        this.dialogHeight = height;
    }

    protected boolean isBackAllowed() {
        return false;
    }

    @Override
    protected void init() {
        super.init();
    }
}
