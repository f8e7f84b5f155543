/*
 * Wraps the top activity from UserApp's lifecycle tracking in an ActivityHolder.
 */
package com.weltaria.common.act.v2;

import android.app.Activity;

import com.weltaria.common.UserApp;
import com.weltaria.common.act.v2.holder.ActivityHolder;
import com.weltaria.common.utils.ActivityLifecycleCallbackUtils;

/** The top activity, from the lifecycle tracking that UserApp registers. */
public class ActivityTracker {
    private static final ActivityTracker instance = new ActivityTracker();

    public static ActivityTracker getInstance() {
        return instance;
    }

    /** The top activity's holder, or null when no activity is open. */
    public ActivityHolder getTopHolder() {
        Activity top = ActivityLifecycleCallbackUtils.getInstance(UserApp.curApp()).getTopActivity();
        // Makes a new holder on each call, so two calls do not give the same object.
        return top == null ? null : new ActivityHolder(top);
    }
}
