/*
 * Static helpers for the privacy pages and the consent state. The two open methods read their page
 * address from RemoteConfig and hand it to openPage, which starts a view intent. syncPrivacyState
 * only reads the stored consent flag and logs it.
 */
package com.common.privacy.base.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.weltaria.common.RemoteConfig;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.LogUtil;

/**
 * The privacy pages (their URLs in the constant config) and the user's consent state.
 */
public class PrivacyHelper {
    private static final String TAG = "PrivacyHelper";
    static final String PRIVACY_POLICY_URL = "PrivacyPolicyUrl";
    static final String USER_AGREEMENT_URL = "UserAgreementUrl";

    /** Hands the consent kept by the privacy dialog (DBTPrivacy/alreadyAgreeFlag) on to the log. */
    public static void syncPrivacyState() {
        boolean agreed = UserAppHelper.curApp().getSharedPreferences("DBTPrivacy", Context.MODE_PRIVATE)
                .getBoolean("alreadyAgreeFlag", false);
        LogUtil.log(TAG, "privacy state agreed:" + agreed);
    }

    public static void openPrivacyPolicy(Activity activity) {
        openPage(activity, RemoteConfig.getString(PRIVACY_POLICY_URL, ""));
    }

    public static void openUserAgreement(Activity activity) {
        openPage(activity, RemoteConfig.getString(USER_AGREEMENT_URL, ""));
    }

    private static void openPage(Activity activity, String url) {
        // RemoteConfig's default here is the empty string, so a missing config key ends with a log
        // line instead of an intent.
        if (activity == null || TextUtils.isEmpty(url)) {
            LogUtil.log(TAG, "no page to open: " + url);
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            LogUtil.log(TAG, "no browser for " + url);
        }
    }
}
