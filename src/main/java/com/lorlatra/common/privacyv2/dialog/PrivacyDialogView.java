/*
 * Base for the privacy pages shown in a dialog. A subclass gives the layout, binds the age mark
 * and the names, and ties each button to one of the action codes below. A click then hands that
 * code to handleItemClick. show and showIfHidden both open the dialog through showDialog.
 * isShowing reads the shared dialog field, which stays null until a dialog exists.
 */
package com.lorlatra.common.privacyv2.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlatra.common.privacyv2.R;

import java.util.List;

/** The privacy pages' actions, their show/hide, and what they share: the age level and the game's names. */
public abstract class PrivacyDialogView extends PrivacyActionDialog {
    /**
     * Action codes a button hands to handleItemClick through onClickAction; StartDialog ties its
     * enter button to ACTION_AGREE.
     */
    public static final int ACTION_QUIT = 1;
    public static final int ACTION_AGREE = 2;
    public static final int ACTION_PRIVACY_POLICY = 3;
    public static final int ACTION_USER_AGREEMENT = 4;

    public PrivacyDialogView(Context context, ActionListener listener) {
        super(context, listener);
    }

    /**
     * Opens the dialog through showDialog, as showIfHidden does too.
     */
    public void show() {
        showDialog();
    }

    public void showIfHidden() {
        showDialog();
    }

    public boolean isShowing() {
        // The null check lets this be asked before any dialog exists, and it then answers false.
        return dialog != null && dialog.isShowing();
    }

    /** Fills the age mark (hidden when level is 0) and one line per name (hidden when null). */
    protected void bindLevelAndNames(int level, List<String> names) {
        // Needs the inflated layout to hold privacy_level; findViewById gives null otherwise, and
        // the next line throws.
        TextView levelView = dialog.findViewById(R.id.privacy_level);
        levelView.setVisibility(level > 0 ? View.VISIBLE : View.GONE);
        // The text is filled even when level is 0 and the mark is hidden, so showing it later
        // needs no rebind.
        levelView.setText(getActivity().getString(R.string.privacy_level_mark, level));
        LinearLayout namesView = dialog.findViewById(R.id.privacy_names);
        namesView.setVisibility(names == null ? View.GONE : View.VISIBLE);
        if (names != null) {
            for (String name : names) {
                // Rows are appended and not replaced, so a second call adds a second set of names
                // under the first.
                TextView line = new TextView(getActivity());
                line.setText(name);
                line.setTextColor(0xFF616161);
                namesView.addView(line);
            }
        }
    }

    /** A click on the view hands its action to the listener. */
    protected void onClickAction(int viewId, final int action) {
        // The id must be in the dialog's layout, or findViewById gives null and setOnClickListener
        // throws.
        dialog.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleItemClick(v, action);
            }
        });
    }
}
