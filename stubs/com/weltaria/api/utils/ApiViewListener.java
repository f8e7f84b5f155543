/* STAND-IN: the house-ad SDK's view listener (the spelling of its callbacks is the SDK's). */
package com.weltaria.api.utils;

import android.view.View;

public interface ApiViewListener {
    void onSpreadPrepareClosed();

    void onCompleted(View view);

    void onClicked(View view);

    void onClosedAd(View view);

    void onDisplayed(View view);

    void onRecieveFailed(View view, String msg);

    void onRecieveSuccess(View view);
}
