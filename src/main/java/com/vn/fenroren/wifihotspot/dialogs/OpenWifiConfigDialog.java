package com.vn.fenroren.wifihotspot.dialogs;

import android.app.Dialog;
import android.os.Bundle;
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
import com.vn.fenroren.wifihotspot.utils.OtherUtils;

/**
 * Tells that from Android 8 the hotspot's name and password are set in the system's tethering
 * settings, and offers to open them. Its checkbox turns off this reminder.
 */
public class OpenWifiConfigDialog extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private int showCheckBox = View.VISIBLE;

    public OpenWifiConfigDialog() {
        // Required empty public constructor
    }

    /**
     * @param visibility View.GONE hides the "don't show again" checkbox
     */
    public void setShowCheckBox(int visibility) {
        showCheckBox = visibility;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_open_wifi_config, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatCheckBox cbDontShowAgain = view.findViewById(R.id.fragment_dialog_open_wifi_config_cbDontShowAgain);
        cbDontShowAgain.setVisibility(showCheckBox);
        cbDontShowAgain.setOnCheckedChangeListener(this);
        view.findViewById(R.id.fragment_dialog_open_wifi_config_btCancel).setOnClickListener(this);
        view.findViewById(R.id.fragment_dialog_open_wifi_config_btOpenSetting).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the dialog, and only the setting button opens the tethering settings.
        dismiss();
        if (v.getId() == R.id.fragment_dialog_open_wifi_config_btOpenSetting) {
            OtherUtils.openTetherSettings(getContext());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        User.getInstance().getSetting().setShowOpenWifiConfigDialog(!isChecked);
    }
}
