package ad.mimo.nativeinters;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** An activity for the ads to show in, the zone's recording owner, and the stand-ins reset. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdsTestBase {
    ActivityController<Activity> act;
    Activity activity;
    final AdRun run = new AdRun();

    @Before
    public void startActivity() throws Exception {
        AdRun.reset();
        act = Robolectric.buildActivity(Activity.class).setup();
        activity = act.get();
    }

    @After
    public void endActivity() {
        activity.finish(); // a native splash's countdown timer stops on a finishing activity
        act.pause().stop().destroy();
    }
}
