/*
 * Prompts for a whole-number data size with an MB or GB unit and reports it in bytes. onCreate
 * builds the unit adapter before onViewCreated binds it to the spinner, and the OK and Cancel
 * buttons both route through onClick. OK parses the text, converts it by the chosen unit and
 * passes the byte count to the registered listener, while Cancel dismisses and passes -1. Input
 * that is empty or not a valid long only shows a toast and leaves the dialog open for correction.
 */
package com.vn.fenroren.wifihotspot.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.vn.fenroren.wifihotspot.R;

public class ByteDataSelectDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Bytes per megabyte, 1,048,576; the int product is widened to long, so later multiplications
     * by it run in long arithmetic.
     */
    private final long COEFFICIENT = 1024 * 1024;
    private EditText edtByte;
    private Spinner spContent;
    private ArrayAdapter<String> adapter;
    private OnByteDataSelectedListener onByteDataSelectedListener;

    public ByteDataSelectDialog() {
        // Required empty public constructor
    }

    public void setOnByteDataSelectedListener(OnByteDataSelectedListener onByteDataSelectedListener) {
        this.onByteDataSelectedListener = onByteDataSelectedListener;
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
        // The order fixes the spinner positions: 0 is MB and 1 is GB, which the switch in
        // checkByteSelected relies on.
        String[] data = {"MB", "GB"};
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, data);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dialog_byte_data_select, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        spContent = view.findViewById(R.id.fragment_dialog_byte_data_select_spType);
        edtByte = view.findViewById(R.id.fragment_dialog_byte_data_select_edtByte);
        spContent.setAdapter(adapter);
        view.findViewById(R.id.fragment_dialog_byte_data_select_btOk).setOnClickListener(this);
        view.findViewById(R.id.fragment_dialog_byte_data_select_btCancel).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this the listener is null, so checkByteSelected(long) reports nothing once the
        // fragment is destroyed.
        edtByte = null;
        spContent = null;
        adapter = null;
        onByteDataSelectedListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_dialog_byte_data_select_btOk:
                checkByteSelected();
                break;
            case R.id.fragment_dialog_byte_data_select_btCancel:
                dismiss();
                // -1 is the cancel sentinel; LimitDataDialog reacts to it by unchecking its Other
                // option and clearing the chosen size.
                checkByteSelected(-1);
                break;
        }
    }

    private void checkByteSelected() {
        String content = edtByte.getText().toString();
        if (content.isEmpty()) {
            Toast.makeText(getContext(), R.string.text_msg_no_byte_data_input, Toast.LENGTH_SHORT).show();
        } else {
            long capacity;
            try {
                // dismiss sits inside the try, so the dialog closes only after a successful parse;
                // a parse failure keeps it open.
                capacity = Long.parseLong(content);
                dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(getContext(), R.string.text_msg_invalid_input_data, Toast.LENGTH_SHORT).show();
                return;
            }
            // For input "3", MB gives 3 × 1,048,576 = 3,145,728 bytes and GB gives 3 × 1024 ×
            // 1,048,576 = 3,221,225,472 bytes; any other position leaves the parsed number
            // unchanged.
            switch (spContent.getSelectedItemPosition()) {
                // MB
                case 0:
                    capacity = capacity * COEFFICIENT;
                    break;
                // GB
                case 1:
                    capacity = capacity * 1024;
                    capacity = capacity * COEFFICIENT;
                    break;
            }
            checkByteSelected(capacity);
        }
    }

    /**
     * Forwards the byte count, or -1 for cancel, only when a listener has been set.
     */
    private void checkByteSelected(long byteSelected) {
        if (onByteDataSelectedListener != null) {
            onByteDataSelectedListener.onByteDataSelected(byteSelected);
        }
    }

    public interface OnByteDataSelectedListener {
        void onByteDataSelected(long byteSelected);
    }
}
