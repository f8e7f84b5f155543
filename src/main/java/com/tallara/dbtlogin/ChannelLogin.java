/*
 * The contract each login channel fills in. Its instance is run inside DBTLoginActivity, and its
 * result is reported through ResultListener.
 */
package com.tallara.dbtlogin;

import android.app.Activity;
import android.content.Intent;

/**
 * One login channel (QQ, WeChat, Facebook, Google, LINE, Google Play Games). Implementations are
 * named by {@link DBTLoginChannelConfig} and built by reflection on each use, so they need a public
 * no-arg constructor and keep no state in their instances.
 */
public interface ChannelLogin {

    /** Where a channel's sign-in ends: "success" with the user's JSON, or "cancel"/"fail" with a message. */
    interface ResultListener {
        /**
         * DBTLoginActivity passes only the first result on; later ones are dropped.
         */
        void onResult(String status, String data);
    }

    /** Runs the channel's sign-in from the login activity, with the channel's config (JSON). */
    void login(Activity activity, String config, ResultListener listener);

    /**
     * Signs out of the channel.
     */
    void logout(Activity activity);

    /**
     * For results coming back to the login activity from screens the channel started.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
