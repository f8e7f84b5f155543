/*
 * Turns each bridge call into one script line for the Cocos engine, built from the method name and
 * its arguments and run by GameEngine.evalString.
 */
package com.weltaria.game.callback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;

import engine.GameEngine;

/**
 * The bridge to a Cocos game: each call becomes one line of script, "GameCallback.name(args)",
 * run by the engine's script bridge.
 */
public class CocosGameCallback extends EngineGameCallback {
    private static CocosGameCallback instance;

    /**
     * Created lazily on first use; synchronized so two threads cannot make two instances.
     */
    public static synchronized CocosGameCallback getInstance() {
        if (instance == null) {
            instance = new CocosGameCallback();
        }
        return instance;
    }

    @Override
    protected void call(String name, Object... args) {
        StringBuilder script = new StringBuilder("GameCallback.").append(name).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                script.append(',');
            }
            Object arg = args[i];
            if (arg instanceof String) {
                // Strings go through JSONObject.quote, so onItemUsed with 2 and a"b becomes
                // GameCallback.onItemUsed(2,"a\"b").
                script.append(JSONObject.quote((String) arg));
            } else if (arg instanceof Collection) {
                // A list of maps becomes a JSON array of objects, while numbers, booleans and null
                // are written as their text.
                script.append(new JSONArray((Collection<?>) arg));
            } else {
                script.append(arg);
            }
        }
        GameEngine.evalString(script.append(')').toString());
    }
}
