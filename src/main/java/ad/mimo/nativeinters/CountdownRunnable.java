/*
 * One countdown tick on the UI thread: lowers the splash's timeNumber, shows it, and at zero or
 * below cancels the timer and closes the splash.
 */
package ad.mimo.nativeinters;

class CountdownRunnable implements Runnable {
    final CountdownTask task;

    CountdownRunnable(CountdownTask task) {
        super();
        this.task = task;
    }

    @Override
    public void run() {
        MimoNativeSplash splash = task.splash;
        splash.timeNumber--;
        task.view.setText(String.valueOf(task.splash.timeNumber));
        if(task.splash.timeNumber <= 0){
            task.timer.cancel();
            task.splash.closeAd();
        }
    }
}
