package com.vn.fenroren.wifihotspot.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.vn.fenroren.wifihotspot.backgrounds.WifiTetheringTask;
import com.vn.fenroren.wifihotspot.utils.WifiHotspotHelper;

/**
 * Started by the alarm that WifiHotspotHelper sets: turns the hotspot off with the name and
 * password it was given, then cancels the alarm and forgets the saved time.
 */
public class TurnOffWifiHotspotService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            WifiTetheringTask wifiTetheringTask = new WifiTetheringTask(this);
            wifiTetheringTask.setEnable(false, intent.getStringExtra("wifi_name"), intent.getStringExtra("wifi_pass"));
        }

        WifiHotspotHelper wifiHotspotHelper = WifiHotspotHelper.getInstance();
        wifiHotspotHelper.stopServiceTurnOffWifiHotspot();
        wifiHotspotHelper.removerTimeTurnOffWifiHotspot();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
