/*
 * Turns system connectivity broadcasts into a two-flag callback: connected or not, and Wi-Fi or
 * not.
 */
package com.tallara.appupdate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.update.callback.NetworkCallback;

/**
 * Tells its callback, on each connectivity change, whether a network is connected and whether it
 * is Wi-Fi.
 */
public class NetWorkChangeReceiver extends BroadcastReceiver {
    /**
     * Null until setNetworkCallback is called; broadcasts that arrive before then are dropped.
     */
    private NetworkCallback networkCallback;

    public void setNetworkCallback(NetworkCallback callback) {
        networkCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignores other actions, so sharing the receiver with other filters does no harm.
        if (networkCallback == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null with no active network, and that counts as not connected.
        boolean connected = info != null && info.isConnected();
        // Wi-Fi is reported only while connected; the short-circuit also keeps a null info from
        // being read.
        networkCallback.onNetworkChange(connected, connected && info.getType() == ConnectivityManager.TYPE_WIFI);
    }
}
