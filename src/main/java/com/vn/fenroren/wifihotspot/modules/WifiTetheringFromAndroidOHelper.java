package com.vn.fenroren.wifihotspot.modules;

import android.content.Context;
import android.net.ConnectivityManager;

import com.vn.fenroren.wifihotspot.AppController;

import java.lang.reflect.Method;

/**
 * From Android 8 the app cannot set the hotspot's name and password: it asks the system to start
 * or stop Wi-Fi tethering through ConnectivityManager's hidden startTethering and stopTethering.
 * A refusal throws.
 */
public class WifiTetheringFromAndroidOHelper {
    /**
     * Mirrors the hidden ConnectivityManager.TETHERING_WIFI.
     */
    private static final int TETHERING_WIFI = 0;
    private ConnectivityManager connectivityManager;

    public WifiTetheringFromAndroidOHelper() {
        Context context = AppController.getInstance().getContext();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean startTethering() throws Exception {
        Method method = connectivityManager.getClass().getDeclaredMethod("startTethering",
                int.class, boolean.class, ConnectivityManager.OnStartTetheringCallback.class);
        method.invoke(connectivityManager, TETHERING_WIFI, false,
                new ConnectivityManager.OnStartTetheringCallback() {
                });
        return true;
    }

    public boolean stopTethering() throws Exception {
        Method method = connectivityManager.getClass().getDeclaredMethod("stopTethering", int.class);
        method.invoke(connectivityManager, TETHERING_WIFI);
        return true;
    }
}
