/*
 * Checks NoNetPage on a GameActivity that is built and set up for each test and torn down after
 * it. A shared ItemCallback records each item click as id:position and each dismiss. It returns
 * true only for the refresh button: true lets the page close, while false keeps it open. Button
 * and image sizes must equal the layout's dp value scaled by screen width over 393 dp in portrait,
 * and by screen height over 377 dp in landscape.
 */
package app.nonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.lorlatra.common.baseview.dialog.LayoutDialog;
import com.lorlatra.common.nonet.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import example.GameActivity;
import example.Player;

@RunWith(RobolectricTestRunner.class)
public class NoNetPageTest {
    private final ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
    private final List<String> calls = new ArrayList<>();
    private final LayoutDialog.ItemCallback callback = new LayoutDialog.ItemCallback() {
        @Override
        public boolean itemClick(int id, int position) {
            calls.add(id + ":" + position);
            return id == R.id.go_refresh;
        }

        @Override
        public void viewDismiss() {
            calls.add("dismiss");
        }
    };

    @After
    public void tearDown() {
        game.pause().stop().destroy();
    }

    @Test
    public void pageShowsScaledAndButtonsCallBack() {
        Activity activity = game.get();
        NoNetPage page = new NoNetPage(activity, callback);
        page.showDialog();
        assertTrue(page.dialog.isShowing());

        // Density cancels out, so the expected width is 120 × widthPixels / 393; a 1080 px wide
        // screen gives (int) 329.77 = 329.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        View setting = page.dialog.findViewById(R.id.go_setting);
        // 120dp wide in the layout, scaled by the screen width against the 393dp base
        assertEquals((int) (120 * dm.density * (dm.widthPixels / dm.density / 393f)), setting.getLayoutParams().width);

        // Runs whatever the dialog posted while showing, so the tap reaches a settled view.
        shadowOf(Looper.getMainLooper()).idle();
        Player.tap(setting);
        // Item positions count from 1: setting is 1 and refresh is 2.
        assertEquals(List.of(R.id.go_setting + ":1"), calls);
        assertTrue("false keeps the page", page.dialog.isShowing());

        Player.tap(page.dialog.findViewById(R.id.go_refresh));
        assertFalse(page.dialog.isShowing());
        // Refresh both reports its click and closes the page, yet dismiss is recorded only once.
        assertEquals("one dismiss", List.of(R.id.go_setting + ":1", R.id.go_refresh + ":2", "dismiss"), calls);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeUsesItsLayoutAndHeight() {
        Activity activity = game.get();
        NoNetPage page = new NoNetPage(activity, callback);
        page.showDialog();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        View image = page.dialog.findViewById(R.id.custom_no_net);
        // in the landscape layout the texts sit in a column beside the image
        assertEquals(android.widget.LinearLayout.HORIZONTAL,
                ((android.widget.LinearLayout) image.getParent().getParent()).getOrientation());
        // Landscape scales by height instead of width, for example 1080 px high gives (int) (120 ×
        // 1080 / 377) = 343.
        assertEquals((int) (120 * dm.density * (dm.heightPixels / dm.density / 377f)), image.getLayoutParams().width);
    }
}
