/*
 * Gives the configured channel and the locale's country through a shared instance.
 */
package com.weltaria.common.utils;

import com.weltaria.common.RemoteConfig;
import com.weltaria.common.UserApp;

/** The app's channel (constant config "Channel") and the device's country. */
public class ChannelUtil {
    private static final ChannelUtil instance = new ChannelUtil();

    public static ChannelUtil getInstance() {
        return instance;
    }

    public String getChannel() {
        return RemoteConfig.getString("Channel", "");
    }

    /** The country of the app's current locale in lower case, e.g. "cn"; "" when unknown. */
    public String getCountryCode() {
        // Reads the resources' current locale, so a configuration change alters the answer. A
        // locale without a country gives "".
        return UserApp.curApp().getResources().getConfiguration().locale.getCountry().toLowerCase();
    }
}
