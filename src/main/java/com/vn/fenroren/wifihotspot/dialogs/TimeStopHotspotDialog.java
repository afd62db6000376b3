/*
 * Asks how long the hotspot should run before stopping and reports the answer in minutes. Checking
 * any radio button closes the dialog at once and passes 30, 60, 90 or 120, or -1 for the Other
 * option. isSelectedTime tells this apart from closing without a pick: onDismiss reports a cancel
 * only when no time was chosen, as when the dialog is closed by back press or an outside tap.
 */
package com.vn.fenroren.wifihotspot.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.vn.fenroren.wifihotspot.R;

public class TimeStopHotspotDialog extends DialogFragment implements RadioGroup.OnCheckedChangeListener {
    private OnTimeStopHotspotSelectedListener onTimeStopHotspotSelectedListener;
    /**
     * Reset in onCreate so each new instance starts as not yet chosen.
     */
    private boolean isSelectedTime;
    /**
     * Root view kept from onCreateView and released in onDestroy.
     */
    private View vRoot;

    public TimeStopHotspotDialog() {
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
        isSelectedTime = false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        vRoot = inflater.inflate(R.layout.fragment_dialog_time_stop_hotspot, container, false);
        return vRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RadioGroup radioGroup = view.findViewById(R.id.fragment_dialog_time_stop_hotspot_rgTime);
        radioGroup.setOnCheckedChangeListener(this);
    }

    public void setOnTimeStopHotspotSelectedListener(OnTimeStopHotspotSelectedListener onTimeStopHotspotSelectedListener) {
        this.onTimeStopHotspotSelectedListener = onTimeStopHotspotSelectedListener;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Set before dismiss so that onDismiss, triggered by that dismiss, does not also report a
        // cancel.
        isSelectedTime = true;
        dismiss();
        // Without a listener the dialog still closes, but nothing is reported.
        if (onTimeStopHotspotSelectedListener != null) {
            switch (checkedId) {
                case R.id.fragment_dialog_time_stop_hotspot_rb30:
                    onTimeStopHotspotSelectedListener.onTimeStopHotspotSelected(30);
                    break;
                case R.id.fragment_dialog_time_stop_hotspot_rb60:
                    onTimeStopHotspotSelectedListener.onTimeStopHotspotSelected(60);
                    break;
                case R.id.fragment_dialog_time_stop_hotspot_rb90:
                    onTimeStopHotspotSelectedListener.onTimeStopHotspotSelected(90);
                    break;
                case R.id.fragment_dialog_time_stop_hotspot_rb120:
                    onTimeStopHotspotSelectedListener.onTimeStopHotspotSelected(120);
                    break;
                case R.id.fragment_dialog_time_stop_hotspot_rbOther:
                    // -1 leaves the custom duration to the listener; this dialog offers no input
                    // for it.
                    onTimeStopHotspotSelectedListener.onTimeStopHotspotSelected(-1);
                    break;
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Any dismissal without a checked option reports a cancel, so a listener receives either a
        // selection or a cancel for one showing, not both.
        if (!isSelectedTime && onTimeStopHotspotSelectedListener != null) {
            onTimeStopHotspotSelectedListener.onTimeStopHotspotCancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        vRoot = null;
    }

    /**
     * Implemented by the caller that shows the dialog; onTimeStopHotspotSelected gets minutes or
     * -1 for Other, and onTimeStopHotspotCancel signals closing without a choice.
     */
    public interface OnTimeStopHotspotSelectedListener {
        void onTimeStopHotspotSelected(int minute);

        void onTimeStopHotspotCancel();
    }
}
