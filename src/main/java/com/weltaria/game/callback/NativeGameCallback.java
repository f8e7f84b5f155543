/*
 * Forwards each bridge call to the native game by handing its name and arguments straight to
 * GameEngine.call, through one lazily created shared instance.
 */
package com.weltaria.game.callback;

import engine.GameEngine;

/**
 * The bridge to a native game: each call goes to the game's method of the same name.
 */
public class NativeGameCallback extends EngineGameCallback {
    private static NativeGameCallback instance;

    public static synchronized NativeGameCallback getInstance() {
        if (instance == null) {
            instance = new NativeGameCallback();
        }
        return instance;
    }

    @Override
    protected void call(String name, Object... args) {
        GameEngine.call(name, args);
    }
}
