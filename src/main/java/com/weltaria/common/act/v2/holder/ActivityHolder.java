/*
 * Keeps an activity through a weak reference, so this holder never keeps it from being collected.
 */
package com.weltaria.common.act.v2.holder;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** Holds a tracked activity without keeping it alive. */
public class ActivityHolder {
    private final WeakReference<Activity> act;

    public ActivityHolder(Activity activity) {
        act = new WeakReference<>(activity);
    }

    /**
     * Null once the activity has been collected, so callers must check.
     */
    public Activity getAct() {
        return act.get();
    }
}
