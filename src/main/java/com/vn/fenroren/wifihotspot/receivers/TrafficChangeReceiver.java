/*
 * Turns the traffic broadcasts into calls on one listener, choosing the call by the intent's
 * action. Any other action is ignored.
 */
package com.vn.fenroren.wifihotspot.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives what TrafficStatsService broadcasts: the bytes counted on "traffic_change", or "error"
 * where the device cannot count them.
 */
public class TrafficChangeReceiver extends BroadcastReceiver {
    /**
     * These keys are shared with TrafficStatsService, which puts long values under them.
     */
    public static final String EXTRA_RECEIVE_BYTES = "receive_bytes";
    public static final String EXTRA_SEND_BYTES = "send_bytes";
    private OnDataTrafficListener onDataTrafficListener;

    public void setOnDataTrafficListener(OnDataTrafficListener onDataTrafficListener) {
        this.onDataTrafficListener = onDataTrafficListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a listener, broadcasts are dropped.
        if (onDataTrafficListener == null) {
            return;
        }
        if ("traffic_change".equals(intent.getAction())) {
            // Both values are bytes counted since the service started counting. A missing extra
            // reads as 0.
            onDataTrafficListener.onDataTrafficChange(intent.getLongExtra(EXTRA_RECEIVE_BYTES, 0),
                    intent.getLongExtra(EXTRA_SEND_BYTES, 0));
        } else if ("error".equals(intent.getAction())) {
            // After sending "error", the service stops counting for that run, so no further change
            // calls follow.
            onDataTrafficListener.onDataTrafficError();
        }
    }

    public interface OnDataTrafficListener {
        void onDataTrafficChange(long receiveBytes, long sendBytes);

        void onDataTrafficError();
    }
}
