/*
 * Lets the user pick a data limit from preset sizes or a custom size, and optionally remember the
 * choice. Two radio groups act as one set of options: checking a button in one clears the other,
 * and each check stores the matching byte count as the OK button's tag. Choosing Other opens
 * ByteDataSelectDialog, whose result comes back through onByteDataSelected. onStart restores a
 * remembered choice from JSON kept in User settings. OK saves or removes that JSON and reports the
 * tag's byte count, while Cancel or an empty selection reports -1.
 */
package com.vn.fenroren.wifihotspot.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;

import com.vn.fenroren.wifihotspot.R;
import com.vn.fenroren.wifihotspot.models.User;

import org.json.JSONObject;

public class LimitDataDialog extends DialogFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, ByteDataSelectDialog.OnByteDataSelectedListener {
    /**
     * 1,048,576 bytes per MB, held as long so preset products such as 5 × 1024 × COEFFICIENT are
     * computed in long and do not overflow int.
     */
    private final long COEFFICIENT = 1024 * 1024;
    private RadioGroup rgCapacity1, rgCapacity2;
    private RadioButton rbOther;
    private AppCompatCheckBox cbRemember;
    /**
     * Its tag carries the chosen limit as a boxed Long, or null when nothing is chosen yet.
     */
    private View btOK;
    private User user;
    private OnLimitDataSelectedListener onLimitDataSelectedListener;

    public LimitDataDialog() {
        // Required empty public constructor
    }

    public void setOnLimitDataSelectedListener(OnLimitDataSelectedListener onLimitDataSelectedListener) {
        this.onLimitDataSelectedListener = onLimitDataSelectedListener;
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
        user = User.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dialog_limit_data, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rgCapacity1 = view.findViewById(R.id.fragment_dialog_limit_data_rgCapacity1);
        rgCapacity2 = view.findViewById(R.id.fragment_dialog_limit_data_rgCapacity2);
        btOK = view.findViewById(R.id.fragment_dialog_limit_data_btOk);
        btOK.setOnClickListener(this);
        view.findViewById(R.id.fragment_dialog_limit_data_btCancel).setOnClickListener(this);
        rgCapacity1.setOnCheckedChangeListener(this);
        rgCapacity2.setOnCheckedChangeListener(this);
        rbOther = view.findViewById(R.id.fragment_dialog_limit_data_rbOther);
        cbRemember = view.findViewById(R.id.fragment_dialog_limit_data_cbRememberChoice);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restoring in onStart runs after onViewCreated has attached the listeners, so checking a
        // saved preset fires onCheckedChanged and sets the OK tag just as a user tap would.
        checkRememberDataLimitChoice();
    }

