package com.lorlatra.common.baseview.dialog;

import android.content.Context;
import android.view.View;

import com.lorlatra.common.baseview.dialog.effect.AlphaAware;

public abstract class FadeDialog extends LayoutDialog implements AlphaAware {
    @Override
    protected DialogWindow createDialog() {
        // Never called, since shouldFillScreen keeps its default of true.
        return null;
    }
    private float alpha = 1f;
    public FadeDialog(Context context, ItemCallback callback) {
        super(context, callback);
    }
    @Override
    public View createContentView(Context context) {
        View contentView =  super.createContentView(context);
        // Runs inside the base constructor, so getAlpha is called before FadeDialog's own fields
        // are initialized.
        alpha = getAlpha();
        applyAlpha(alpha,contentView);
        return contentView;
    }

}
