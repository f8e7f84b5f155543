/*
 * Exercises FeedNativeProvider through DBTClient against AdsTestBase's activity, with every widget
 * placed in one FrameLayout set as content. setUp clears DBTClient's managers and FeedAdsManager's
 * instance so each test gets fresh slots, then init binds the provider to the container. Ads come
 * either from the slots' own loading or from bigAdOf, which hands a prebuilt NativeAdBinder
 * straight to the big-image slot; showBig then shows the ad with fixed rects and colours. Results
 * are read from views found by their text, from the listener's adEvents and from ShadowLog
 * messages.
 */
package com.weltaria.game.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaria.common.managers.DBTClient;
import com.weltaria.route.feednative.FeedNativeProvider;
import com.xiaomi.ad.mediation.MMStandIn;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ad.mimo.nativeinters.AdsTestBase;
import ad.mimo.nativeinters.NativeAdBinder;
import example.Player;

/** The game's feed and icon ads, reached as the game reaches them: through DBTClient. */
public class FeedNativeProviderTest extends AdsTestBase {
    /**
     * Rects are left, top, width and height in the container: the picture fills the root's top 200
     * and the footer the 100 below, starting at 50 + 200 = 250 and ending at 350, the root's
     * bottom.
     */
    private static final int[] ROOT = {100, 50, 400, 300}, PICTURE = {100, 50, 400, 200}, FOOTER = {100, 250, 400, 100};
    private FrameLayout container;
    private FeedNativeProvider provider;
    /**
     * Id of the widget showBig made last, so a test can remove that widget.
     */
    private int lastId;
    /**
     * Ordered record of the binder listener's show, click and remove calls, each tagged with its
     * company string.
     */
    private final List<String> adEvents = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        ((Map<?, ?>) field(DBTClient.class, "managers").get(null)).clear();
        field(FeedAdsManager.class, "instance").set(null, null);
        container = new FrameLayout(activity);
        activity.setContentView(container);
        provider = DBTClient.getManager(FeedNativeProvider.class);
        provider.init(activity, container);
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * True if any message for the tag contains the words anywhere, not only at its start.
     */
    private static boolean logged(String tag, String words) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(words)) {
                return true;
            }
        }
        return false;
    }

    /** An ad of another network handed to the big-image slot the way the slot's controller hands them. */
    private void bigAdOf(String company) throws Exception {
        // The title and sub title carry the company string so that each ad's views can be found by
        // text afterwards.
        HashMap<String, Object> content = new HashMap<>();
        content.put("company", company);
        content.put("parent_view", new FrameLayout(activity));
        content.put("icon_view", new ImageView(activity));
        content.put("title", company + " title");
        content.put("sub_title", company + " words");
        content.put("click_button_txt", "Go");
        NativeAdBinder binder = new NativeAdBinder(new NativeAdBinder.NativeAdListener() {
            public void onClickNativeAd(View v) {
                adEvents.add("click " + company);
            }

            public void onRemoveNativeAd(View v) {
                adEvents.add("remove " + company);
            }

            public void onShowNativeAd(View v) {
                adEvents.add("show " + company);
            }
        });
        // The binder goes straight to the big-image slot's success callback with a null first
        // argument, so no network load is involved.
        binder.setContent(content);
        ((FeedAdSlot) field(FeedAdsManager.class, "bigImageAd").get(FeedAdsManager.getInstance()))
                .onReceiveNativeAdSuccess(null, Collections.singletonList(binder));
    }

    private FeedAdsView showBig(int index) {
        // Type 2 is the big-image zone; title colour 1,2,3, button background 200,0,0 and button
        // text 0,0,255 are the values assertColours expects.
        lastId = provider.showFeedStatic(2, index, ROOT, PICTURE, FOOTER, new int[]{1, 2, 3}, new int[]{200, 0, 0}, new int[]{0, 0, 255});
        // The widget appears only after the main looper runs, and the newest widget is the
        // container's last child.
        shadowOf(Looper.getMainLooper()).idle();
        return (FeedAdsView) container.getChildAt(container.getChildCount() - 1);
    }

    private static void assertColours(FeedAdsView view, String title, String button) {
        assertEquals(Color.rgb(1, 2, 3), ((TextView) find(view, title)).getCurrentTextColor());
        Button action = (Button) find(view, button);
        assertEquals(Color.BLUE, action.getCurrentTextColor());
        assertEquals(Color.rgb(200, 0, 0), ((GradientDrawable) action.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void slotsLoadTheNativeAdsOfTheirZonesAndReportTheirStyle() throws Exception {
        provider.initFeedAdsStatic(1, 1);
        provider.initGameOverBigAdsStatic();
        provider.initVideoAds(activity);
        // waitFor polls until zone 0, zone 1 (at index 99) and zone 3 each report something
        // nonzero.
        waitFor(() -> provider.canLoadAdsDataStatic(0, 0) != 0 && provider.canLoadAdsDataStatic(1, 99) != 0
                && provider.canLoadAdsDataStatic(3, 0) != 0);
        // Zone 0 reports 2; zone 2 was only created and reports 0; zone 7 does not exist and also
        // reports 0.
        assertEquals(2, provider.canLoadAdsDataStatic(0, 0));
        assertEquals("created, not loaded", 0, provider.canLoadAdsDataStatic(2, 0));
        assertEquals(0, provider.canLoadAdsDataStatic(7, 0));

        provider.requestGameOverBigAdsStatic();
        waitFor(() -> provider.getFeedStatusStatic(2, 0) == 2);
        // Setting ShowGameOverBigAds to 0 online drops the zone-2 status from 2 to 0 with no new
        // load.
        online("ShowGameOverBigAds", "0");
        assertEquals(0, provider.getFeedStatusStatic(2, 0));
    }

    @Test
    @Config(qualifiers = "w640dp-h480dp") // a screen the widget fits, for a tap
    public void aHouseAdPlacedByTheGameRendersWithItsRectsAndColoursAndATapReportsItsClick() throws Exception {
        // The big position fails with code 40001, and the widget below then shows a house ad.
        MMStandIn.failLoads("mimo_native_big_pos", 40001, "no fill");
        provider.requestGameOverBigAdsStatic();
        waitFor(() -> provider.canLoadAdsDataStatic(2, 0) != 0);

        // The widget is built by hand: the root rect, then the picture and footer rects by name,
        // then colours by view key, and only then the load.
        int id = provider.createFeedWidget();
        provider.setFeedWidgetRect(id, ROOT[0], ROOT[1], ROOT[2], ROOT[3]);
        provider.setFeedWidgetRectNew(id, "picture", PICTURE[0], PICTURE[1], PICTURE[2], PICTURE[3]);
        provider.setFeedWidgetRectNew(id, "footer", FOOTER[0], FOOTER[1], FOOTER[2], FOOTER[3]);
        provider.setBigFeedViewColor(id, "vc_title", 1, 2, 3);
        provider.setBigFeedViewColor(id, "vbc_action", 200, 0, 0);
        // Channels -1 and 300 are out of range, and the assertion below expects both as 255,
        // giving rgb(0, 255, 255).
        provider.setBigFeedViewColor(id, "vc_action", 0, -1, 300);
        assertTrue(provider.loadFeedNative(id, 2, 0));
        shadowOf(Looper.getMainLooper()).idle();

        FeedAdsView view = (FeedAdsView) container.getChildAt(0);
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(List.of(100, 50, 400, 300), List.of(at.leftMargin, at.topMargin, at.width, at.height));
        TextView title = (TextView) find(view, "House native ad");
        assertEquals(Color.rgb(1, 2, 3), title.getCurrentTextColor());
        FrameLayout.LayoutParams titleAt = (FrameLayout.LayoutParams) title.getLayoutParams();
        // The title's margins are inside the widget: top 200 is the footer's top 250 less the
        // root's top 50, and height 50 is half the footer's 100.
        assertEquals("the footer's upper half after the icon, in the widget", List.of(100, 200, 200, 50),
                List.of(titleAt.leftMargin, titleAt.topMargin, titleAt.width, titleAt.height));
        Button action = (Button) find(view, "立即查看");
        assertEquals("out-of-range channels become 255", Color.rgb(0, 255, 255), action.getCurrentTextColor());
        assertEquals(Color.rgb(200, 0, 0), ((GradientDrawable) action.getBackground()).getColor().getDefaultColor());
        assertNotNull(find(view, "A placeholder house ad"));
        // The button's inner height must hold at least one text line, so the label is not clipped
        // on this screen size.
        assertTrue("the label fits", action.getHeight() - action.getTotalPaddingTop() - action.getTotalPaddingBottom() >= action.getLineHeight());

        // A tap on the button is logged as a click under Feed-FeedAdSlot.
        Player.tap(action);
        assertTrue(logged("Feed-FeedAdSlot", "NATIVE_BIG 广告点击"));

        // Hiding sets GONE; removing then detaches the widget and empties it.
        provider.setFeedVisibleStatic(id, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view.getVisibility());
        provider.removeNativeWidget(id);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, container.getChildCount());
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void eachNetworkRendersInItsLayoutFamilyWithTheBadgeAndTheImpression() throws Exception {
        provider.initGameOverBigAdsStatic();
        // Each company string picks a layout family, and both of the first two carry the badge and
        // the sub title.
        bigAdOf("admob");
        FeedAdsView admob = showBig(1);
        assertColours(admob, "admob title", "Go");
        assertNotNull(find(admob, "广告"));
        assertNotNull(find(admob, "admob words"));

        bigAdOf("adtiming");
        FeedAdsView adtiming = showBig(2);
        assertColours(adtiming, "adtiming title", "Go");
        assertNotNull(find(adtiming, "广告"));
        // Each shown ad reports one impression, in show order.
        assertEquals(List.of("show admob", "show adtiming"), adEvents);

        // Clicking reports a click and removing by lastId reports the removal; the first widget
        // remains, so one child is left.
        adtiming.performClick();
        provider.removeFeedWidgetStatic(lastId);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("show admob", "show adtiming", "click adtiming", "remove adtiming"), adEvents);
        assertEquals(1, container.getChildCount());

        bigAdOf("huawei");
        // For the third company only the title colour and the badge are checked.
        FeedAdsView huawei = showBig(3);
        assertEquals(Color.rgb(1, 2, 3), ((TextView) find(huawei, "huawei title")).getCurrentTextColor());
        assertNotNull(find(huawei, "广告"));

        // Zone 3 must load before its ad is shown, which it is here with all colour arrays zero.
        provider.initVideoAds(activity);
        waitFor(() -> provider.canLoadAdsDataStatic(3, 0) != 0);
        provider.showFeedStatic(3, 0, ROOT, PICTURE, FOOTER, new int[3], new int[3], new int[3]);
        FeedAdsView video = (FeedAdsView) container.getChildAt(2);
        // Index 4 is still the third company's show, so the video ad adds no entry to adEvents.
        assertEquals("show huawei", adEvents.get(4));
        assertNotNull(find(video, "Mimo feed ad"));
        assertNotNull(find(video, "play"));
    }

    @Test
    public void aPollWithoutAnAdRemovesTheWidgetAndAnUnknownSlotRemovesNothing() throws Exception {
        provider.initGameOverBigAdsStatic();
        int id = provider.createFeedWidget();
        shadowOf(Looper.getMainLooper()).idle();
        // With no ad received, the load answers false and the new-style load answers 0, and the
        // widget is removed.
        assertFalse(provider.loadFeedNative(id, 2, 0));
        assertEquals(0, provider.loadFeedNativeNew(id, 2, 99));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, container.getChildCount());

        FrameLayout other = new FrameLayout(activity);
        other.addView(new View(activity));
        // -1, -1 matches no slot and leaves other untouched; zone 2 clears other's children even
        // at index 5.
        provider.removeAdsStatic(-1, -1, other);
        assertEquals(1, other.getChildCount());
        provider.removeAdsStatic(2, 5, other);
        assertEquals(0, other.getChildCount());
    }

    @Test
    public void theIconCallsCheckTheirOnlineParameterAndAnswerWithoutThrowing() {
        // Without the DBTNewFeedIconInfo parameter a parse failure is logged, and the call still
        // answers 0.
        assertEquals(0, provider.loadAndShowNewIconAndStreamerAdsStatic("start", 0, 1, 2, 3, 4));
        assertTrue(logged("IconAdsConfigChecker", "解析失败"));
        // With the JSON value set, the log for i2 at start matches and none mentions i4; the
        // answer stays 0.
        online("DBTNewFeedIconInfo", "{\"i1\":\"a\",\"i2\":\"b\",\"i4\":\"d\"}");
        assertEquals(0, provider.loadAndShowNewIconAndStreamerAdsStatic("start", 0, 1, 2, 3, 4));
        assertTrue(logged("IconAdsConfigChecker", "(start)i2有效"));
        assertFalse(logged("IconAdsConfigChecker", "(start)i4"));
        // Removing when nothing was shown is only logged, not thrown.
        provider.removeNewIconAndStreamerAdsStatic("start", 0);
        assertTrue(logged("IconAdsView", "未找到需要移除的对象"));
    }
}
