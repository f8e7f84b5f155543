/*
 * Answers connectivity questions from the system's active network. activeInfo finds a connected
 * network, and both public methods build on it. A null context falls back to the application from
 * UserApp.
 */
package com.weltaria.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.weltaria.common.UserApp;

/** The network state (NetUtil is the same helper). */
public class NetworkUtil {
    private static final NetworkUtil instance = new NetworkUtil();

    public static NetworkUtil getInstance() {
        return instance;
    }

    /**
     * Returns null unless a network exists and is connected, so a network that is still connecting
     * counts as offline.
     */
    private static NetworkInfo activeInfo(Context context) {
        Context ctx = context != null ? context : UserApp.curApp();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    public boolean isNetworkAvailable(Context context) {
        return activeInfo(context) != null;
    }

    /** "wifi", "mobile", another type's name in lower case, or "" when offline. */
    public static String getNetType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null) {
            return "";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            // Other types use the system's type name, so "ETHERNET" becomes "ethernet".
            // String.valueOf turns a null name into "null".
            default:
                return String.valueOf(info.getTypeName()).toLowerCase();
        }
    }
}
