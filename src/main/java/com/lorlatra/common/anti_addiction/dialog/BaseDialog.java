/*
 * Wraps an Android Dialog for an Activity held through a WeakReference, so getActivity can return
 * null once that Activity is collected. The constructor sets up the window (no title, zero decor
 * padding, width from getSize, transparent background, no animation) and builds the content from
 * onCreateView. As a result, a subclass's getSize, onCreateView, isCancelable and
 * isCanceledOnTouchOutside are called before that subclass's own constructor body and field
 * initializers run. Showing and dismissing go through show and dismissDelayed, and one
 * DismissListener at a time is forwarded from the dialog.
 */
package com.lorlatra.common.anti_addiction.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lorlatra.common.anti_addiction.R;

import java.lang.ref.WeakReference;

public abstract class BaseDialog {
    protected WeakReference<Activity> activityRef;
    protected Dialog dialog;
    private DismissListener dismissListener;

    public static final class Size {
        private final int height;
        private final int width;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getHeight() {
            return this.height;
        }

        public int getWidth() {
            return this.width;
        }
    }

    public interface DismissListener {
        void onDismiss();
    }

    protected abstract Size getSize();

    public abstract View onCreateView(Context context);

    protected boolean isCancelable() {
        return false;
    }

    protected boolean isCanceledOnTouchOutside() {
        return false;
    }

    public BaseDialog(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        this.dialog = new Dialog(activity);
        Window window = this.dialog.getWindow();
        // It must be requested before setContentView.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = getSize().getWidth();
        // getSize fixes only the width.
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        window.setWindowAnimations(R.style.DialogNoAnimation);
        // Content is built inside the constructor, so any subclass field read by onCreateView
        // still holds its default unless onCreateView itself assigns it.
        this.dialog.setContentView(createContentView(activity));
        this.dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        this.dialog.setCancelable(isCancelable());
        // Only the content's own background shows.
        this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void show() {
        // Repeated calls while the dialog is visible are ignored.
        if (this.dialog != null && !this.dialog.isShowing()) {
            this.dialog.show();
        }
    }

    /**
     * The dismiss is posted 500 ms later on the calling thread's Looper, which that thread must
     * have. The dismiss then fires whatever listener was set through setOnDismissListener.
     */
    public void dismissDelayed() {
        if (this.dialog != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BaseDialog.this.dialog.dismiss();
                }
            }, 500L);
        }
    }

    protected View createContentView(Context context) {
        return onCreateView(context);
    }

    protected Activity getActivity() {
        if (this.activityRef != null) {
            return this.activityRef.get();
        }
        return null;
    }

    /**
     * The field is read only when the dialog dismisses, so each call replaces the previous
     * listener; without any call, dismissal notifies no one.
     */
    public void setOnDismissListener(DismissListener listener) {
        this.dismissListener = listener;
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                BaseDialog.this.dismissListener.onDismiss();
            }
        });
    }
}
