/*
 * The privacy update dialog, built wholly by PermissionDialog from the arguments handed on
 * unchanged.
 */
package com.lorlatra.common.privacyv2.dialog;

import android.content.Context;

import java.util.List;

/** The privacy update dialog: the update's HTML text in place of the privacy text. */
public class SimplePrivacyDialog extends PermissionDialog {

    /**
     * The content, level, names and permission items pass straight to PermissionDialog.
     */
    public SimplePrivacyDialog(Context context, boolean cancelable, int level, String content, List<String> names, List<PermissionItem> items, ActionListener listener) {
        super(context, cancelable, level, content, names, items, listener);
    }
}
