/*
 * Answers game-side switches: two come from online parameters and stay on unless the value is
 * exactly "0", and two are integers from the constant config.
 */
package com.weltaria.game;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.RemoteConfig;

/**
 * The game-side switches read by the feed ads and the privacy dialog.
 */
public class GameActHelper {

    /** Whether a big-ad request also loads the ads: on unless online parameter "RealTimeShowBigAds" is "0". */
    public static boolean realTimeShowBigAds() {
        // Calling "0".equals(...) keeps a missing parameter from throwing, so null, "" or "1" all
        // leave the switch on.
        return !"0".equals(BaseActivityHelper.getOnlineConfigParams("RealTimeShowBigAds"));
    }

    /** Whether the game-over big ads are shown: on unless online parameter "ShowGameOverBigAds" is "0". */
    public static boolean ShowGameOverBigAdsStatic() {
        return !"0".equals(BaseActivityHelper.getOnlineConfigParams("ShowGameOverBigAds"));
    }

    /** The app's region, the constant config's "AppLocation": 0 domestic (Chinese texts), 1 foreign. */
    public static int getAppLocal() {
        // Any value besides 0 and 1 is returned as is, while RegionUtil treats only 1 as foreign.
        return RemoteConfig.getInt("AppLocation", 0);
    }

    /** The game's age rating shown in the privacy dialog, the constant config's "UnderAgeLimitLevel" (0 none). */
    public static int getUnderAgeLimitLevelStatic() {
        return RemoteConfig.getInt("UnderAgeLimitLevel", 0);
    }
}
