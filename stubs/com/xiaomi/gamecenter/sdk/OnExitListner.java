/* STAND-IN: the Xiaomi game-center SDK's exit-dialog answer (see MiCommplatform). */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
