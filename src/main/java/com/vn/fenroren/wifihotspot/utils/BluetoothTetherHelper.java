/*
 * Turns Bluetooth tethering on or off, or checks whether it is on, by building a Bluetooth PAN
 * profile proxy through reflection on the hidden BluetoothPan class. Each request first sets a
 * callback and two mode flags on the shared BTPanServiceListener, then constructs the proxy with
 * that listener, so results reach the caller through the callback rather than as return values.
 * One instance is kept in a static field and built lazily by getInstance; release clears it, so
 * the next getInstance call builds a new one.
 */
package com.vn.fenroren.wifihotspot.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import com.vn.fenroren.wifihotspot.AppController;
import com.vn.fenroren.wifihotspot.services.BTPanServiceListener;

import java.lang.reflect.Constructor;

public class BluetoothTetherHelper {
    private static BluetoothTetherHelper bluetoothTetherHelper;
    private Context context;
    private BluetoothAdapter btAdapter = null;
    /**
     * Set once in init; if the lookup fails it stays null, and every later initVariables call
     * throws inside its try and ends with only a printed stack trace.
     */
    private Class<?> classBluetoothPan = null;
    private Constructor<?> btPanConstructor = null;
    private BTPanServiceListener btPanServiceListener;

    private BluetoothTetherHelper(){
        init();
    }

    public final static BluetoothTetherHelper getInstance(){
        if(bluetoothTetherHelper == null)
            bluetoothTetherHelper = new BluetoothTetherHelper();

        return bluetoothTetherHelper;
    }

    public void init(){
        // The context must be set before getBTAdapter runs, because on API 18 and later that
        // method reads it.
        context = AppController.getInstance().getContext();
        btAdapter = getBTAdapter();
        btPanServiceListener = new BTPanServiceListener(context);

        try{
            classBluetoothPan = Class.forName("android.bluetooth.BluetoothPan");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void toggleBluetoothTethering(BTPanServiceListener.OnTurningBluetoothTetheringListener onTurningBluetoothTetheringListener){
        try {
            // The callback is set before the proxy is built so that it is already in place when
            // the listener fires.
            btPanServiceListener.setOnTurningBluetoothTetheringListener(onTurningBluetoothTetheringListener);

            // enable() returns before the adapter is on, so the proxy is made after a short wait.
            if (!btAdapter.isEnabled()) {
                btAdapter.enable();
                Thread.sleep(250);
            }

            // Toggle mode: toggleTethering is true and checkBluetoothTetherEnabled is false.
            initVariables(true, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // toggleTethering = true: Bật/tắt chia sẻ kết nối Bluetooth
    // toggleTethering = false, checkBluetoothTetherEnabled = true: Kiểm tra xem chức năng chia sẻ kết nối Bluetooth có bật không
    private void initVariables(boolean toggleTethering, boolean checkBluetoothTetherEnabled){
        try {
            // The constructor is not public, so it is looked up and made accessible on every
            // request before it is called.
            btPanConstructor = classBluetoothPan.getDeclaredConstructor(Context.class, BluetoothProfile.ServiceListener.class);
            btPanConstructor.setAccessible(true);

            btPanServiceListener.setToggleTethering(toggleTethering);
            btPanServiceListener.setCheckBluetoothTetherEnabled(checkBluetoothTetherEnabled);
            // The new proxy object is not stored here; the listener given to its constructor
            // receives the result.
            btPanConstructor.newInstance(context, btPanServiceListener);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private BluetoothAdapter getBTAdapter(){
        // JELLY_BEAN_MR1 is API 17, and BluetoothManager only exists from API 18.
        if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
            // use the static methods
            return BluetoothAdapter.getDefaultAdapter();

        } else {
            // get a reference from the manager
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            return bluetoothManager.getAdapter();
        }

    }

    public void release(){
        context = null;
        btAdapter = null;
        classBluetoothPan = null;
        btPanConstructor = null;
        btPanServiceListener = null;
        bluetoothTetherHelper = null;
    }

    public void checkBluetoothTetherEnabled(BTPanServiceListener.OnBluetoothTetherEnabled onBluetoothTetherEnabled) {
        try{
            btPanServiceListener.setOnBluetoothTetherEnabled(onBluetoothTetherEnabled);
            // Check mode: only the enabled-state query runs, and nothing is toggled.
            initVariables(false, true);

        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
