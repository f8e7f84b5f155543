/*
 * STAND-IN: the control side of the house-ad SDK stand-in (ad.api.*). Every load posts one placeholder
 * ad to the main looper, unless a test asks for a failure for a position id.
 */
package ad.api;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class ApiStandIn {
    /** Loads started, over all house-ad views. */
    public static int loadCalls;
    private static final Map<String, String> failures = new HashMap<>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    private ApiStandIn() {
    }

    /** Every load with this position id fails with the message. */
    public static void failLoads(String posId, String msg) {
        failures.put(posId, msg);
    }

    public static void reset() {
        failures.clear();
        loadCalls = 0;
    }

    /** Counts a load and answers its failure message, or null when it succeeds. */
    public static String load(String posId) {
        loadCalls++;
        return failures.get(posId);
    }

    public static void post(Runnable r) {
        main.post(r);
    }

    public static void postDelayed(Runnable r, long ms) {
        main.postDelayed(r, ms);
    }
}
