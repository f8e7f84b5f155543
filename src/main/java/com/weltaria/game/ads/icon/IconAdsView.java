/*
 * A RelativeLayout for icon ads that swallows touch events only when consumeTouch is set, and
 * reports only the back key as handled.
 */
package com.weltaria.game.ads.icon;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class IconAdsView extends RelativeLayout {

    private boolean consumeTouch;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return consumeTouch;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return KeyEvent.KEYCODE_BACK == keyCode;
    }

    protected IconAdsView() {
        super(null);
    }
}
