/*
 * Reads the hotspot state extra from each broadcast and maps two of its values onto the listener
 * that its owner sets, comparing them with the state constants of WifiHotspotHelper.
 */
package com.vn.fenroren.wifihotspot.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vn.fenroren.wifihotspot.utils.WifiHotspotHelper;

/**
 * Follows android.net.wifi.WIFI_AP_STATE_CHANGED and reports when the hotspot is enabled or
 * disabled; the other states are passed over.
 */
public class WifiHotspotReceiver extends BroadcastReceiver {
    private OnWifiHotspotStateChangeListener onWifiHotspotStateChangeListener;

    public void setOnWifiHotspotStateChangeListener(OnWifiHotspotStateChangeListener onWifiHotspotStateChangeListener) {
        this.onWifiHotspotStateChangeListener = onWifiHotspotStateChangeListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a listener the broadcast is ignored.
        if (onWifiHotspotStateChangeListener == null) {
            return;
        }
        // A missing extra defaults to FAILED, which matches neither branch, so the broadcast is
        // dropped like the transitional states.
        int state = intent.getIntExtra("wifi_state", WifiHotspotHelper.WIFI_AP_STATE_FAILED);
        if (state == WifiHotspotHelper.WIFI_AP_STATE_ENABLED) {
            onWifiHotspotStateChangeListener.onWifiHotspotEnable();
        } else if (state == WifiHotspotHelper.WIFI_AP_STATE_DISABLED) {
            onWifiHotspotStateChangeListener.onWifiHotspotDisable();
        }
    }

    public interface OnWifiHotspotStateChangeListener {
        void onWifiHotspotEnable();

        void onWifiHotspotDisable();
    }
}
