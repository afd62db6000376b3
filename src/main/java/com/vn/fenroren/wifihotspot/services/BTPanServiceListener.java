/*
 * Serves as the callback when the PAN profile proxy is requested. The caller must set the flags
 * and listeners first, because onServiceConnected reads them when the proxy arrives. It reads the
 * current tethering state by reflection, may flip it, and reports through the listeners. A
 * reflection failure is printed and nothing is reported.
 */
package com.vn.fenroren.wifihotspot.services;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.lang.reflect.Method;

/**
 * Receives the hidden android.bluetooth.BluetoothPan once the PAN profile connects. With toggle
 * set it switches Bluetooth tethering; with check set it reports whether tethering is on.
 */
public class BTPanServiceListener implements BluetoothProfile.ServiceListener {
    private boolean toggleTethering;
    private boolean checkBluetoothTetherEnabled;
    private OnTurningBluetoothTetheringListener onTurningBluetoothTetheringListener;
    private OnBluetoothTetherEnabled onBluetoothTetherEnabled;

    public BTPanServiceListener(Context context) {
    }

    public void setToggleTethering(boolean toggleTethering) {
        this.toggleTethering = toggleTethering;
    }

    public void setCheckBluetoothTetherEnabled(boolean checkBluetoothTetherEnabled) {
        this.checkBluetoothTetherEnabled = checkBluetoothTetherEnabled;
    }

    public void setOnTurningBluetoothTetheringListener(OnTurningBluetoothTetheringListener onTurningBluetoothTetheringListener) {
        this.onTurningBluetoothTetheringListener = onTurningBluetoothTetheringListener;
    }

    public void setOnBluetoothTetherEnabled(OnBluetoothTetherEnabled onBluetoothTetherEnabled) {
        this.onBluetoothTetherEnabled = onBluetoothTetherEnabled;
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        try {
            Method isTetheringOn = proxy.getClass().getDeclaredMethod("isTetheringOn");
            isTetheringOn.setAccessible(true);
            // The state is read once before any change, and both branches below use this value.
            boolean on = (Boolean) isTetheringOn.invoke(proxy);

            if (toggleTethering) {
                Method setBluetoothTethering = proxy.getClass().getDeclaredMethod("setBluetoothTethering", boolean.class);
                setBluetoothTethering.setAccessible(true);
                // Sets the opposite of the state just read, so the same flag turns tethering off
                // when it is on and on when it is off.
                setBluetoothTethering.invoke(proxy, !on);
                if (onTurningBluetoothTetheringListener != null) {
                    // Reports the direction of the change: if tethering was on, it is now being
                    // turned off.
                    if (on) {
                        onTurningBluetoothTetheringListener.turnOffBluetoothTethering();
                    } else {
                        onTurningBluetoothTetheringListener.turnOnBluetoothTethering();
                    }
                }
            }

            // Reports the state read before any toggle. With both flags set, tethering that was
            // just turned on is reported as false.
            if (checkBluetoothTetherEnabled && onBluetoothTetherEnabled != null) {
                onBluetoothTetherEnabled.onBluetoothTetherEnabled(on);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is kept from the proxy, so there is nothing to release here.
     */
    @Override
    public void onServiceDisconnected(int profile) {
    }

    public interface OnTurningBluetoothTetheringListener {
        void turnOnBluetoothTethering();

        void turnOffBluetoothTethering();
    }

    public interface OnBluetoothTetherEnabled {
        void onBluetoothTetherEnabled(boolean enabled);
    }
}
