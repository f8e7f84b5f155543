/*
 * Runs native zones (type 4) with a single platform through the concrete controller. load waits
 * for "native N" and takes the one binder from run. The test then places the binder's parent_view
 * in a holder on the activity and attaches, clicks and removes it. It checks the binder's words,
 * the views added at attach, the reported events and how often the game engine's game-over
 * callback was called.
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

import com.xiaomi.ad.mediation.MMStandIn;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import ad.mimo.config.AdzConfig;
import engine.GameEngine;

/** Native ads through the concrete controller: binders handed on, shown, clicked and removed by the caller. */
public class NativeAdsTest extends AdsTestBase {

    private NativeAdBinder load(int platId, String ids) throws Exception {
        // The root is null, so the controller puts nothing on screen; the caller places the ad
        // through the binder.
        request(zone(new AdzConfig(), 4, plat(platId, ids, 1)), null);
        waitFor("native " + platId);
        // Exactly one binder is expected; a second one would mean the ad was handed on twice.
        assertEquals(1, run.binders.size());
        return run.binders.get(0);
    }

    /** The caller's view: the binder's parent view in a RelativeLayout on the activity's window. */
    private RelativeLayout place(NativeAdBinder binder) {
        RelativeLayout holder = new RelativeLayout(activity);
        holder.addView((View) binder.getContent().get("parent_view"));
        activity.setContentView(holder);
        return holder;
    }

    private static void assertWords(NativeAdBinder binder, String ration, String title, String subTitle) {
        assertEquals(Arrays.asList(ration, title, subTitle), Arrays.asList(binder.getContentValue("ration_name"),
                binder.getContentValue("title"), binder.getContentValue("sub_title")));
        assertTrue(binder.getContent().get("icon_view") instanceof ImageView);
    }

    /** The game-over big ad's calls that reached the game engine. */
    private static int gameOverCalls() {
        // Counts calls with exactly this string; the GameEngine.clear in the reset makes the count
        // start at zero in each test.
        return Collections.frequency(GameEngine.getCalls(), "requestGameOverBigAdsCallback[3]");
    }

    /**
     * Only direct children are searched, so a nested button is not found and null comes back.
     */
    private static Button button(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            if (g.getChildAt(i) instanceof Button) {
                return (Button) g.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void mimoNativeAdShowsWithLogoAndCloseButtonAndTellsTheGameOfClickAndClose() throws Exception {
        NativeAdBinder binder = load(643, "mimo_app,native_pos");
        assertTrue(run.adapter instanceof MimoNativeAd);
        assertWords(binder, "小米", "Mimo feed ad", "A placeholder feed ad");
        assertEquals("Open", binder.getContentValue("click_button_txt"));
        RelativeLayout holder = place(binder);
        ViewGroup parent = (ViewGroup) binder.getContent().get("parent_view");
        // The first child of parent_view holds the ad's image, and it already has a drawable
        // before attach.
        assertTrue(((ImageView) parent.getChildAt(0)).getDrawable() != null);

        binder.attachAdView(holder);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(holder.getChildAt(1) instanceof ImageView); // the ad logo
        Button close = button(holder);
        assertNotNull(close);

        // The click and the close each reach the game engine once, for 1 and then 2 calls. The
        // close adds no event of its own to run.events.
        parent.getChildAt(0).performClick();
        assertEquals(1, gameOverCalls());
        close.performClick();
        assertEquals(2, gameOverCalls());
        assertEquals(Arrays.asList("native 643", "nativeShow 643", "nativeClick 643"), run.events);
    }

    @Test
    public void templateAdClosesOnItsButtonAndIsNotAskedAgainForAMinuteAfterRemoval() throws Exception {
        NativeAdBinder binder = load(696, "mimo_app,template_pos");
        assertTrue(run.adapter instanceof MiMoTemplateAd);
        RelativeLayout holder = place(binder);

        binder.attachAdView(holder);
        shadowOf(Looper.getMainLooper()).idle();
        // The template view is the last child of parent_view's first child; this walk depends on
        // that nesting.
        ViewGroup template = (ViewGroup) ((ViewGroup) binder.getContent().get("parent_view")).getChildAt(0);
        find(template.getChildAt(template.getChildCount() - 1), "Mimo template ad").performClick();
        assertEquals(Arrays.asList("native 696", "nativeShow 696", "nativeClick 696"), run.events);
        assertEquals(1, gameOverCalls());
        button(holder).performClick();
        assertEquals(2, gameOverCalls());

        // After removal, a new request for 696 times out and loadCalls stays at 1, so the SDK is
        // not asked again.
        binder.onRemoveAd(holder);
        request(zone(new AdzConfig(), 4, plat(696, "mimo_app,template_pos", 1)), null);
        waitFor("failed No Ad Loaded 请求超时");
        assertEquals(1, MMStandIn.loadCalls);
    }

    @Test
    public void houseNativeAdReportsShowAndClickAndEndsOnRemoval() throws Exception {
        NativeAdBinder binder = load(521, "house_app,house_native");
        assertTrue(run.adapter instanceof ApiNativeAdapter);
        assertWords(binder, "Nova", "House native ad", "A placeholder house ad");
        RelativeLayout holder = place(binder);
        ViewGroup parent = (ViewGroup) binder.getContent().get("parent_view");

        // For the house ad, attach, click and remove are called on the binder directly instead of
        // through view clicks.
        binder.attachAdView(parent);
        binder.onClickAd(parent);
        binder.onRemoveAd(parent);

        assertEquals(Arrays.asList("native 521", "nativeShow 521", "nativeClick 521"), run.events);
        // Removal empties parent_view, while the holder stays.
        assertEquals(0, parent.getChildCount());
        assertNotNull(holder);
    }
}
