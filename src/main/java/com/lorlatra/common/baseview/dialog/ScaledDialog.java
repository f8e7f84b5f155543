/*
 * A dialog that scales its content once, when the content is built. createContentView takes the
 * base's view, asks the subclass for a ratio, and has it lay the view out with that ratio before
 * returning it.
 */
package com.lorlatra.common.baseview.dialog;

import android.content.Context;
import android.view.View;

import com.lorlatra.common.baseview.dialog.effect.ScaleAware;

public abstract class ScaledDialog extends LayoutDialog implements ScaleAware {
    @Override
    protected DialogWindow createDialog() {
        // Never called, since shouldFillScreen keeps its default of true.
        return null;
    }
    private float scaleRatio = 1f;
    public ScaledDialog(Context context, ItemCallback callback) {
        super(context, callback);
    }
    @Override
    public View createContentView(Context context) {
        View contentView =  super.createContentView(context);
        // Runs inside the base constructor, so getScaleRatio is called before ScaledDialog's own
        // fields are initialized.
        scaleRatio = getScaleRatio();
        // The ratio is applied before the view is returned, so the dialog never shows it unscaled.
        updateLayout(scaleRatio,contentView);
        return contentView;
    }

}
