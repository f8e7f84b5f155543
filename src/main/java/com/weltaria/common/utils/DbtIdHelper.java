/*
 * Returns one stored id per install, creating it the first time it is needed.
 */
package com.weltaria.common.utils;

import java.util.UUID;

/** The SDK's own id for this install: made once, then kept in the SDK's preferences. */
public class DbtIdHelper {
    private static final String KEY = "dbt_id";
    private static final DbtIdHelper instance = new DbtIdHelper();

    public static DbtIdHelper getInstance() {
        return instance;
    }

    /**
     * Synchronized so two first calls in this process can't each make and store a different id.
     */
    public synchronized String getDbtId() {
        String id = SharedPreferencesUtil.getInstance().getString(KEY, "");
        if (id.isEmpty()) {
            // A UUID without dashes, which is 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            SharedPreferencesUtil.getInstance().setString(KEY, id);
        }
        return id;
    }
}
