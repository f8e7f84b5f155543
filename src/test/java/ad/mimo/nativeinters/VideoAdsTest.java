/*
 * Drives rewarded-video zones end to end on Robolectric: a one-platform zone is requested through
 * the shared test base, and the test waits for the started event. It then advances the main looper
 * by the video length and clicks the ad and its close control, both found in the window's decor
 * view. The recorded events must show success, show, started, completed, rewarded, click and close
 * in that order, with exactly one reward. The last case shows an adapter that never loaded and
 * expects only a close.
 */
package ad.mimo.nativeinters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import ad.api.core.view.VideoAdView;
import ad.mimo.config.VideoAdzConfig;

/** Rewarded videos through the concrete controller: loaded, played as the rotation shows them, rewarded once. */
public class VideoAdsTest extends AdsTestBase {

    /**
     * Searches the whole window tree, so a video view attached anywhere in the activity window is
     * found.
     */
    private View decor() {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void rewardVideoPlaysCompletesRewardsOnceAndCloses() throws Exception {
        request(zone(new VideoAdzConfig(), 3, plat(640, "mimo_app,video_pos", 1)), null);
        waitFor("started 640");
        assertTrue(run.adapter instanceof MimoRewardVideoAdapter);
        assertEquals(Arrays.asList("shown"), run.shows);

        // Running the main looper for the full video length lets playback reach its end, which
        // produces completed and rewarded before the click.
        shadowOf(Looper.getMainLooper()).idleFor(MMRewardVideoAd.VIDEO_MS, TimeUnit.MILLISECONDS);
        find(decor(), "Mimo reward video").performClick();
        find(decor(), "close").performClick();

        assertEquals(Arrays.asList("success 640", "show 640", "started 640", "completed 640", "rewarded 640", "click 640", "close 640"), run.events);
        assertTrue(find(decor(), "Mimo reward video") == null);
    }

    @Test
    public void houseVideoPlaysAndRewardsOnCompletion() throws Exception {
        request(zone(new VideoAdzConfig(), 3, plat(521, "house_app,house_video", 1)), null);
        waitFor("started 521");
        assertTrue(run.adapter instanceof DbtVideoAd);

        // The house video runs for its view's own length constant, and no click is made, so close
        // follows rewarded directly.
        shadowOf(Looper.getMainLooper()).idleFor(VideoAdView.VIDEO_MS, TimeUnit.MILLISECONDS);
        find(decor(), "close").performClick();

        assertEquals(Arrays.asList("success 521", "show 521", "started 521", "completed 521", "rewarded 521", "close 521"), run.events);
    }

    @Test
    public void rewardVideoShownWithNothingLoadedCloses() {
        VideoAdzConfig zone = zone(new VideoAdzConfig(), 3, plat(640, "mimo_app,video_pos", 1));
        // startShowAd is called with no request made, so nothing has loaded and the adapter
        // reports a close without show or started.
        new MimoRewardVideoAdapter(activity, zone, zone.adPlatDistribConfigs.get(0), run).startShowAd();

        assertEquals(Arrays.asList("close 640"), run.events);
    }
}
