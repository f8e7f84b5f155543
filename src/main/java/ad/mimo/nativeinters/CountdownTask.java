/*
 * Timer task that showSkipButton's Timer fires each second. When the splash's Activity is null or
 * finishing, it cancels the Timer. Otherwise it posts a CountdownRunnable to the UI thread, where
 * the text view may be changed.
 */
package ad.mimo.nativeinters;

import android.app.Activity;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

class CountdownTask extends TimerTask {
    final MimoNativeSplash splash;
    final Timer timer;
    final TextView view;

    CountdownTask(MimoNativeSplash splash, Timer timer, TextView view) {
        super();
        this.splash = splash;
        this.timer = timer;
        this.view = view;
    }

    @Override
    public void run() {
        if (splash.ctx == null || ((Activity) splash.ctx).isFinishing())
        {
            timer.cancel();
            return;
        }

        ((Activity) splash.ctx).runOnUiThread(new CountdownRunnable(this));
    }
}
