/*
 * Switches the Wi-Fi hotspot by reflection on WifiManager. The access-point configuration is built
 * from the name and password passed in, plus the hidden-network flag from User's setting. Station
 * Wi-Fi is switched off before the hotspot is turned on and may be switched on when it is turned
 * off. A failed reflective call is printed and gives a false result rather than an exception.
 */
package com.vn.fenroren.wifihotspot.modules;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.vn.fenroren.wifihotspot.AppController;
import com.vn.fenroren.wifihotspot.models.User;

import java.lang.reflect.Method;

/**
 * Starts and stops the hotspot with a given name and password, below Android 8.
 */
public class WifiTetheringPreAndroidOHelper {

    /**
     * Applies the name and password and switches the hotspot through the hidden
     * setWifiApEnabled, which WifiManager has only before Android 8.
     *
     * @return what setWifiApEnabled answered, false when it is missing or fails
     */
    public boolean setWifiTetheringEnabled(boolean enable, String ssid, String pass) {
        Context context = AppController.getInstance().getContext();
        boolean result = false;
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (enable) {
            // Enabling the hotspot turns station Wi-Fi off (!enable is false).
            manager.setWifiEnabled(!enable);
        } else {
            // When disabling, Wi-Fi is turned on only if it is off; if it is already on, nothing
            // changes.
            if (!manager.isWifiEnabled())
                manager.setWifiEnabled(!enable);
        }

        // Methods are matched by name only and the first match is used. When none is found, result
        // stays false.
        for (Method method : manager.getClass().getDeclaredMethods()) {
            if (method.getName().equals("setWifiApEnabled")) {
                WifiConfiguration netConfig = new WifiConfiguration();

                // An empty password gives an open network with no key management, and the hidden
                // flag is not applied in this branch.
                if (pass.isEmpty()) {
                    netConfig.SSID = ssid;
                    netConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);

                    netConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                    netConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

                    netConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

                } else if (!ssid.isEmpty() || !pass.isEmpty()) {
                    // Only the secured branch reads the stored hidden-network flag.
                    User user = User.getInstance();
                    User.Setting setting = user.getSetting();

                    netConfig.SSID = ssid;
                    netConfig.preSharedKey = pass;
                    netConfig.hiddenSSID = setting.isHiddenWifi();
                    netConfig.status = WifiConfiguration.Status.ENABLED;
                    netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                    netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                    // WPA-PSK is offered with both TKIP and CCMP ciphers and both the WPA and RSN
                    // protocols, so WPA and WPA2 clients can join.
                    netConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    netConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                    netConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                    netConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                    netConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                }

                try {
                    // The returned Boolean is unboxed. Any failure of the call is caught below,
                    // leaving result false.
                    result = (Boolean) method.invoke(manager, netConfig, enable);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The loop stops after the first matching method.
                break;
            }
        }
        return result;
    }
}
