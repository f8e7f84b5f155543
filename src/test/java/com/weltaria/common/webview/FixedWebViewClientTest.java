/*
 * Checks that FixedWebViewClient handles a gone render process by returning true and detaching the
 * WebView from its parent. It does this whether the renderer crashed or was killed. The
 * RenderProcessGoneDetail is built inline and answers only the crash flag and a fixed priority.
 */
package com.weltaria.common.webview;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FixedWebViewClientTest {
    /**
     * Builds a detail whose didCrash answers the given flag, so one helper covers both the crashed
     * and the killed case.
     */
    private static RenderProcessGoneDetail detail(boolean crashed) {
        return new RenderProcessGoneDetail() {
            @Override
            public boolean didCrash() {
                return crashed;
            }

            @Override
            public int rendererPriorityAtExit() {
                return 0;
            }
        };
    }

    @Test
    public void crashedWebViewIsRemovedAndTheGoneRendererIsHandled() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        WebView crashed = new WebView(RuntimeEnvironment.getApplication());
        WebView killed = new WebView(RuntimeEnvironment.getApplication());
        // Each view needs a parent so that getParent() turning null shows the client removed it.
        parent.addView(crashed);
        parent.addView(killed);
        FixedWebViewClient client = new FixedWebViewClient();

        assertTrue(client.onRenderProcessGone(crashed, detail(true)));
        assertNull(crashed.getParent());

        // Killed by the system, not crashed: handled the same way, the dead view goes too.
        assertTrue(client.onRenderProcessGone(killed, detail(false)));
        assertNull(killed.getParent());
    }
}
