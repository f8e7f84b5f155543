/*
 * The base for privacy pages. An ActionListener is an ItemCallback with nothing added, so the
 * listener reaches LayoutDialog unchanged as its item callback.
 */
package com.lorlatra.common.privacyv2.dialog;

import android.content.Context;

import com.lorlatra.common.baseview.dialog.LayoutDialog;

/** A full-screen privacy page whose clicks go to an {@link ActionListener}. */
public abstract class PrivacyActionDialog extends LayoutDialog {

    /** itemClick(viewId, action): true closes the page. */
    public interface ActionListener extends LayoutDialog.ItemCallback {
    }

    public PrivacyActionDialog(Context context, ActionListener listener) {
        super(context, listener);
    }

    @Override
    protected DialogWindow createDialog() {
        // Only called for a page that does not fill the screen; these all do.
        return null;
    }
}
