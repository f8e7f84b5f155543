/*
 * STAND-IN: the game engine behind the GameCallback bridges (a Cocos game's script bridge and a
 * native game's Java side). It runs no game: it records each call it is handed, in order.
 */
package engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameEngine {
    private static final List<String> calls = new ArrayList<>();

    /** The Cocos script bridge: one line of script to run. */
    public static synchronized void evalString(String script) {
        calls.add(script);
    }

    /** A native game's Java side: the method of that name with these arguments. */
    public static synchronized void call(String method, Object... args) {
        calls.add(method + Arrays.deepToString(args));
    }

    /** The calls so far. */
    public static synchronized List<String> getCalls() {
        return new ArrayList<>(calls);
    }

    public static synchronized void clear() {
        calls.clear();
    }
}
