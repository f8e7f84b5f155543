/*
 * Handles the retry button of the forced-login failure alert by starting another forced
 * third-party login with the same activity and caller callback.
 */
package com.tallara.dbtlogin;

import android.content.DialogInterface;

class RetryClickListener implements android.content.DialogInterface.OnClickListener {
  final ThirdLoginCallback owner;

  RetryClickListener(ThirdLoginCallback thirdloginCallback) {
    owner = thirdloginCallback;
  }

  public void onClick(DialogInterface dialog, int which) {
    owner.owner.reLoginThirdSdk(owner.activity, true, owner.loginCallback);
  }
}
