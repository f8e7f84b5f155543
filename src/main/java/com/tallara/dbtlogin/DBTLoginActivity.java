/*
 * Hosts one channel sign-in. onCreate looks up the channel, runs its login and reports through
 * finishLogin, which hands the result to DBTLoginUtil once and closes the activity. Activity
 * results go on to DBTLoginUtil.
 */
package com.tallara.dbtlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Runs the sign-in of the channel that {@link DBTLoginUtil} launched (its key in
 * {@code DBTLoginUtil.channelKey}, its config in the LOGIN extra) and hands the result to
 * {@link DBTLoginUtil#doFinish}.
 */
public class DBTLoginActivity extends Activity {
    /**
     * Intent extra holding the channel's JSON config; it is passed to login as is and may be null.
     */
    public static final String LOGIN = "com.tallara.dbtlogin.DBTLoginActivity.LOGIN";
    /**
     * Set by the first finishLogin, so doFinish runs at most once for each activity.
     */
    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // channelKey is static and must be set before this activity starts; it is read only here.
        ChannelLogin channel = DBTLoginUtil.getChannel(DBTLoginUtil.channelKey);
        if (channel == null) {
            // With no channel the activity reports "fail" and closes at once, without waiting for
            // a sign-in.
            finishLogin("fail", "no login channel: " + DBTLoginUtil.channelKey);
            return;
        }
        channel.login(this, getIntent().getStringExtra(LOGIN), new ChannelLogin.ResultListener() {
            @Override
            public void onResult(String status, String data) {
                finishLogin(status, data);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the channel can receive results of screens it started from this activity.
        DBTLoginUtil.getInstance().onActivityResult2(requestCode, resultCode, data);
    }

    private void finishLogin(String status, String data) {
        // Guards against a channel that reports twice, for example a cancel after a failure.
        if (finished) {
            return;
        }
        finished = true;
        DBTLoginUtil.getInstance().doFinish(status, data);
        // Closed after the result is handed over, so DBTLoginUtil has it before the activity goes.
        finish();
    }
}
