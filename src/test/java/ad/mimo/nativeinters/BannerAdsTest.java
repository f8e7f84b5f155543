/*
 * Runs a banner zone (type 0) through RealTimeAdController into a RelativeLayout set as the
 * activity's content. The tests check the reported events, the banner view's scale, width and
 * centring, and how long the close waits after a click. They also check the close button's delay
 * and that a closed banner is not asked for again until its close time is forgotten. Online
 * parameters written with online change the scale, compliance mode and button delay before the
 * request reads them.
 */
package ad.mimo.nativeinters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weltaria.common.utils.CommonUtil;
import com.xiaomi.ad.mediation.MMStandIn;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import ad.mimo.config.AdBannerConfig;
import ad.mimo.config.AdPlatConfig;
import ad.rotation.RealTimeAdController;

/** The template banner (696) and the native feed banner (643) in a banner zone of the game. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest extends AdsTestBase {
    /**
     * Every banner asserted on is a child of this container, so a child count of 0 means the
     * banner has been removed.
     */
    private RelativeLayout container;

    @Before
    public void addContainer() {
        // JUnit runs the superclass's @Before first, so activity already exists here.
        container = new RelativeLayout(activity);
        activity.setContentView(container);
    }

    private RealTimeAdController banners(int... platIds) {
        // Each call builds a new zone and controller, so no zone config is shared between
        // requests.
        return controller(zone(new AdBannerConfig(), 0, mimo(platIds)), container);
    }

    @Test
    public void templateBannerShowsScaledAndClosesTwoSecondsAfterTheFirstClick() throws Exception {
        RealTimeAdController controller = banners(696);
        controller.startRequestAd(0, run);
        waitFor("show 696");

        assertEquals(List.of("shown"), run.shows);
        View ad = find(container, "Mimo template ad");
        assertNotNull(ad);
        // The scaled banner view sits two levels above the template view; this walk depends on
        // that nesting.
        View bannerView = (View) ad.getParent().getParent();
        assertEquals(0.8f, bannerView.getScaleY(), 0.001);
        // Two clicks give only one "click 696" in the expected events; the second click is not
        // reported.
        ad.performClick();
        ad.performClick();
        // At 1900 ms after the click the banner is still there; 100 ms more makes 2000 ms, and the
        // close is reported and the view removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(List.of("success 696", "show 696", "click 696"), run.events);
        assertEquals(1, container.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(List.of("success 696", "show 696", "click 696", "close 696"), run.events);
        assertEquals(0, container.getChildCount());

        // within the ban time after the close the banner is not asked for; after it, it is again
        controller.startRequestAd(0, run);
        waitFor(() -> run.shows.size() == 2);
        assertEquals("failed No Ad Loaded 请求超时", run.shows.get(1));
        // Clearing the close time lifts the ban, so the same controller asks the SDK again and
        // loadCalls reaches 2.
        forgetCloses();
        controller.startRequestAd(0, run);
        // Six events: four from the first banner, then a fresh success and show.
        waitFor(() -> run.events.size() == 6);
        assertEquals(2, MMStandIn.loadCalls);
        assertEquals(List.of("success 696", "show 696"), run.events.subList(4, 6));
    }

    @Test
    public void templateBannerIsEnlargedByTheOnlineSizeUnlessInComplianceMode() throws Exception {
        // With a size of 1.5 the scale is 1.3, where the default gives 0.8, and the banner is
        // centred in its parent.
        online("banner_scale_size", "1.5");
        banners(696).startRequestAd(0, run);
        waitFor("show 696");
        View bannerView = (View) find(container, "Mimo template ad").getParent().getParent();
        assertEquals(1.3f, bannerView.getScaleY(), 0.001);
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) bannerView.getLayoutParams()).getRule(RelativeLayout.CENTER_IN_PARENT));

        // Compliance mode brings the scale back to 0.8 even though banner_scale_size is still 1.5.
        online("is_compliance", "1");
        // Cleared so that waitFor waits for this second banner's show rather than finding the
        // first one's.
        run.events.clear();
        banners(696).startRequestAd(0, run);
        waitFor("show 696");
        bannerView = (View) find(container, "Mimo template ad").getParent().getParent();
        assertEquals(0.8f, bannerView.getScaleY(), 0.001);
    }

    @Test
    @Config(qualifiers = "land")
    public void templateBannerIsThreeHundredDpWideInLandscape() throws Exception {
        banners(696).startRequestAd(0, run);
        waitFor("show 696");
        View bannerView = (View) find(container, "Mimo template ad").getParent().getParent();
        // The expected width is worked out with dip2px, so it follows the screen density of the
        // test's configuration.
        assertEquals(CommonUtil.dip2px(activity, 300), bannerView.getLayoutParams().width);
    }

    @Test
    public void nativeBannerShowsTheFeedAdAndClosesAfterAClick() throws Exception {
        // A delay of "3" shows the close button at 3000 ms: it is still gone at 2900 ms and
        // visible 100 ms later.
        online("delay_show_closebutton_banner", "3");
        banners(643).startRequestAd(0, run);
        waitFor("show 643");

        assertEquals(List.of("success 643", "show 643"), run.events);
        assertNotNull(find(container, "Mimo feed ad"));
        assertNotNull(find(container, "A placeholder feed ad"));
        assertNotNull(find(container, "Open"));
        assertEquals(2, views(container, v -> v instanceof ImageView).size()); // image, ad logo
        Button close = (Button) views(container, v -> v instanceof Button).get(0);
        assertEquals(View.GONE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(View.GONE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, close.getVisibility());

        // The close button's parent is the banner view that takes the clicks.
        ViewGroup banner = (ViewGroup) close.getParent();
        banner.performClick();
        banner.performClick();
        // Two seconds after the first click the banner closes; again only one click is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("success 643", "show 643", "click 643", "close 643"), run.events);
        assertEquals(0, container.getChildCount());
        // After a close, the banner is not due to be shown again.
        assertTrue(!MiMoSdkManager.getInstance().isBannerReshowDue());
    }

    @Test
    public void nativeBannerClosesOnItsCloseButton() throws Exception {
        banners(643).startRequestAd(0, run);
        waitFor("show 643");
        // With no delay set online, one idle after the show already makes the button visible.
        shadowOf(Looper.getMainLooper()).idle();
        Button close = (Button) views(container, v -> v instanceof Button).get(0);
        assertEquals(View.VISIBLE, close.getVisibility());

        // Closing by the button reports only the close, not a click.
        close.performClick();
        assertEquals(List.of("success 643", "show 643", "close 643"), run.events);
        assertEquals(0, container.getChildCount());
        assertTrue(!MiMoSdkManager.getInstance().isBannerReshowDue());
    }

    @Test
    public void anEmptyFeedAnswerIsAFailedRequest() throws Exception {
        AdPlatConfig plat = new AdPlatConfig();
        plat.platId = 643;
        plat.adIdVals = "mimo_app,pos_643";
        // The ad is built directly, with no controller or rotation, so only its listener's
        // handling is tested.
        NativeBannerAd ad = new NativeBannerAd(container, activity, new AdBannerConfig(), plat, run);
        // The private SDK listener is reached by reflection and given an empty list, which is how
        // the SDK would answer with no ads.
        Field f = NativeBannerAd.class.getDeclaredField("mMimoAdListener");
        f.setAccessible(true);

        ((MMAdFeed.FeedAdListener) f.get(ad)).onFeedAdLoaded(Collections.emptyList());
        // An empty answer is reported as a single "fail 643", with no success or show.
        assertEquals(List.of("fail 643"), run.events);
    }
}
