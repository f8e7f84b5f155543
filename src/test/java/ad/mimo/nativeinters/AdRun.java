/*
 * Records every callback a test controller delivers, as plain strings, so tests can check order
 * and counts. Adapter callbacks go to events as the event word plus the adapter's platform id, and
 * also store that adapter. Show outcomes go to shows with no id, and failure texts go to errors
 * before their event. The lists are synchronized and the last-adapter fields volatile, so the test
 * thread sees callbacks made on other threads.
 */
package ad.mimo.nativeinters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ad.mimo.listener.AdBannerCallback;
import ad.mimo.listener.AdCoreListener;
import ad.mimo.listener.AdVideoCallback;
import ad.rotation.RotationAdController;

/**
 * A zone's owner in the tests: what the concrete controller hands on, in order, as words: the adapters'
 * events with their platform ("success 640", "fail 640"...), and the show results
 * ("shown", "failed No Ad Loaded 请求超时"...).
 */
public class AdRun implements AdBannerCallback, AdVideoCallback, AdCoreListener, RotationAdController.ShowListener {
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> shows = Collections.synchronizedList(new ArrayList<String>());
    /** The errors the failed loads were told with. */
    public final List<String> errors = Collections.synchronizedList(new ArrayList<String>());
    /** The adapter of the last event, and the binders of the last native ads loaded. */
    public volatile AdPlatformBase adapter;
    public volatile List<NativeAdBinder> binders;

    public int count(String event) {
        // Collections.frequency iterates the list, so it holds the list's own lock, as a
        // synchronizedList requires.
        synchronized (events) {
            return Collections.frequency(events, event);
        }
    }

    private void add(AdPlatformBase a, String event) {
        adapter = a;
        // Example: a success from an adapter whose id is 640 adds success 640.
        events.add(event + " " + a.getAdPlatId());
    }

    @Override
    public void onReceiveAdSuccess(AdPlatformBase a) {
        add(a, "success");
    }

    @Override
    public void onReceiveAdFailed(AdPlatformBase a, String error) {
        // Added before the event, so a test that sees the fail event also finds its error.
        errors.add(error);
        add(a, "fail");
    }

    @Override
    public void onShowAd(AdPlatformBase a) {
        add(a, "show");
    }

    @Override
    public void onClickAd(AdPlatformBase a) {
        add(a, "click");
    }

    @Override
    public void onCloseAd(AdPlatformBase a) {
        add(a, "close");
    }

    @Override
    public void onVideoStarted(AdPlatformBase a) {
        add(a, "started");
    }

    @Override
    public void onVideoCompleted(AdPlatformBase a) {
        add(a, "completed");
    }

    @Override
    public void onVideoRewarded(AdPlatformBase a, String reward) {
        // Only the event is kept; the reward text is not stored.
        add(a, "rewarded");
    }

    @Override
    public void onReceiveNativeAdSuccess(AdPlatformBase a, List<NativeAdBinder> list) {
        // Stored before the event is added, so the binders are set by the time native appears.
        binders = list;
        add(a, "native");
    }

    @Override
    public void onReceiveNativeAdFailed(AdPlatformBase a, String error) {
        errors.add(error);
        add(a, "nativeFail");
    }

    @Override
    public void onShowNativeAd(AdPlatformBase a) {
        add(a, "nativeShow");
    }

    @Override
    public void onClickNativeAd(AdPlatformBase a) {
        add(a, "nativeClick");
    }

    @Override
    public void onAdSuccessShow() {
        shows.add("shown");
    }

    @Override
    public void onAdFailedToShow(String reason) {
        shows.add("failed " + reason);
    }

    @Override
    public void onNoCacheAd() {
        shows.add("noCache");
    }

    @Override
    public void waitRequest() {
        shows.add("wait");
    }
}