    private void checkRememberDataLimitChoice() {
        String json = user.getSetting().getDataLimitChoice();
        // The checkbox mirrors whether a choice was saved; with no JSON nothing is pre-selected.
        cbRemember.setChecked(json != null);
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // typeCapacity picks the group (1 or 2) and indexByte the child position inside
                // it; optInt gives 0 for a missing key, which matches no case, so nothing is
                // checked.
                int typeCapacity = jsonObject.optInt("typeCapacity");
                int indexByte = jsonObject.optInt("indexByte");
                switch (typeCapacity) {
                    case 1:
                        // For example {"typeCapacity":1,"indexByte":0} checks the first child of
                        // the first group; a bad index or cast throws and is caught below, leaving
                        // the dialog unselected.
                        RadioButton rb = (RadioButton) rgCapacity1.getChildAt(indexByte);
                        rb.setChecked(true);
                        break;
                    case 2:
                        rb = (RadioButton) rgCapacity2.getChildAt(indexByte);
                        // Giá trị giới hạn nhập vào
                        if (rb.getId() == R.id.fragment_dialog_limit_data_rbOther) {
                            long byteLimit = jsonObject.getLong("byte");
                            btOK.setTag(byteLimit);
                            setTextByteOtherSelected(byteLimit);
                            // Không có listener check lắng nghe
                            rgCapacity2.setOnCheckedChangeListener(null);
                            rb.setChecked(true);
                            rgCapacity2.setOnCheckedChangeListener(this);
                            break;
                        }
                        rb.setChecked(true);
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void setTextByteOtherSelected(long byteLimit) {
        // The label becomes the Other text, a colon and the platform's short size format of
        // byteLimit.
        String byteOther = getText(R.string.text_label_other) + ": " + Formatter.formatShortFileSize(getContext(), byteLimit);
        rbOther.setText(byteOther);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        rgCapacity2 = null;
        rgCapacity1 = null;
        rbOther = null;
        btOK = null;
        onLimitDataSelectedListener = null;
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Changes that arrive while the fragment is not attached are ignored, since
        // genByteDataLimit may need the fragment manager to show the size prompt.
        if (isAdded()) {
            switch (group.getId()) {
                case R.id.fragment_dialog_limit_data_rgCapacity1:
                    // Không được chọn radio group khác nếu group này được chọn
                    if (checkedId != -1)
                        clearCheckedRadioGroup(rgCapacity2);
                    break;
                case R.id.fragment_dialog_limit_data_rgCapacity2:
                    if (checkedId != -1)
                        clearCheckedRadioGroup(rgCapacity1);
                    break;
            }
            // Also runs for checkedId -1, which matches no case and leaves the tag as it was.
            genByteDataLimit(checkedId);
        }
    }

    /**
     * Detaching the listener while clearing keeps clearCheck from calling back into
     * onCheckedChanged for the cleared group.
     */
    private void clearCheckedRadioGroup(RadioGroup clearRadioGroup) {
        if (clearRadioGroup != null) {
            clearRadioGroup.setOnCheckedChangeListener(null);
            clearRadioGroup.clearCheck();
            clearRadioGroup.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Presets set the tag, for example rb50MB to 50 × 1,048,576 = 52,428,800 and rb2GB to 2 × 1024
     * × 1,048,576 = 2,147,483,648 bytes; Other sets no tag here, as the size arrives later through
     * onByteDataSelected.
     */
    private void genByteDataLimit(int checkedId) {
        switch (checkedId) {
            case R.id.fragment_dialog_limit_data_rb50MB:
                btOK.setTag(50 * COEFFICIENT);
                break;
            case R.id.fragment_dialog_limit_data_rb100MB:
                btOK.setTag(100 * COEFFICIENT);
                break;
            case R.id.fragment_dialog_limit_data_rb200MB:
                btOK.setTag(200 * COEFFICIENT);
                break;
            case R.id.fragment_dialog_limit_data_rb500MB:
                btOK.setTag(500 * COEFFICIENT);
                break;
            case R.id.fragment_dialog_limit_data_rb1GB:
                btOK.setTag(1024 * COEFFICIENT);
                break;
            case R.id.fragment_dialog_limit_data_rb2GB:
                btOK.setTag(2 * 1024 * COEFFICIENT);
                break;
            case R.id.fragment_dialog_limit_data_rb5GB:
                btOK.setTag(5 * 1024 * COEFFICIENT);
                break;
            case R.id.fragment_dialog_limit_data_rbOther:
                ByteDataSelectDialog byteDataSelectDialog = new ByteDataSelectDialog();
                byteDataSelectDialog.setOnByteDataSelectedListener(this);
                byteDataSelectDialog.show(getFragmentManager(), ByteDataSelectDialog.class.getSimpleName());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // dismiss runs for both buttons, and the -1 default is what gets reported for Cancel and
        // for OK with nothing chosen.
        dismiss();
        long byteLimit = -1;
        switch (v.getId()) {
            case R.id.fragment_dialog_limit_data_btOk:
                // With no tag the remembered choice is neither saved nor removed.
                if (btOK.getTag() != null) {
                    // The cast unboxes the Long stored by setTag.
                    byteLimit = (long) btOK.getTag();
                    checkRememberDataLimitChoice(byteLimit);
                }
                break;

        }
        if (onLimitDataSelectedListener != null) {
            onLimitDataSelectedListener.onLimitDataSelected(byteLimit);
        }
    }

    private void checkRememberDataLimitChoice(long byteLimit) {
        User.Setting setting = user.getSetting();
        if (cbRemember.isChecked()) {
            try {
                // Là kiểu data được cho sẵn
                int checkedId = rgCapacity1.getCheckedRadioButtonId();
                // Defaults stay -1 and 0 when neither group has a check; values from the second
                // group override the first, though onCheckedChanged keeps only one group checked
                // at a time.
                int indexByte = -1, typeCapacity = 0;
                if (checkedId != -1) {
                    RadioButton rb = rgCapacity1.findViewById(checkedId);

                    // indexOfChild counts every child of the group, and restore reads the same
                    // position back with getChildAt, so a saved choice maps to the right button
                    // only while the layout's child order is unchanged.
                    indexByte = rgCapacity1.indexOfChild(rb);
                    typeCapacity = 1;
                }
                checkedId = rgCapacity2.getCheckedRadioButtonId();
                if (checkedId != -1) {
                    RadioButton rb = rgCapacity2.findViewById(checkedId);
                    indexByte = rgCapacity2.indexOfChild(rb);
                    typeCapacity = 2;
                }
                JSONObject json = new JSONObject();
                // Choosing 50 MB as the first child of the first group saves
                // {"byte":52428800,"typeCapacity":1,"indexByte":0}.
                json.put("byte", byteLimit);
                json.put("typeCapacity", typeCapacity);
                json.put("indexByte", indexByte);
                setting.saveDataLimitChoice(json.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Unchecking remember-choice deletes any earlier saved choice.
            setting.removeDataLimitChoice();
        }
    }

    @Override
    public void onByteDataSelected(long byteSelected) {
        // -1 means the size dialog was cancelled, so "Other" is unchecked without triggering a
        // callback, and the size of an earlier preset is dropped as nothing is checked now.
        if (byteSelected != -1) {
            btOK.setTag(byteSelected);
            setTextByteOtherSelected(byteSelected);
        } else {
            clearCheckedRadioGroup(rgCapacity2);
            btOK.setTag(null);
        }
    }

    /**
     * Receives the byte limit, or -1 when the dialog was cancelled or OK was pressed with nothing
     * chosen.
     */
    public interface OnLimitDataSelectedListener {
        void onLimitDataSelected(long byteLimit);
    }
}
