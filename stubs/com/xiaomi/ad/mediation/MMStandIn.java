/*
 * STAND-IN: the control side of the Xiaomi ad SDK stand-in. Init succeeds and every load posts one
 * placeholder ad to the main looper, unless a test asks for an error for a position id. Its ads are
 * drawn by PlaceholderAdView.
 */
package com.xiaomi.ad.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import local.server.PlaceholderImageService;
import local.standin.PlaceholderAdView;

public final class MMStandIn {
    /** Calls of MiMoNewSdk.init and the app id of the last one. */
    public static int initCalls;
    public static String initAppId;
    /** Code of the next init failure; 0 lets init succeed. */
    public static int initErrorCode;
    /** Loads started, over all ad types. */
    public static int loadCalls;
    /** The DSP name the loaded ads carry ("mimo", "jingdong", "tencent", "bytedance"...). */
    public static String dspName = "mimo";
    /** The pattern type of feed ads (5 = video). */
    public static int feedPatternType = 2;
    /** True: a shown template ad fails to render instead of showing. */
    public static boolean failRenders;

    private static final Map<String, MMAdError> failures = new HashMap<>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    private MMStandIn() {
    }

    /** Every load with this position id fails with the given error. */
    public static void failLoads(String posId, int code, String message) {
        failures.put(posId, new MMAdError(code, message));
    }

    public static void reset() {
        failures.clear();
        initCalls = 0;
        initAppId = null;
        initErrorCode = 0;
        loadCalls = 0;
        dspName = "mimo";
        feedPatternType = 2;
        failRenders = false;
    }

    /**
     * Counts a load and, for a listener, posts its answer: the asked-for error for the position id,
     * else the loaded ad (made then).
     */
    public static <L> void answer(String posId, L listener, Consumer<L> loaded, BiConsumer<L, MMAdError> failed) {
        MMAdError error = load(posId);
        if (listener != null) {
            post(() -> {
                if (error != null) {
                    failed.accept(listener, error);
                } else {
                    loaded.accept(listener);
                }
            });
        }
    }

    /** Counts a load and answers its error, or null when it succeeds. */
    public static MMAdError load(String posId) {
        loadCalls++;
        return failures.get(posId);
    }

    public static void post(Runnable r) {
        main.post(r);
    }

    public static void postDelayed(Runnable r, long ms) {
        main.postDelayed(r, ms);
    }

    public static String imageUrl(String name) {
        return PlaceholderImageService.url(name);
    }

    /** A placeholder ad view: a tap on it is the click, a tap on its "关闭" the close (when given). */
    public static ViewGroup adView(Context ctx, String words, Runnable onClick, Runnable onClose) {
        return PlaceholderAdView.fill(new FrameLayout(ctx), words, onClick, onClose);
    }

    public static void remove(View v) {
        PlaceholderAdView.remove(v);
    }
}
