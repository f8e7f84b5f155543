/*
 * The confirm page: it binds the age mark and names, then makes the enter button report
 * ACTION_AGREE.
 */
package com.lorlatra.common.privacyv2.dialog;

import android.content.Context;

import com.lorlatra.common.privacyv2.R;

import java.util.List;

/** The start (confirm) page: the age mark, the game's names and one button to enter. */
public class StartDialog extends PrivacyDialogView {

    /**
     * Binding comes before wiring, and both need the dialog that the super constructor leaves in
     * place.
     */
    public StartDialog(Context context, int level, List<String> names, ActionListener listener) {
        super(context, listener);
        bindLevelAndNames(level, names);
        onClickAction(R.id.privacy_enter, ACTION_AGREE);
    }

    @Override
    protected int getLayoutId() {
        // The layout must hold privacy_level, privacy_names and privacy_enter for the
        // constructor's lookups.
        return R.layout.privacy_start_dialog;
    }
}
