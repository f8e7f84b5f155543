/*
 * Shows toasts through one shared instance whose handler is bound to the main looper when the
 * class loads, so calls from any thread end on the main thread.
 */
package com.weltaria.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.weltaria.common.UserApp;

/** Toasts, always shown on the main thread. */
public class ToastUtil {
    private static final ToastUtil instance = new ToastUtil();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ToastUtil getInstance() {
        return instance;
    }

    public void showToast(String msg) {
        showToast(UserApp.curApp(), msg, false);
    }

    public void showToast(Context context, String msg) {
        showToast(context, msg, false);
    }

    public void showToast(Context context, String msg, boolean longTime) {
        // A null context falls back to UserApp.curApp(), and the application context keeps the
        // toast from holding an activity.
        final Context ctx = (context != null ? context : UserApp.curApp()).getApplicationContext();
        Runnable show = () -> Toast.makeText(ctx, msg, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        // On the main thread the toast shows at once; otherwise it is posted, since a toast needs
        // a looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            handler.post(show);
        }
    }
}
