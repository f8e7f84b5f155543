/*
 * A singleton owns at most one DBTOpenTimeAgent at a time and relays that agent's saved totals to
 * the one registered callback.
 */
package com.weltaria.common.onlinetime;

import com.lorlatra.common.anti_addiction.utils.DBTOpenTimeAgent;

/**
 * Counts the time the app is in front: a new {@link DBTOpenTimeAgent} each time the app comes to the front,
 * stopped (its stored total kept) when it goes to the background.
 */
public class DBTOnlineTimeAgent {
    private static final DBTOnlineTimeAgent instance = new DBTOnlineTimeAgent();
    private DBTOpenTimeAgent agent;
    private DBTOpenTimeAgent.OpenTimeCallback callback;

    public static DBTOnlineTimeAgent instance() {
        return instance;
    }

    /** Who hears each saved total (the under-age check); one at a time. */
    public void setCallback(DBTOpenTimeAgent.OpenTimeCallback callback) {
        this.callback = callback;
    }

    /**
     * Drops any running agent first, so two front events in a row never leave two agents counting.
     */
    public void inReFront() {
        inBackground();
        // The lambda reads the callback field at each save, so a callback set later still hears
        // this agent. With none set, the save goes unheard.
        agent = new DBTOpenTimeAgent((totalTime, duration) -> {
            if (callback != null) {
                callback.onOpenTimeSave(totalTime, duration);
            }
        });
    }

    public void inBackground() {
        if (agent != null) {
            agent.clearAllData();
            agent = null;
        }
    }
}
