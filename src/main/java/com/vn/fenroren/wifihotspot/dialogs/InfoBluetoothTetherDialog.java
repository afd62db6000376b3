/*
 * Explains Bluetooth tethering and links to the system Bluetooth settings. When the view is
 * created it asks BluetoothTetherHelper whether tethering is already on, passing itself as the
 * callback, and the answer hides or shows the check view. Both buttons dismiss the dialog, and
 * only the settings button then opens the Bluetooth settings screen.
 */
package com.vn.fenroren.wifihotspot.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.vn.fenroren.wifihotspot.R;
import com.vn.fenroren.wifihotspot.services.BTPanServiceListener;
import com.vn.fenroren.wifihotspot.utils.BluetoothTetherHelper;

public class InfoBluetoothTetherDialog extends DialogFragment implements View.OnClickListener, BTPanServiceListener.OnBluetoothTetherEnabled {
    /**
     * Visible while tethering is reported off and hidden once it is reported enabled; cleared in
     * onDestroy.
     */
    private View vCheck;

    public InfoBluetoothTetherDialog() {
        // Required empty public constructor
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dialog_info_bluetooth_tether, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.fragment_dialog_info_bluetooth_tether_btCancel).setOnClickListener(this);
        view.findViewById(R.id.fragment_dialog_info_bluetooth_tether_btBluetoothSetting).setOnClickListener(this);
        BluetoothTetherHelper btHelper = BluetoothTetherHelper.getInstance();
        // vCheck is assigned before the helper is queried, so a result delivered during that call
        // already finds the view.
        vCheck = view.findViewById(R.id.fragment_dialog_info_bluetooth_tether_tvCheck);
        btHelper.checkBluetoothTetherEnabled(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the Cancel button needs no case of its own.
        dismiss();
        switch (v.getId()) {
            case R.id.fragment_dialog_info_bluetooth_tether_btBluetoothSetting:
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        vCheck = null;
    }

    @Override
    public void onBluetoothTetherEnabled(boolean enabled) {
        // A result arriving after onDestroy has cleared vCheck is ignored instead of touching a
        // released view.
        if (vCheck != null) {
            vCheck.setVisibility(enabled ? View.GONE : View.VISIBLE);
        }
    }
}
