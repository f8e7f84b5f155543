/*
 * Closes the app: finishes the activity that owns the login, then kills the process and exits the
 * VM.
 */
package com.tallara.dbtlogin;

class ExitRunnable implements Runnable {
  final ExitClickListener listener;

  ExitRunnable(ExitClickListener exitClickListener) {
    listener = exitClickListener;
  }

  public void run() {
    listener.owner.activity.finish();
    android.os.Process.killProcess(android.os.Process.myPid());
    System.exit(0);
  }
}
