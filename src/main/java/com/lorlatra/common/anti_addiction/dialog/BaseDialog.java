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

/**
 * Wraps a platform Dialog and holds the activity weakly, so getActivity may return null once the
 * activity is gone.
 */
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

    /**
     * getSize, onCreateView, isCanceledOnTouchOutside and isCancelable are called here, before any
     * subclass constructor body or field initializer runs. Overrides must not rely on state set
     * there.
     */
    public BaseDialog(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        this.dialog = new Dialog(activity);
        Window window = this.dialog.getWindow();
        // 1 is Window.FEATURE_NO_TITLE. It must be requested before setContentView.
        this.dialog.requestWindowFeature(1);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = getSize().getWidth();
        // -2 is WRAP_CONTENT, so getSize fixes only the width.
        attributes.height = -2;
        window.setAttributes(attributes);
        window.setWindowAnimations(R.style.DialogNoAnimation);
        this.dialog.setContentView(createContentView(activity));
        this.dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        this.dialog.setCancelable(isCancelable());
        // 17170445 is android.R.color.transparent, so only the content's own background shows.
        this.dialog.getWindow().setBackgroundDrawableResource(17170445);
    }

    public void show() {
        Dialog currentDialog = this.dialog;
        // Calling this while the dialog is already visible does nothing.
        if (currentDialog != null && !currentDialog.isShowing()) {
            this.dialog.show();
        }
    }

    /**
     * Dismisses after 500 ms. The Handler uses the calling thread's looper.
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
        WeakReference<Activity> weakReference = this.activityRef;
        if (weakReference != null) {
            return weakReference.get();
        }
        return null;
    }

    /**
     * Replaces any earlier listener. The stored listener must be non-null whenever the dialog is
     * dismissed.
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
