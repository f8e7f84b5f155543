/*
 * Handles the exit button of the forced-login failure alert: shows the network hint as a toast,
 * then posts an ExitRunnable with zero delay, so the app closes after the click handling returns.
 */
package com.tallara.dbtlogin;

import android.content.DialogInterface;
import android.os.Handler;

import com.weltaria.common.utils.ToastUtil;

class ExitClickListener implements android.content.DialogInterface.OnClickListener {
  final ThirdLoginCallback owner;
  final String checkNetworkHint;

  ExitClickListener(ThirdLoginCallback thirdloginCallback, String hint) {
    owner = thirdloginCallback;
    checkNetworkHint = hint;
  }

  public void onClick(DialogInterface dialog, int which) {
    ToastUtil.getInstance().showToast(owner.activity, checkNetworkHint);
    new Handler().postDelayed(new ExitRunnable(this), 0L);
  }
}
