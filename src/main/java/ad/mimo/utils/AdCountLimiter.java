/*
 * Keeps daily counters in a private SharedPreferences file and checks a platform's timesLimit
 * against them. Every read or write goes through prefs() first, and prefs() wipes the whole file
 * when the stored day differs from today, so counts restart at the first access on a new day.
 * getNumCount and setNumCount are synchronized on the one instance.
 */
package ad.mimo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.weltaria.common.UserApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ad.mimo.config.AdPlatConfig;

/**
 * Counts of ad events per key ("<adzType>_<platId>_<n>", n: 0 request, 1 success, 2 show, 3 click),
 * kept in preferences for the current day, against the limits of timesLimit "req,suc,show,click".
 */
public class AdCountLimiter {
    private static final String FILE = "dbt_ad_counts";
    private static final String KEY_DAY = "count_day";
    private static final AdCountLimiter instance = new AdCountLimiter();

    public static AdCountLimiter getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        SharedPreferences prefs = UserApp.curApp().getSharedPreferences(FILE, Context.MODE_PRIVATE);
        // The day is formatted in local time; e.g. a count written just before midnight reads as 0
        // just after it, because the stored day no longer matches.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (!today.equals(prefs.getString(KEY_DAY, null))) {
            // The clear and the new day go in one edit, so old counts never sit under the new day.
            prefs.edit().clear().putString(KEY_DAY, today).apply();
        }
        return prefs;
    }

    public synchronized int getNumCount(String key) {
        return prefs().getInt(key, 0);
    }

    public synchronized void setNumCount(String key) {
        SharedPreferences prefs = prefs();
        // Adds one to the key; the lock keeps two increments made through this class from
        // overwriting each other.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    /** False once any count of the platform in this zone type has reached its limit (0: no limit). */
    public boolean canReqMaxNum(AdPlatConfig adPlatConfig, int adzType) {
        // null or exactly "0,0,0,0" means no limit, and no counts are read.
        if (adPlatConfig.timesLimit == null || TextUtils.equals(adPlatConfig.timesLimit, "0,0,0,0")) {
            return true;
        }
        String[] limits = adPlatConfig.timesLimit.split(",");
        // Example: "5,0,3,0" with 3 shows today fails at n 2. Entries past the fourth are ignored,
        // and ones that are not numbers are skipped.
        for (int n = 0; n < limits.length && n < 4; n++) {
            int limit;
            try {
                limit = Integer.parseInt(limits[n].trim());
            } catch (NumberFormatException e) {
                continue;
            }
            if (limit > 0 && getNumCount(adzType + "_" + adPlatConfig.platId + "_" + n) >= limit) {
                AdLogger.LogDByDebug("AdCountLimiter " + adPlatConfig.platId + " count " + n + " reached " + limit);
                return false;
            }
        }
        return true;
    }
}
