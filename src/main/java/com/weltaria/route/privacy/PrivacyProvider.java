/*
 * Declares the privacy consent flow the game drives at start: showing the dialog, reading whether
 * the user agreed, handling the confirm page and controlling the permission alert's frequency. The
 * caller learns the outcomes through PrivacyDelegate.
 */
package com.weltaria.route.privacy;

import android.content.Context;

import com.weltaria.common.managers.PrivacyDelegate;

/** The privacy consent the game asks for at start, and the start (confirm) page. */
public interface PrivacyProvider {

    /** Shows the privacy dialog when it is due; the delegate gets the outcome (see PrivacyDelegate). */
    void showPrivacy(Context context, PrivacyDelegate delegate);

    boolean isAgreePrivacy();

    void enterConfirmPage(Context context, PrivacyDelegate delegate);

    void reopenConfirmPage();

    void closeConfirmPage();

    void onDestroy();

    void enablePermissionAlert();

    void emptyPermissionFrequencyControl();

    void resetPermissionFrequencyControlStartTime();
}
