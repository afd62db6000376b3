/*
 * Reads the Wi-Fi hotspot state through WifiManager and schedules a repeating alarm that starts
 * TurnOffWifiHotspotService with the hotspot name and password. The start, stop and check methods
 * all build the same Intent with request code 0, so they all refer to one PendingIntent. Check
 * uses FLAG_NO_CREATE to test whether it exists, and stop cancels both the alarm and the
 * PendingIntent. The planned turn-off time is stored in its own preference, and none of the alarm
 * methods change it.
 */
package com.vn.fenroren.wifihotspot.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.vn.fenroren.wifihotspot.AppController;
import com.vn.fenroren.wifihotspot.services.TurnOffWifiHotspotService;

import java.lang.reflect.Method;

public class WifiHotspotHelper {

    private static WifiHotspotHelper wifiHotspotHelper;
    private WifiManager wifiManager;
    private Context context;
    /**
     * getState returns the raw int from getWifiApState, which callers compare with these values;
     * it returns 14 when reflection fails.
     */
    public static final int WIFI_AP_STATE_DISABLING = 10;
    public static final int WIFI_AP_STATE_DISABLED = 11;
    public static final int WIFI_AP_STATE_ENABLING = 12;
    public static final int WIFI_AP_STATE_ENABLED = 13;
    public static final int WIFI_AP_STATE_FAILED = 14;

    /**
     * The constructor is public, so instances other than the shared one from getInstance can be
     * made; each takes its context from AppController.
     */
    public WifiHotspotHelper(){
        context = AppController.getInstance().getContext();
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public final static WifiHotspotHelper getInstance(){
        if(wifiHotspotHelper == null)
            wifiHotspotHelper = new WifiHotspotHelper();

        return wifiHotspotHelper;
    }

    public void startServiceTurnOffWifiHotspot(long triggerTime, String wifiName, String wifiPassword){
        Intent serviceWifiHotspotIntent = new Intent(context, TurnOffWifiHotspotService.class);
        serviceWifiHotspotIntent.putExtra("wifi_name", wifiName);
        serviceWifiHotspotIntent.putExtra("wifi_pass", wifiPassword);

        // Extras do not count when matching, so a PendingIntent that already exists is updated
        // with this name and password.
        PendingIntent servicePendingIntent = PendingIntent.getService(context, 0, serviceWifiHotspotIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP means triggerTime is wall-clock milliseconds and the device is woken. The
        // service is then started again every 5000 ms until stopServiceTurnOffWifiHotspot cancels
        // the alarm.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, 5000, servicePendingIntent);
    }

    public void stopServiceTurnOffWifiHotspot(){
        Intent serviceWifiHotspotIntent = new Intent(context, TurnOffWifiHotspotService.class);
        // With flags 0 this returns the matching PendingIntent if one exists, or makes a new one,
        // and either result matches the one given to AlarmManager.
        PendingIntent servicePendingIntent = PendingIntent.getService(context, 0, serviceWifiHotspotIntent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(servicePendingIntent);
        // Cancelling the PendingIntent as well makes checkAlarmTurnOffWifiHotspot return false
        // afterwards.
        servicePendingIntent.cancel();
    }

    public boolean checkAlarmTurnOffWifiHotspot(){
        Intent serviceWifiHotspotIntent = new Intent(context, TurnOffWifiHotspotService.class);
        // This does not ask AlarmManager. It returns true only while the matching PendingIntent
        // exists, which is from a start call until a stop call.
        PendingIntent servicePendingIntent = PendingIntent.getService(context, 0, serviceWifiHotspotIntent, PendingIntent.FLAG_NO_CREATE);
        return servicePendingIntent != null;
    }

    public void saveTimeTurnOffWifiHotspot(long triggerTime){
        SharedPreferences preferences = context.getSharedPreferences("TimeTurnOffWifiHotspot", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("time_turn_off_wifi_hotspot", triggerTime);
        // commit writes to disk before returning, so an immediate getTimeTurnOffWifiHotspot call
        // sees the new value.
        editor.commit();
    }

    public void removerTimeTurnOffWifiHotspot(){
        SharedPreferences preferences = context.getSharedPreferences("TimeTurnOffWifiHotspot", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("time_turn_off_wifi_hotspot");
        editor.commit();
    }

    public long getTimeTurnOffWifiHotspot(){
        SharedPreferences preferences = context.getSharedPreferences("TimeTurnOffWifiHotspot", Context.MODE_PRIVATE);
        // Returns -1 when no time is stored, for example after removerTimeTurnOffWifiHotspot.
        return preferences.getLong("time_turn_off_wifi_hotspot", -1);
    }

    public int getState() {
        try {
            // getWifiApState is hidden, so reflection is used. Any failure, such as a missing
            // method, returns WIFI_AP_STATE_FAILED, which looks the same as a hotspot that really
            // failed; a running hotspot gives 13.
            Method method = wifiManager.getClass().getDeclaredMethod("getWifiApState");
            method.setAccessible(true);
            int actuallyState = (Integer) method.invoke(wifiManager);
            Log.d("State", "" + actuallyState);
            return actuallyState;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return WIFI_AP_STATE_FAILED;
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }
}
