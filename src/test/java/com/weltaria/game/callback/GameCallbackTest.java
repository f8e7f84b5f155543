/*
 * Checks that GameCallback.create picks its implementation from the weltaria.AppType system
 * property. With cocos it gives CocosGameCallback, which turns each call into a script call string
 * with JSON-quoted arguments. With no property it gives NativeGameCallback, which forwards the
 * arguments as they are. GameEngine records every call and is cleared before each test; the
 * property is cleared after.
 */
package com.weltaria.game.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import engine.GameEngine;

@RunWith(RobolectricTestRunner.class)
public class GameCallbackTest {

    @Before
    public void setUp() {
        GameEngine.clear();
    }

    @After
    public void tearDown() {
        System.clearProperty("weltaria.AppType");
    }

    @Test
    public void cocosAppCallsReachTheScriptBridge() {
        System.setProperty("weltaria.AppType", "cocos");
        GameCallback callback = GameCallback.create();
        assertTrue(callback instanceof CocosGameCallback);

        callback.onItemUsed(3, "say \"hi\"");
        callback.onAdListLoaded(Arrays.asList(Collections.singletonMap("id", "7")));
        assertEquals("default", callback.getAdConfigValue("k", "default", (short) 0));

        // Embedded quotes arrive escaped, the list of maps becomes a JSON array of objects and the
        // short 0 is written as a plain number; getAdConfigValue answers its default.
        assertEquals(Arrays.asList(
                "GameCallback.onItemUsed(3,\"say \\\"hi\\\"\")",
                "GameCallback.onAdListLoaded([{\"id\":\"7\"}])",
                "GameCallback.getAdConfigValue(\"k\",\"default\",0)"), GameEngine.getCalls());
    }

    @Test
    public void otherAppCallsReachTheNativeGame() {
        GameCallback callback = GameCallback.create();
        assertTrue(callback instanceof NativeGameCallback);

        callback.onLocationReported(1, "a", null, "c", "d", 1.5, 2.0);
        assertEquals(0, callback.queryValue(4, "q"));

        // The null argument is passed through, and queryValue answers 0.
        assertEquals(Arrays.asList("onLocationReported[1, a, null, c, d, 1.5, 2.0]", "queryValue[4, q]"),
                GameEngine.getCalls());
    }
}
