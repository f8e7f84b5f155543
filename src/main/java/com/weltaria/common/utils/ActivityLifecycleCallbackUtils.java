/*
 * Tracks whether the app is in the foreground by counting started activities in an
 * Application.ActivityLifecycleCallbacks object, which callers get from getLifecycleCallbacks and
 * register themselves. When the count rises from zero, it marks the app as foreground, computes
 * the last background stretch, and tells the online-time agent, the statistics, the visibility
 * flag and the listeners. When the count falls to zero, it does the reverse and stamps the start
 * of the background timer. It also keeps a list of created, not yet destroyed activities, newest
 * first, for getTopActivity and ScreenShotUtil.
 */
package com.weltaria.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.weltaria.common.AppForegroundListener;
import com.weltaria.common.appstate.AppVisibilityUtils;
import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;
import com.tallara.common.statistic.AppStateStatistic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 用于管理app生命周期和activity生命周期的工具类
 */
public class ActivityLifecycleCallbackUtils {

	/**
	 * The single shared instance, created on the first getInstance call.
	 */
	private static ActivityLifecycleCallbackUtils instance;
	private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
	private Context context;

	//当前已开始的Activity数量
	private int startedActivityCount;
	/**
	 * Listeners told of each foreground and background switch; as a HashSet, adding the same
	 * listener twice notifies it only once.
	 */
	private Set<AppForegroundListener> listeners = new HashSet<>();

	//当前打开的所有activity集合
	private List<Activity> activities = new ArrayList<>();

	//当前是否为后台
	private boolean background = true;

	/**
	 * elapsedRealtime stamp taken when the app last went to the background; 0 means that has not
	 * happened yet.
	 */
	private long backgroundStartTime = 0;
	/**
	 * Milliseconds of the most recent background stretch; each return to the foreground replaces
	 * it rather than adding to it.
	 */
	private static int backgroundDuration;

	/**
	 * Only the first call's context is kept; the context passed on later calls is ignored.
	 */
	public static ActivityLifecycleCallbackUtils getInstance(Context context) {
		LogUtil.logWithTag("COM-ActivityLifecycleCallbackUtils", "getInstance");
		if (instance == null) {
			instance = new ActivityLifecycleCallbackUtils(context);
		}
		return instance;
	}

	private ActivityLifecycleCallbackUtils(Context context) {
		this.context = context;
		lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				LogUtil.logWithTag("COM-ActivityLifecycleCallbackUtils", activity.getClass().getName() + ", onActivityCreated");

				reportActivityEvent(activity, "act_onCreate");

				if (activities != null) {
					// Inserting at index 0 keeps the list newest first, so getTopActivity returns
					// the most recently created activity still alive.
					activities.add(0, activity);
				}
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				LogUtil.logWithTag("COM-ActivityLifecycleCallbackUtils", activity.getClass().getName() + ", onActivityDestroyed");

				if (activities != null) {
					activities.remove(activity);
				}
			}

			@Override
			public void onActivityPaused(Activity activity) {
				LogUtil.logWithTag("COM-ActivityLifecycleCallbackUtils", activity.getClass().getName() + ", onActivityPaused");

				reportActivityEvent(activity, "act_onPause");
			}

			@Override
			public void onActivityResumed(Activity activity) {
				LogUtil.logWithTag("COM-ActivityLifecycleCallbackUtils", activity.getClass().getName() + ", onActivityResumed");

				reportActivityEvent(activity, "act_onResume");
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				LogUtil.logWithTag("COM-ActivityLifecycleCallbackUtils", activity.getClass().getName() + ", onActivitySaveInstanceState");
			}

			@Override
			public void onActivityStarted(Activity activity) {
				LogUtil.logWithTag("COM-ActivityLifecycleCallbackUtils",
						activity.getClass().getName() + ", onActivityStarted");
				// A count of 0 before this start means nothing was visible, so this is the switch
				// to the foreground; opening a second screen sees 1 and skips this block.
				if (startedActivityCount == 0) {

					LogUtil.logWithTag("COM-ActivityLifecycleCallbackUtils",
							">>>>>>>>>>>>>>>>>>>切到前台  lifecycle");
					background = false;
					// Runs before the listeners, so a listener that calls getBackgroundDuration
					// from onForeground sees the new value.
					calculateBackgroundDuration();
					DBTOnlineTimeAgent.instance().inReFront();

					AppStateStatistic.onAppForeground(context);
					AppVisibilityUtils.setAppInBackground(false);
					if (listeners != null && !listeners.isEmpty()) {
						for (AppForegroundListener l : listeners) {
							if (l != null) {
								l.onForeground();
							}
						}
					}
				}
				// Incremented after the check, so the check sees the count from before this
				// activity.
				startedActivityCount++;
			}

			@Override
			public void onActivityStopped(Activity activity) {
				LogUtil.logWithTag("COM-ActivityLifecycleCallbackUtils", activity.getClass().getName() + ", onActivityStopped");
				// Decremented before the check, so stopping the last started activity takes 1 to 0
				// and enters the background branch.
				startedActivityCount--;

				if (startedActivityCount == 0) {
					LogUtil.logWithTag("COM-ActivityLifecycleCallbackUtils",
							">>>>>>>>>>>>>>>>>>>切到后台  lifecycle");
					background = true;
					startBackgroundTimer();
					DBTOnlineTimeAgent.instance().inBackground();

					AppStateStatistic.onAppBackground(context);
					AppVisibilityUtils.setAppInBackground(true);

					if (listeners != null && !listeners.isEmpty()) {
						for (AppForegroundListener l : listeners) {
							if (l != null) {
								l.onBackground();
							}
						}
					}
				}
			}
		};
	}

	private void reportActivityEvent(Activity activity, String oper) {
	}

	private void calculateBackgroundDuration() {
		// Skips the first foreground at launch, when there is no background stamp, and leaves the
		// previous duration as it was.
		if (backgroundStartTime > 0) {
			long duration = SystemClock.elapsedRealtime() - backgroundStartTime;
			LogUtil.log("结束后台时长累计计算后台时间：" + duration);
			// A negative difference is clamped to 0; for example, a stamp of 1000 and a return at
			// 6000 give 5000.
			if (duration < 0) {
				backgroundDuration = 0;
			} else {
				backgroundDuration = (int)duration;
			}
		}
	}

	private void startBackgroundTimer() {
		LogUtil.log("开始后台时长累计计算");
		// elapsedRealtime counts time since boot including sleep and ignores wall-clock changes.
		backgroundStartTime = SystemClock.elapsedRealtime();
	}

	public int getBackgroundDuration() {
		return backgroundDuration;
	}

	public boolean isBackground() {
		return background;
	}

	public Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
		return lifecycleCallbacks;
	}

	/**
	 * Returns the newest created activity that has not been destroyed (creation order, not resume
	 * order), or null when none exist.
	 */
	public Activity getTopActivity() {
		if (activities != null && !activities.isEmpty()) {
			return activities.get(0);
		}
		return null;
	}

	/**
	 * Returns the internal list itself, so callers see later adds and removes.
	 */
	public List<Activity> getActivities() {
		return activities;
	}

	/**
	 * Rebuilds the set if it is null; a null listener is stored but skipped when listeners are
	 * notified.
	 */
	public void addListener(AppForegroundListener l) {
		if (listeners == null) {
			listeners = new HashSet<>();
		}
		listeners.add(l);
	}
}
