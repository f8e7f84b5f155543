/*
 * Adapts BaseDialog to a layout resource and a two-way listener: the layout id chosen by a
 * subclass is inflated as the dialog content, and the listener receives button actions and is told
 * when the dialog is dismissed. Subclass hooks run during the base constructor, and init runs
 * last, after the dismiss listener is in place.
 */
package com.lorlatra.common.anti_addiction.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

public abstract class ActionDialog extends BaseDialog {
    protected DialogListener callback;

    public interface DialogListener {
        boolean itemClick(int viewId, int action);

        void viewDismiss();
    }

    /**
     * The context must be an Activity or the cast throws, and the listener must be non-null
     * because every dismissal calls it.
     */
    public ActionDialog(Context context, DialogListener dialogListener) {
        super((Activity) context);
        this.callback = dialogListener;
        setOnDismissListener(new DismissListener() {
            @Override
            public void onDismiss() {
                ActionDialog.this.callback.viewDismiss();
            }
        });
        init();
    }

    private View inflateLayout(Context context, int layoutId) {
        return View.inflate(context, layoutId, null);
    }

    /**
     * Portrait is assumed once the activity is gone.
     */
    protected int getOrientation() {
        return getActivity() == null ? Configuration.ORIENTATION_PORTRAIT : getActivity().getResources().getConfiguration().orientation;
    }

    @Override
    public View onCreateView(Context context) {
        return inflateLayout(context, getLayoutId());
    }

    protected int getLayoutId() {
        return 0;
    }

    protected void init() {
    }
}
