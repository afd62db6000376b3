/*
 * Tests BTPanServiceListener against a PAN profile whose tethering state each test chooses, and
 * the Bluetooth parts of the main screen. panWithTethering builds a BluetoothPan by reflection,
 * sets its tethering flag through Robolectric's shadow and registers it as the adapter's PAN
 * proxy, so getProfileProxy hands the listener a profile in a known state. Each test idles the
 * main looper before asserting, so posted work has run.
 */
package com.vn.fenroren.wifihotspot;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import com.vn.fenroren.wifihotspot.activities.MainActivity;
import com.vn.fenroren.wifihotspot.dialogs.InfoBluetoothTetherDialog;
import com.vn.fenroren.wifihotspot.services.BTPanServiceListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothPan;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.vn.fenroren.wifihotspot.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTetherTest {

    /**
     * The device's PAN profile, with tethering on or off, as getProfileProxy hands it over.
     */
    private static BluetoothAdapter panWithTethering(boolean on) throws Exception {
        // The adapter from the system service is the same one each call configures, so successive
        // calls act on one adapter.
        BluetoothAdapter adapter = app().getSystemService(BluetoothManager.class).getAdapter();
        // BluetoothPan has no public constructor, so it is made by reflection from the app context
        // and adapter; Robolectric then gives it the ShadowBluetoothPan used on the next line.
        BluetoothProfile pan = (BluetoothProfile) ReflectionHelpers.callConstructor(Class.forName("android.bluetooth.BluetoothPan"),
                ClassParameter.from(Context.class, app()), ClassParameter.from(BluetoothAdapter.class, adapter));
        ((ShadowBluetoothPan) Shadow.extract(pan)).setBluetoothTetheringOn(on);
        // Each call registers a fresh profile for PAN, so the next getProfileProxy reports the
        // state just set.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.PAN, pan);
        return adapter;
    }

    @Test
    public void toggleSwitchesTetheringAndTellsTheNewState() throws Exception {
        // Holds callback names in the order they arrive, so both which callbacks ran and their
        // order are checked.
        final List<String> calls = new ArrayList<>();
        BTPanServiceListener listener = new BTPanServiceListener(app());
        // In toggle mode the listener flips whatever state it finds: off is turned on, on is
        // turned off.
        listener.setToggleTethering(true);
        listener.setOnTurningBluetoothTetheringListener(new BTPanServiceListener.OnTurningBluetoothTetheringListener() {
            @Override
            public void turnOnBluetoothTethering() {
                calls.add("on");
            }

            @Override
            public void turnOffBluetoothTethering() {
                calls.add("off");
            }
        });

        // The first connection finds tethering off and should report turning it on; the second
        // finds it on and should report turning it off.
        panWithTethering(false).getProfileProxy(app(), listener, BluetoothProfile.PAN);
        panWithTethering(true).getProfileProxy(app(), listener, BluetoothProfile.PAN);
        idle();

        // Exactly one callback per connection, in connection order.
        assertEquals(Arrays.asList("on", "off"), calls);
    }

    @Test
    public void checkReportsStateAndMainScreenBoxFollowsIt() throws Exception {
        MainActivity activity = startMain();
        CheckBox share = activity.findViewById(R.id.activity_main_cbShareBluetooth);
        BTPanServiceListener listener = new BTPanServiceListener(app());
        // Check mode reports the state without changing it, and MainActivity itself receives the
        // report.
        listener.setCheckBluetoothTetherEnabled(true);
        listener.setOnBluetoothTetherEnabled(activity);

        // With tethering on, the share box on the main screen must become checked.
        panWithTethering(true).getProfileProxy(app(), listener, BluetoothProfile.PAN);
        idle();
        assertTrue(share.isChecked());

        // The same listener then sees tethering off, and the box must clear again.
        panWithTethering(false).getProfileProxy(app(), listener, BluetoothProfile.PAN);
        idle();
        assertFalse(share.isChecked());
    }

    @Test
    public void infoDialogOpensBluetoothSettings() {
        MainActivity activity = startMain();
        // The info dialog is looked up by its simple class name, which serves as the fragment tag.
        click(activity, R.id.activity_main_btInfoBluetooth);
        DialogFragment info = dialog(activity, InfoBluetoothTetherDialog.class.getSimpleName());
        assertEquals(View.VISIBLE, view(info, R.id.fragment_dialog_info_bluetooth_tether_tvCheck).getVisibility());

        // The settings button starts the Bluetooth settings screen and also dismisses the dialog,
        // so the tag no longer resolves.
        click(info, R.id.fragment_dialog_info_bluetooth_tether_btBluetoothSetting);

        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        assertNull(dialog(activity, InfoBluetoothTetherDialog.class.getSimpleName()));
    }
}
