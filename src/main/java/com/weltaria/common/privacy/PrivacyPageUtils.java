/*
 * Forwards the login dialog's privacy policy and terms links to PrivacyHelper's openPrivacyPolicy
 * and openUserAgreement for the given activity.
 */
package com.weltaria.common.privacy;

import android.app.Activity;

import com.common.privacy.base.helper.PrivacyHelper;

/**
 * The privacy pages under the names the login dialog calls: each hands on to {@link PrivacyHelper}.
 */
public class PrivacyPageUtils {

    public static void gotoPrivacyPolicyStatic(Activity activity) {
        PrivacyHelper.openPrivacyPolicy(activity);
    }

    public static void gotoTermsServiceStatic(Activity activity) {
        PrivacyHelper.openUserAgreement(activity);
    }
}
