/* STAND-IN: the Xiaomi ad SDK's start: counts the call and posts success (or the asked-for failure). */
package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;

import com.xiaomi.ad.mediation.MMStandIn;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

public class MiMoNewSdk {
    public static void init(Context context, String appId, String appName, MIMOAdSdkConfig config, final IMediationConfigInitListener listener) {
        MMStandIn.initCalls++;
        MMStandIn.initAppId = appId;
        final int error = MMStandIn.initErrorCode;
        MMStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (error != 0) {
                    listener.onFailed(error);
                } else {
                    listener.onSuccess();
                }
            }
        });
    }
}
