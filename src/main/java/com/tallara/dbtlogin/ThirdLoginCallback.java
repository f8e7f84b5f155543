/*
 * Receives the outcome of PayManagerCom's third-party login started by reLoginThirdSdk and routes
 * it into DBTLoginUtil. On success it removes the mask and sends the user, re-serialized to JSON,
 * through onServerLoginSuccess just like a channel login. On failure it either fails all pending
 * callbacks or, in forced mode, shows a non-cancelable alert whose buttons retry through
 * RetryClickListener or quit the app through ExitClickListener.
 */
package com.tallara.dbtlogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;

import com.google.gson.Gson;
import com.weltaria.common.login.LoginCallback;
import com.weltaria.common.login.UserInfo;

class ThirdLoginCallback implements LoginCallback {
    final DBTLoginUtil owner;
    final boolean forceThirdLogin;
    final Activity activity;
    final LoginCallback loginCallback;

    ThirdLoginCallback(DBTLoginUtil instance, boolean isForceLogin, Activity activity, LoginCallback callback) {
        this.owner = instance;
        this.forceThirdLogin = isForceLogin;
        this.activity = activity;
        this.loginCallback = callback;
    }

    @Override
    public void onLoginSuccess(UserInfo userInfo) {
        DBTLoginUtil.logDebug("onLoginSuccess");
        this.owner.removeMaskView();
        this.owner.onServerLoginSuccess((new Gson()).toJson(userInfo));
    }

    @Override
    public void onLoginFailed(int error, final String msg) {
        DBTLoginUtil.logDebug("onLoginFailed");
        // Only one failure alert is kept; an older one is closed before a new one is built.
        if (this.owner.alertDialog != null && this.owner.alertDialog.isShowing()) {
            this.owner.alertDialog.dismiss();
        }

        // In non-forced mode every pending callback gets code 0 and msg.
        if (!this.forceThirdLogin) {
            this.owner.notifyCallbacks(false, 0, msg, null);
        } else {
            // Forced mode leaves the pending callbacks queued; the title, hint, button labels and
            // exit toast all come from host string resources looked up by name.
            int login_title = this.activity.getResources().getIdentifier("login_title", "string", this.activity.getPackageName());
            String title = this.activity.getString(login_title);
            int login_hint = this.activity.getResources().getIdentifier("login_hint", "string", this.activity.getPackageName());
            String hint = this.activity.getString(login_hint);
            int login_again = this.activity.getResources().getIdentifier("login_again", "string", this.activity.getPackageName());
            String confirm = this.activity.getString(login_again);
            int exit_app = this.activity.getResources().getIdentifier("exit_app", "string", this.activity.getPackageName());
            String cancel = this.activity.getString(exit_app);
            int login_failed_hint = this.activity.getResources().getIdentifier("login_failed_hint", "string", this.activity.getPackageName());
            final String checkNetwork = this.activity.getString(login_failed_hint);
            AlertDialog.Builder builder;
            // The Material alert theme exists only from API 21, so older devices use the default
            // dialog theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(this.activity, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(this.activity);
            }

            builder.setTitle(title).setMessage(hint).setPositiveButton(confirm, new RetryClickListener(this)).setNegativeButton(cancel, new ExitClickListener(this, checkNetwork));
            // Not cancelable, so the user must choose retry or exit.
            builder.setCancelable(false);
            // Stored on DBTLoginUtil so that reLoginThirdSdk and the next failure can dismiss it.
            this.owner.alertDialog = builder.create();
            this.owner.alertDialog.show();
        }

    }
}
