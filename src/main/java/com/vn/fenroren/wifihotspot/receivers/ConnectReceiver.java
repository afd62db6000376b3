/*
 * Checks the active network each time it receives a broadcast and passes the outcome to the one
 * listener that its owner sets. It does not look at the intent's action, so the filter it is
 * registered with decides when the check runs.
 */
package com.vn.fenroren.wifihotspot.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Follows CONNECTIVITY_CHANGE and reports the active network when it is connected.
 */
public class ConnectReceiver extends BroadcastReceiver {
    private OnConnectNetworkListener onConnectNetworkListener;

    public void setOnConnectNetworkListener(OnConnectNetworkListener onConnectNetworkListener) {
        this.onConnectNetworkListener = onConnectNetworkListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a listener the broadcast is ignored and no network lookup is made.
        if (onConnectNetworkListener == null) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // Having no active network at all and having one that is not connected both lead to
        // onNoConnect.
        if (networkInfo != null && networkInfo.isConnected()) {
            onConnectNetworkListener.onConnected(networkInfo);
        } else {
            onConnectNetworkListener.onNoConnect();
        }
    }

    public interface OnConnectNetworkListener {
        void onConnected(NetworkInfo networkInfo);

        void onNoConnect();
    }
}
