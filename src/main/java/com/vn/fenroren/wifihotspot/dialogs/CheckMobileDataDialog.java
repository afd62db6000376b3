/*
 * Prompts the user to turn on mobile data and offers to open the system settings screen. Both
 * buttons close the dialog first, and only OK then launches the general settings activity. The
 * remember-choice checkbox writes into the shared User settings on every toggle, so the choice is
 * kept whether the user then presses OK or Cancel.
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
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;

import com.vn.fenroren.wifihotspot.R;
import com.vn.fenroren.wifihotspot.models.User;

public class CheckMobileDataDialog extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public CheckMobileDataDialog() {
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
        return inflater.inflate(R.layout.fragment_dialog_check_mobile_data, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The checkbox is only wired to a listener here and is never pre-set, so it starts in its
        // layout state each time the dialog opens.
        AppCompatCheckBox cbRememberChoice = view.findViewById(R.id.fragment_dialog_check_mobile_data_cbRememberChoice);
        view.findViewById(R.id.fragment_dialog_check_mobile_data_btCancel).setOnClickListener(this);
        view.findViewById(R.id.fragment_dialog_check_mobile_data_btOk).setOnClickListener(this);
        cbRememberChoice.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the switch means Cancel needs no case of its own.
        dismiss();
        switch (v.getId()) {
            // Đi đến cài đặt
            case R.id.fragment_dialog_check_mobile_data_btOk:
                // Opens the top-level system settings screen rather than a page specific to mobile
                // data.
                getContext().startActivity(new Intent(Settings.ACTION_SETTINGS));
                break;
        }
    }

    /**
     * Checking remember-choice turns the mobile-data notification setting off, and unchecking
     * turns it back on.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // need negative this value
        User.getInstance().getSetting().setNotificationTurnOnMobileData(!isChecked);
    }
}
