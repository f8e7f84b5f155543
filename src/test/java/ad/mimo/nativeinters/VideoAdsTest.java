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

    private View decor() {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void rewardVideoPlaysCompletesRewardsOnceAndCloses() throws Exception {
        run.start(activity, AdRun.zone(new VideoAdzConfig(), 3, 640, "mimo_app,video_pos"), null).waitFor("started");
        assertTrue(run.adapter instanceof MimoRewardVideoAdapter);
        assertEquals(Arrays.asList("shown"), run.shows);

        shadowOf(Looper.getMainLooper()).idleFor(MMRewardVideoAd.VIDEO_MS, TimeUnit.MILLISECONDS);
        AdRun.find(decor(), "Mimo reward video").performClick();
        AdRun.find(decor(), "close").performClick();

        assertEquals(Arrays.asList("success", "show", "started", "completed", "rewarded", "click", "close"), run.events);
        assertTrue(AdRun.find(decor(), "Mimo reward video") == null);
    }

    @Test
    public void houseVideoPlaysAndRewardsOnCompletion() throws Exception {
        run.start(activity, AdRun.zone(new VideoAdzConfig(), 3, 521, "house_app,house_video"), null).waitFor("started");
        assertTrue(run.adapter instanceof DbtVideoAd);

        shadowOf(Looper.getMainLooper()).idleFor(VideoAdView.VIDEO_MS, TimeUnit.MILLISECONDS);
        AdRun.find(decor(), "close").performClick();

        assertEquals(Arrays.asList("success", "show", "started", "completed", "rewarded", "close"), run.events);
    }

    @Test
    public void rewardVideoShownWithNothingLoadedCloses() {
        VideoAdzConfig zone = AdRun.zone(new VideoAdzConfig(), 3, 640, "mimo_app,video_pos");
        new MimoRewardVideoAdapter(activity, zone, zone.adPlatDistribConfigs.get(0), run).startShowAd();

        assertEquals(Arrays.asList("close"), run.events);
    }
}
