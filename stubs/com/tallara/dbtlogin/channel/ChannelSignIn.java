/*
 * STAND-IN: the channels' sign-in services (QQ, WeChat, Facebook, Google, LINE, Google Play Games)
 * and the login server that turns their sign-in into the game's user. They can't be had here, so a
 * sign-in answers "cancel" unless a test's own call to answer() set another answer for the
 * channel (e.g. "success" with the user's JSON). Each channel's class passes its key.
 */
package com.tallara.dbtlogin.channel;

import android.app.Activity;
import android.content.Intent;

import com.tallara.dbtlogin.ChannelLogin;

import java.util.HashMap;
import java.util.Map;

public abstract class ChannelSignIn implements ChannelLogin {
    private static final Map<String, String[]> answers = new HashMap<>();
    private final String key;

    protected ChannelSignIn(String key) {
        this.key = key;
    }

    /** Sets what the next sign-ins of this channel answer: status "success"/"cancel"/"fail" and the data. */
    public static void answer(String key, String status, String data) {
        answers.put(key, new String[]{status, data});
    }

    /** Back to the default: every channel cancels. */
    public static void reset() {
        answers.clear();
    }

    @Override
    public void login(Activity activity, String config, ResultListener listener) {
        String[] answer = answers.get(key);
        if (answer == null) {
            answer = new String[]{"cancel", key + " login cancelled"};
        }
        listener.onResult(answer[0], answer[1]);
    }

    @Override
    public void logout(Activity activity) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
