/*
 * Drives the main hotspot screen. It reads the platform tethering state through WifiHotspotHelper,
 * fills the name and password fields, and toggles the hotspot through a WifiTetheringTask, whose
 * callbacks bring the buttons, labels and progress dialog back in line with the result. The int
 * field action tracks that state, 0 for stopped and 1 for running, and decides what the next press
 * of the action button does. While the hotspot is on, a TrafficStatsService reports traffic, and
 * two check boxes set either a byte limit, sent by broadcast, or an alarm time that turns the
 * hotspot off; a third box toggles Bluetooth tethering through BluetoothTetherHelper. Where a
 * check box only mirrors stored or reported state, it is set with its listener detached so that
 * user-action handlers don't run again, and pressing back shows a video ad and then an exit
 * confirmation.
 */
package com.vn.fenroren.wifihotspot.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;
import com.vn.fenroren.wifihotspot.R;
import com.vn.fenroren.wifihotspot.backgrounds.WifiTetheringTask;
import com.vn.fenroren.wifihotspot.dialogs.CheckMobileDataDialog;
import com.vn.fenroren.wifihotspot.dialogs.InfoBluetoothTetherDialog;
import com.vn.fenroren.wifihotspot.dialogs.OpenWifiConfigDialog;
import com.vn.fenroren.wifihotspot.managers.AdsManager;
import com.vn.fenroren.wifihotspot.models.User;
import com.vn.fenroren.wifihotspot.services.BTPanServiceListener;
import com.vn.fenroren.wifihotspot.services.TrafficStatsService;
import com.vn.fenroren.wifihotspot.utils.BluetoothTetherHelper;
import com.vn.fenroren.wifihotspot.utils.OtherUtils;
import com.vn.fenroren.wifihotspot.utils.WifiHotspotHelper;

import hotchemi.android.rate.AppRate;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;

/**
 * The activity is itself every listener it registers, so all callbacks below run on this instance.
 * The progressDialog used by the show and dismiss helpers is not declared here and is inherited
 * from WifiHotspotActivity.
 */
public class MainActivity extends WifiHotspotActivity implements
        BTPanServiceListener.OnBluetoothTetherEnabled,
        BTPanServiceListener.OnTurningBluetoothTetheringListener,
        AdsManager.OnCloseVideoAdListener, View.OnClickListener,
        View.OnFocusChangeListener,
        TextView.OnEditorActionListener,
        CompoundButton.OnCheckedChangeListener,
        WifiTetheringTask.OnWifiTetheringListener {
    private AppCompatButton acbAction;
    private AppCompatEditText edtWifi, edtPass;
    /**
     * tvName and tvPass hold the Wifi: and Pass: labels that shareWifi sends. tvReceive and
     * tvTransmit show traffic totals from onDataTrafficChange.
     */
    private TextView tvName, tvPass, tvStateHotspot, tvMobileData, tvReceive, tvTransmit;
    private WifiHotspotHelper wifiHotspotHelper;
    /**
     * 0 means stopped and 1 means running. setStateWifiHotspotActive, setStateWifiHotspotInActive,
     * checkAction and onWifiTetheringEnabled write it.
     */
    private int action;
    private BluetoothTetherHelper bluetoothTetherHelper;
    /**
     * isShowPass tracks whether the password is shown in clear. isCreated skips the write-setting
     * prompt on the first onResume. isExitApp is set once the back flow starts and holds back
     * follow-up dialogs after a hotspot start. isSetTimeTurnOffWifiHotspot records that an
     * auto-off alarm was set or restored here, so unticking the box knows to cancel it.
     */
    private boolean isShowPass, isCreated, isExitApp, isSetTimeTurnOffWifiHotspot;
    private AppCompatCheckBox acbTurnOff, acbLimitData, acbShareBluetooth;
    private View vInfoWifi, vTraffic;
    /**
     * Each dialog is built lazily once and then reused; onDestroy drops both.
     */
    private AlertDialog aldGrantWriteSetting, aldExitApp;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //get instance of two helper
        wifiHotspotHelper = WifiHotspotHelper.getInstance();
        bluetoothTetherHelper = BluetoothTetherHelper.getInstance();

        setContentView(R.layout.activity_main);

        // The action bar shows the app icon only when the theme provides an action bar.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(true);
            ab.setIcon(R.drawable.ic_wifi_tethering_white_36dp);
        }

        //init all widgets
        acbAction = findViewById(R.id.activity_main_acbAction);
        edtWifi = findViewById(R.id.activity_main_edtName);
        edtPass = findViewById(R.id.activity_main_edtPass);
        tvName = findViewById(R.id.activity_main_tvName);
        tvPass = findViewById(R.id.activity_main_tvPass);
        adView = findViewById(R.id.activity_main_adView);
        tvStateHotspot = findViewById(R.id.activity_main_tvStateHotspot);
        tvMobileData = findViewById(R.id.activity_main_tvDataMobile);
        vInfoWifi = findViewById(R.id.activity_main_vInfoWifi);
        tvReceive = findViewById(R.id.activity_main_tvReceive);
        tvTransmit = findViewById(R.id.activity_main_tvTransmit);
        acbTurnOff = findViewById(R.id.activity_main_cbTurnOff);
        acbLimitData = findViewById(R.id.activity_main_cbLimitData);
        acbShareBluetooth = findViewById(R.id.activity_main_cbShareBluetooth);
        vTraffic = findViewById(R.id.activity_main_vTraffic);

        //setup event for widgets
        acbAction.setOnClickListener(this);
        // Giving the button the first focus keeps it off the edit texts, whose focus listener
        // opens a dialog on API 26 and later.
        acbAction.requestFocus();
        acbTurnOff.setOnCheckedChangeListener(this);
        acbLimitData.setOnCheckedChangeListener(this);

        acbShareBluetooth.setOnCheckedChangeListener(this);
        findViewById(R.id.activity_main_ibtShare).setOnClickListener(this);
        findViewById(R.id.activity_main_btInfoBluetooth).setOnClickListener(this);

        // This view stays hidden unless the API check below makes it visible.
        View vWifiConfig = findViewById(R.id.activity_main_acbWifiConfig);

        // The screen starts as stopped. checkWifiHotspotState at the end of onCreate switches it
        // to running if the hotspot is already on.
        action = 0;

        edtWifi.setOnFocusChangeListener(this);
        edtPass.setOnFocusChangeListener(this);
        edtPass.setOnEditorActionListener(this);
        edtWifi.setOnEditorActionListener(this);

        //Hide cursor
        edtPass.setCursorVisible(false);

        edtWifi.setCursorVisible(false);

        //Clear focus on edit text that was previously selected
        edtPass.clearFocus();
        edtWifi.clearFocus();

        //init variable for turn off wifi hotspot by time
        isSetTimeTurnOffWifiHotspot = false;

        //event click eye to show/hide password wifi
        findViewById(R.id.activity_main_ibtEye).setOnClickListener(this);

        //variable control show password wifi
        isShowPass = false;
        //variable control call onResume safe
        isCreated = false;
        //variable control app safe exit
        isExitApp = false;

        //Open new activity control wifi if device have version api >= 26
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            vWifiConfig.setVisibility(View.VISIBLE);
            vWifiConfig.setOnClickListener(this);
        }

        //Check permission write setting
        OtherUtils.checkWriteSetting(this);

        //Check state Wifi Hotspot
        checkWifiHotspotState(false);
    }

    @Override
    protected void onStart() {
        // Failures from the ad or alarm helpers are only logged, and the Bluetooth check after the
        // catch still runs.
        try {
            super.onStart();
            //check state data mobile
            if (isMobileDataNetworkAccessible()) {
                tvMobileData.setText(R.string.text_label_data_mobile_on);
            } else {
                tvMobileData.setText(R.string.text_label_data_mobile_off);
            }

            //load banner ad and cache video ad
            AdsManager adsManager = AdsManager.getInstance(this);
            adsManager.loadBannerAd(adView);
            adsManager.requestNewInterstitial(this);

            //reload time turn off wifi hotspot
            if (wifiHotspotHelper.checkAlarmTurnOffWifiHotspot()) {
                // -1 means no saved time. A saved time restores the checked box and its label
                // after the screen was stopped or recreated.
                long timeTurnOff = wifiHotspotHelper.getTimeTurnOffWifiHotspot();
                if (timeTurnOff != -1) {
                    // Checks the box with the listener detached. Otherwise checkTimeStopHotspot
                    // would run, stop the saved alarm and open the time dialog again. The flag lets
                    // unticking later stop that alarm and forget its time.
                    isSetTimeTurnOffWifiHotspot = true;
                    resetCheckBox(acbTurnOff, true);
                    String textTimeDisplayTurnOff = getTextTimeDisplayTurnOff(timeTurnOff);
                    acbTurnOff.setText(textTimeDisplayTurnOff);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // register listener to Bluetooth Tether
        bluetoothTetherHelper.checkBluetoothTetherEnabled(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isCreated is still false on the first resume after onCreate, which already ran
        // checkWriteSetting. Only later resumes, such as a return from the settings screen, show
        // the grant dialog while the permission is still missing.
        if (isCreated && !OtherUtils.hasWriteSetting(this)) {
            showDialogGrantWriteSetting();
        }

        isCreated = true;
    }

    /**
     * The dialog is created once and kept. While the exit confirmation is showing, the grant
     * dialog is dismissed instead of shown, so it does not open on top of that confirmation.
     */
    private void showDialogGrantWriteSetting() {
        if (aldGrantWriteSetting == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.text_label_notification);
            builder.setMessage(R.string.text_msg_grant_write_setting);
            builder.setPositiveButton(R.string.text_label_open_setting,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This button reruns the same helper that onCreate calls.
                            OtherUtils.checkWriteSetting(MainActivity.this);
                        }
                    });
            builder.setNegativeButton(R.string.text_label_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            aldGrantWriteSetting = builder.create();
        }

        if (aldExitApp != null && aldExitApp.isShowing()) {
            aldGrantWriteSetting.dismiss();
        } else {
            aldGrantWriteSetting.show();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The dialog is closed while the screen is stopped. onResume shows it again if the
        // permission is still missing.
        if (aldGrantWriteSetting != null && aldGrantWriteSetting.isShowing()) {
            aldGrantWriteSetting.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Bluetooth helper is released before its reference is dropped. Because views are
        // nulled afterwards, onTimeStopHotspotCancel and setCheckShareBluetooth null-check their
        // check box.
        bluetoothTetherHelper.release();
        acbTurnOff = null;
        acbAction = null;
        tvTransmit = null;
        tvReceive = null;
        tvStateHotspot = null;
        tvMobileData = null;
        tvName = null;
        tvPass = null;
        edtPass = null;
        edtWifi = null;
        wifiHotspotHelper = null;
        bluetoothTetherHelper = null;
        aldGrantWriteSetting = null;
        aldExitApp = null;
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity directly. showVideoAd is given this activity as its
        // close listener, onCloseVideoAd opens the exit confirmation, and the flag meanwhile holds
        // back the post-start prompts.
        isExitApp = true;
        AdsManager adsManager = AdsManager.getInstance(this);
        adsManager.showVideoAd(this, this);
    }

    /**
     * Use to get and setup current state wifi hotspot
     */
    private void checkWifiHotspotState(boolean showDialog) {
        // The platform state is read once and the screen is set to match. A state outside the five
        // listed leaves the screen as it is, and any exception is only logged. showDialog reaches
        // only the inactive path, where it opens the progress dialog.
        try {
            //Get current state wifi hotspot
            int state = wifiHotspotHelper.getState();
            switch (state) {
                // FAILED and DISABLING count as DISABLED, and ENABLING counts as ENABLED, so a
                // transition in progress shows its end state. Each branch first fills the fields
                // from settings, and the active branch then overwrites them with the live
                // configuration.
                case WifiHotspotHelper.WIFI_AP_STATE_FAILED:
                case WifiHotspotHelper.WIFI_AP_STATE_DISABLING:
                    setNameWifiDefault();
                    setStateWifiHotspotInActive(showDialog);
                    break;
                case WifiHotspotHelper.WIFI_AP_STATE_ENABLING:
                case WifiHotspotHelper.WIFI_AP_STATE_ENABLED:
                    setNameWifiDefault();
                    setStateWifiHotspotActive(wifiHotspotHelper.getWifiManager());
                    break;
                case WifiHotspotHelper.WIFI_AP_STATE_DISABLED:
                    setNameWifiDefault();
                    setStateWifiHotspotInActive(showDialog);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the hotspot as running and shows the info panel, starting traffic monitoring when it
     * is not already on. It then fills the labels and fields from the live access point
     * configuration.
     */
    private void setStateWifiHotspotActive(WifiManager wifiManager) {
        action = 1;
        acbAction.setText(R.string.text_label_stop);
        //Show information wifi hotspot
        setWifiHotspotActive(false);
        setNameAndPassWifiHotPostEnable(wifiManager);
    }

    /**
     * Marks the hotspot as stopped, hides the info panel, stops traffic monitoring and cancels any
     * pending auto-off alarm.
     */
    private void setStateWifiHotspotInActive(boolean showDialog) {
        action = 0;
        acbAction.setText(R.string.text_label_start);
        //Hide information wifi hotspot
        setWifiHotspotInActive(showDialog);

        //check and stop service turn off wifi hotspot
        if (wifiHotspotHelper.checkAlarmTurnOffWifiHotspot()) {
            wifiHotspotHelper.stopServiceTurnOffWifiHotspot();
        }
    }

    private void setNameAndPassWifiHotPostEnable(WifiManager wifiManager) {
        try {
            // getWifiApConfiguration is not part of the public WifiManager API, so it is reached
            // by reflection. Any failure in the lookup or the call is caught and only logged,
            // which leaves the fields as setNameWifiDefault set them.
            Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
            if (method != null) {
                WifiConfiguration wifiConfiguration = (WifiConfiguration) method.invoke(wifiManager);

                String nameWifi = wifiConfiguration.SSID;
                // preSharedKey can be null, for example on an open network.
                // setTextNameAndPassWifiHotspot shows a null password as empty.
                String passWifi = wifiConfiguration.preSharedKey;

                //Display name and password wifi hotspot to TextView for control
                setTextNameAndPassWifiHotspot(nameWifi, passWifi);

                //Display name and password wifi hotspot to edit text
                edtWifi.setText(nameWifi);
                edtPass.setText(passWifi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_main_acbAction:
                // Without the write-setting permission, a press only shows the grant dialog. With
                // it, the hotspot is toggled, and the keyboard and field focus are cleared so the
                // fields return to their idle look.
                if (!OtherUtils.hasWriteSetting(this)) {
                    showDialogGrantWriteSetting();
                } else {
                    //start or stop wifi hotspot
                    checkAction();
                    //Hide softInput
                    OtherUtils.hideSoftInput(this);
                    //clear focus on EditText
                    edtWifi.clearFocus();
                    edtPass.clearFocus();
                }
                break;
            case R.id.activity_main_acbWifiConfig:
                // Reachable only on API 26+, where the button is visible.
                OtherUtils.openTetherSettings(this);
                break;
            case R.id.activity_main_btInfoBluetooth:
                InfoBluetoothTetherDialog infoDialog = new InfoBluetoothTetherDialog();
                infoDialog.show(getSupportFragmentManager(), InfoBluetoothTetherDialog.class.getSimpleName());
                break;
            case R.id.activity_main_ibtEye:
                // The selection is saved before the transformation method is swapped and restored
                // afterwards, so the cursor stays where it was while the password flips between
                // masked and clear.
                int start = edtPass.getSelectionStart();
                int end = edtPass.getSelectionEnd();
                if (isShowPass) {
                    edtPass.setTransformationMethod(new PasswordTransformationMethod());
                    isShowPass = false;
                } else {
                    isShowPass = true;
                    edtPass.setTransformationMethod(null);
                }
                edtPass.setSelection(start, end);
                break;
            case R.id.activity_main_ibtShare:
                shareWifi();
                break;
        }
    }

    /**
     * Use to share now wifi
     */
    private void shareWifi() {
        // Shares the two label texts on separate lines. For example, name Home with pass 1234
        // sends "Wifi: Home", a newline, then "Pass: 1234". The intent is started directly,
        // without a chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, tvName.getText().toString() + "\n" + tvPass.getText().toString());
        startActivity(intent);
    }

    /**
     * Check for data exchange channels is enabled
     *
     * @return true if data exchange channels is activity , otherwise return false
     */
    private boolean isMobileDataNetworkAccessible() {
        // Returns false once the activity is finishing. Otherwise it is true only when the mobile
        // network is connected or connecting, and false when the system reports no mobile
        // NetworkInfo.
        if (!isFinishing()) {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return mobileInfo != null && mobileInfo.isConnectedOrConnecting();
        }

        return false;
    }

    /**
     * Display name and password wifi hotspot
     */
    private void setNameWifiDefault() {
        // Fills the fields from user settings for the stopped state. checkWifiHotspotState calls
        // it in every branch before the live configuration may overwrite it.
        String nameWifi;
        String passWifi;

        //get setting by user
        User.Setting setting = User.getInstance().getSetting();
        //Flag to check whether name and password wifi hotspot are remembered
        boolean remember = setting.isRememberWifi();
        //Hide soft input
        OtherUtils.hideSoftInput(edtWifi);
        OtherUtils.hideSoftInput(edtPass);
        // There are four cases. Remembered on API 26 and later uses the saved values, with a fixed
        // placeholder for blanks. Remembered on older APIs falls back to Wifi- plus manufacturer
        // and model, so manufacturer M and model N give "Wifi-M N", and to an empty password. Not
        // remembered gives empty fields before API 26 and placeholders from API 26 on.
        if (remember) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                nameWifi = setting.getWifiName();
                passWifi = setting.getWifiPass();
                if (nameWifi == null || nameWifi.isEmpty()) {
                    nameWifi = "xxxxxxxx";
                }

                if (passWifi == null || passWifi.isEmpty()) {
                    passWifi = "xxxxxxxx";
                }
            } else {

                //Get name and password wifi hotspot by saved user
                nameWifi = setting.getWifiName();
                passWifi = setting.getWifiPass();
                //Validation name and password wifi
                if (nameWifi == null || nameWifi.isEmpty()) {
                    nameWifi = "Wifi-" + Build.MANUFACTURER + " " + Build.MODEL;
                }
                if (passWifi == null || passWifi.isEmpty()) {
                    passWifi = "";
                }


            }
        } else {
            // This is the same API 26 split as above, written as a check against O.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                nameWifi = "";
                passWifi = "";
            } else {
                nameWifi = "xxxxxxxx";
                passWifi = "xxxxxxxx";
            }
        }
        //Display name and password wifi to EditText
        edtWifi.setText(nameWifi);
        edtPass.setText(passWifi);
        // Moves the cursor to the end of the name, for example index 8 for an eight-character
        // name.
        int idx = edtWifi.getText().length();
        edtWifi.setSelection(idx);

        //hide cursor
        edtWifi.setCursorVisible(false);
    }

    /**
     * Use to check and turn on Wifi hotspot
     */
    private void checkAction() {
        //Show progress dialog
        showProgressDialog();
        // Rejects a password that is non-empty but all whitespace. Three spaces are refused with a
        // toast, while an empty password or one with text around its spaces passes. The progress
        // dialog is dismissed here only on rejection; otherwise it stays until a tethering
        // callback such as onWifiHotspotEnable or onWifiTetheringError closes it.
        String password = edtPass.getText().toString();
        if (!password.isEmpty() && password.matches("^\\s*$")) {
            dismissProgressDialog();
            Toast.makeText(this, R.string.text_error_has_white_space, Toast.LENGTH_SHORT).show();
            return;
        }
        // The button text and action flip right away, before the task reports back.
        // onWifiTetheringEnabled later sets action from the state it reports.
        switch (action) {
            case 0:
                startOrStopHotspotWifi(true);
                acbAction.setText(R.string.text_label_stop);
                action = 1;
                break;
            case 1:
                startOrStopHotspotWifi(false);
                acbAction.setText(R.string.text_label_start);
                action = 0;
                break;
        }
    }

    /**
     * Display information wifi hotspot and start service monitor traffic
     *
     * @param showProgress set whether to show or not progress dialog
     */
    private void setWifiHotspotActive(boolean showProgress) {
        // The fields are locked so the running configuration can't be edited, the info and option
        // views are shown, and the data-limit box is restored. Any exception is only logged.
        try {
            edtWifi.setEnabled(false);
            edtPass.setEnabled(false);

            //Hide cursor
            edtPass.setCursorVisible(false);
            edtWifi.setCursorVisible(false);

            vInfoWifi.setVisibility(View.VISIBLE);
            acbTurnOff.setVisibility(View.VISIBLE);
            acbLimitData.setVisibility(View.VISIBLE);
            tvStateHotspot.setText(R.string.text_label_on);
            acbAction.setText(R.string.text_label_stop);
            // -1 means no limit. A running service supplies its active limit; otherwise the saved
            // limit is used only when the user chose to remember it.
            long limitDataByte = -1L;

            boolean running = TrafficStatsService.isRunning();

            if (running) {
                limitDataByte = TrafficStatsService.getByteDataLimit();
            } else {
                User.Setting setting = User.getInstance().getSetting();
                if (setting.isRememberDataLimit()) {
                    limitDataByte = setting.getByteDataLimit();
                }
            }

            //check limit data exists and check checkbox limit data
            if (limitDataByte != -1L) {
                // The listener is detached while the box is ticked; otherwise
                // checkLimitDataHotspot would open the limit dialog again.
                acbLimitData.setOnCheckedChangeListener(null);
                acbLimitData.setChecked(true);
                String textLimit = getText(R.string.text_label_limit_data) + ": " +
                        Formatter.formatShortFileSize(this, limitDataByte);
                acbLimitData.setText(textLimit);
                acbLimitData.setOnCheckedChangeListener(this);
            }

            // The service is started only when it is not already running, so repeated state checks
            // don't restart it. The name and password go along as extras, and ContextCompat uses a
            // foreground start on API 26 and later.
            if (!running) {
                Intent intent = new Intent(this, TrafficStatsService.class);
                intent.putExtra("wifi_name", edtWifi.getText().toString());
                intent.putExtra("wifi_pass", edtPass.getText().toString());
                ContextCompat.startForegroundService(this, intent);
            }

            if (showProgress) {
                showProgressDialog();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hide information wifi hotspot and stop service monitor traffic
     *
     * @param showProgress set whether to show or not progress dialog
     */
    private void setWifiHotspotInActive(boolean showProgress) {
        // Undoes setWifiHotspotActive: the fields become editable, the views are hidden and the
        // traffic service is stopped. The limit box is cleared with its listener detached, so no
        // limit broadcast is sent.
        edtWifi.setEnabled(true);
        edtPass.setEnabled(true);

        edtPass.setCursorVisible(true);
        edtWifi.setCursorVisible(true);

        vInfoWifi.setVisibility(View.GONE);
        acbTurnOff.setVisibility(View.GONE);
        acbLimitData.setVisibility(View.GONE);
        tvStateHotspot.setText(R.string.text_label_off);
        acbAction.setText(R.string.text_label_start);

        // stop traffic
        stopService(new Intent(this, TrafficStatsService.class));

        resetCheckBoxLimitData();
        if (showProgress) {
            showProgressDialog();
        }
    }

    /**
     * Turn on or off wifi hotspot with name and password in EditText
     *
     * @param enable turn or off wifi hotspot
     */
    private void startOrStopHotspotWifi(boolean enable) {
        //Get name and password wifi
        String wifiName = edtWifi.getText().toString();
        // An empty name falls back to the device model and is written back, so the field shows the
        // name actually used.
        if (wifiName.isEmpty()) {
            wifiName = Build.MODEL;
            edtWifi.setText(wifiName);
        }
        String wifiPass = edtPass.getText().toString();
        //Display name and password wifi hotspot
        setTextNameAndPassWifiHotspot(wifiName, wifiPass);
        //enable wifi Hotspot
        WifiTetheringTask wifiTetheringTask = new WifiTetheringTask(this);
        wifiTetheringTask.setOnWifiTetheringListener(this);
        wifiTetheringTask.setEnable(enable, wifiName, wifiPass);

        //get saved setting by user
        User.Setting setting = User.getInstance().getSetting();
        //check to be stored password wifi
        if (setting.isRememberWifi()) {
            //save name and password wifi hotspot
            setting.saveWifi(wifiName, wifiPass);
        }
    }

    /**
     * Set text name and password wifi hotspot for control
     *
     * @param name name wifi hotspot
     * @param pass password wifi hotspot, may be null
     */
    private void setTextNameAndPassWifiHotspot(String name, String pass) {
        // Fills the two labels that shareWifi reads. A null password shows as "Pass: " with
        // nothing after it.
        StringBuilder nameBuilder = new StringBuilder();
        nameBuilder.append("Wifi: ").append(name);
        tvName.setText(nameBuilder.toString());
        if (pass == null) {
            pass = "";
        }
        StringBuilder passBuilder = new StringBuilder();
        passBuilder.append("Pass: ").append(pass);
        tvPass.setText(passBuilder.toString());
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // On API 26 and later, the field drops focus right away and the wifi config dialog opens
        // instead, with its check box hidden. On older APIs the field keeps focus and shows its
        // cursor for editing.
        if (hasFocus) {
            ((AppCompatEditText) view).setCursorVisible(true);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                view.clearFocus();
                OpenWifiConfigDialog openWifiConfigDialog = new OpenWifiConfigDialog();
                openWifiConfigDialog.setShowCheckBox(View.GONE);
                openWifiConfigDialog.show(getSupportFragmentManager(),
                        OpenWifiConfigDialog.class.getSimpleName());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // create item setting for show setting dialog
        menu.add(Menu.NONE, 1, 1,
                OtherUtils.createMenuIconWithText(getResources().getDrawable(R.drawable.ic_settings_grey_500_24dp),
                        getString(R.string.text_label_setting)));

        // create item device connected
        menu.add(Menu.NONE, 2, 2,
                OtherUtils.createMenuIconWithText(getResources().getDrawable(R.drawable.ic_devices_grey_500_24dp),
                        getString(R.string.text_label_devices_connected)));

        // Item ids 1 to 4 match the cases in onOptionsItemSelected. Item 3 is added only when the
        // network operator name, compared in lower case, equals one of three fixed names; its
        // title shows the name as reported, and an empty name matches none.
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String simName = manager.getNetworkOperatorName();
        if (simName != null) {
            String lowerSimName = simName.toLowerCase();
            if (lowerSimName.equals("viettel") || lowerSimName.equals("mobifone") || lowerSimName.equals("vinaphone")) {
                // create item show package data
                menu.add(Menu.NONE, 3, 3,
                        OtherUtils.createMenuIconWithText(getResources().getDrawable(R.drawable.ic_list_grey_500_24dp),
                                getString(R.string.text_label_package_data) + " " + simName));
            }
        }

        // create item app rank
        menu.add(Menu.NONE, 4, 4,
                OtherUtils.createMenuIconWithText(getResources().getDrawable(R.drawable.ic_rate_review_grey_500_24dp),
                        getString(R.string.text_label_app_rank)));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            // Ids match the items built in onCreateOptionsMenu, and any other id goes to the
            // superclass.
            case 1:
                startActivity(new Intent(this, SettingActivity.class));
                return true;
            case 2:
                startActivity(new Intent(this, DevicesConnectedActivity.class));
                break;
            case 3:
                startActivity(new Intent(this, PackagesDataActivity.class));
                return false;
            case 4:
                AppRate.with(this).showRateDialog(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        return false;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        //Check edittext submit
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                || (actionId == EditorInfo.IME_ACTION_DONE)) {
            // A hardware Enter key or the keyboard's Done action works like pressing the action
            // button, including its permission check. Returning false lets the editor still run
            // its default handling.
            onClick(findViewById(R.id.activity_main_acbAction));
        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each box is routed to its handler. The Bluetooth toggle opens a progress dialog that the
        // Bluetooth callbacks at the end of the class close.
        switch (buttonView.getId()) {
            case R.id.activity_main_cbTurnOff:
                checkTimeStopHotspot(isChecked);
                break;
            case R.id.activity_main_cbLimitData:
                checkLimitDataHotspot(isChecked);
                break;
            case R.id.activity_main_cbShareBluetooth:
                showProgressDialog();
                bluetoothTetherHelper.toggleBluetoothTethering(this);
                break;
        }
    }

    /**
     * Both helpers do nothing while the activity is finishing and check isShowing first, so
     * repeated calls from different callbacks neither stack the dialog nor dismiss it twice.
     * synchronized locks on the activity.
     */
    private synchronized void showProgressDialog() {
        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private synchronized void dismissProgressDialog() {
        if (!isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Use to check and start auto stop Wifi hotspot by data exchange when data exchange is equal limit
     *
     * @param isChecked set whether to show dialog select limit data or to remove limit data
     */
    private void checkLimitDataHotspot(boolean isChecked) {
        // Ticking opens the limit dialog, whose result arrives in onLimitDataSelected. Unticking
        // resets the label and broadcasts limit_data with status 0, while onLimitDataSelected
        // sends status 1 with the byte count.
        try {
            if (isChecked) {
                showLimitDataDialog();
            } else {
                acbLimitData.setText(R.string.text_label_limit_data);
                Intent intent = new Intent("limit_data");
                intent.putExtra("limit_data_status", 0);
                sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Use to check and start auto stop Wifi hotspot by time
     *
     * @param isChecked set whether to show or not stop wifi hotspot by time
     */
    private void checkTimeStopHotspot(boolean isChecked) {
        try {
            // Any existing alarm is cancelled before the dialog opens, so a new choice replaces
            // it. The choice then arrives in onTimeStopHotspotSelected, onDateSelected or one of
            // the cancel callbacks.
            if (isChecked) {
                //check alarm and stop alarm if alarm exists
                if (wifiHotspotHelper.checkAlarmTurnOffWifiHotspot()) {
                    wifiHotspotHelper.stopServiceTurnOffWifiHotspot();
                }

                showTimeStopHotspotDialog();
            } else {
                // The alarm is cancelled and its saved time removed only when it was set or
                // restored here. After onCancelSelect has cleared the flag, unticking just resets
                // the label.
                if (isSetTimeTurnOffWifiHotspot) {
                    isSetTimeTurnOffWifiHotspot = false;
                    //stop service turn off wifi hotspot
                    wifiHotspotHelper.stopServiceTurnOffWifiHotspot();
                    wifiHotspotHelper.removerTimeTurnOffWifiHotspot();
                }
                acbTurnOff.setText(R.string.text_msg_time_turn_off_wifi_hotspot_after);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected(NetworkInfo networkInfo) {
        // Only a mobile-type connection shows mobile data as on; any other type, such as wifi,
        // shows it as off.
        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            tvMobileData.setText(R.string.text_label_data_mobile_on);
        } else {
            tvMobileData.setText(R.string.text_label_data_mobile_off);
        }
    }

    @Override
    public void onNoConnect() {
        tvMobileData.setText(R.string.text_label_data_mobile_off);
    }

    @Override
    public void onCloseVideoAd() {
        // Runs after the ad from onBackPressed closes. The grant dialog is dismissed first so the
        // exit confirmation opens alone, and the rate dialog may follow if its conditions are met.
        if (!isFinishing()) {
            if (aldGrantWriteSetting != null) {
                aldGrantWriteSetting.dismiss();
            }

            showDialogConfirm();
            OtherUtils.showAppRateDialogIfMeetsConditions(this, null);
        }
    }

    /**
     * Use to show dialog confirm exit app
     */
    private void showDialogConfirm() {
        // The dialog is built once and reused. OK sits on the negative button and finishes the
        // activity. Cancel sits on the positive button and clears isExitApp, so later hotspot
        // starts show their follow-up prompts again.
        if (aldExitApp == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.text_label_exit);
            builder.setMessage(R.string.text_msg_exit_app);
            builder.setNegativeButton(R.string.text_label_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isExitApp = true;
                            finish();
                        }
                    });
            builder.setPositiveButton(R.string.text_label_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isExitApp = false;
                            dialog.dismiss();
                        }
                    });
            aldExitApp = builder.create();
        }

        aldExitApp.show();
    }

    @Override
    public void onWifiHotspotEnable() {
        //Dismiss progress dialog
        dismissProgressDialog();
        //Show information wifi hotspot
        setWifiHotspotActive(false);
        Toast.makeText(MainActivity.this, R.string.text_msg_wifi_hotspot_enabled, Toast.LENGTH_SHORT).show();

        // These prompts are skipped while isExitApp is set. The mobile-data prompt appears only
        // when mobile data is off and the user setting allows it. On API 26 and later, the wifi
        // config dialog also opens when its own setting allows.
        try {
            // isExitApp is true if click back button (finish)
            if (!isExitApp) {
                //Get setting by user
                User.Setting setting = User.getInstance().getSetting();
                //Show dialog to turn on mobile data if it is off
                if (!isMobileDataNetworkAccessible()) {
                    if (!isFinishing() && setting.isNotificationTurnOnMobileData()) {
                        CheckMobileDataDialog checkMobileDataDialog = new CheckMobileDataDialog();
                        checkMobileDataDialog.show(getSupportFragmentManager(),
                                CheckMobileDataDialog.class.getSimpleName());
                    }
                }

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && setting.isShowOpenWifiConfigDialog()) {
                    OpenWifiConfigDialog openWifiConfigDialog = new OpenWifiConfigDialog();
                    openWifiConfigDialog.show(getSupportFragmentManager(),
                            OpenWifiConfigDialog.class.getSimpleName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWifiHotspotDisable() {
        // Acts only while the info panel is visible, meaning the screen still shows the hotspot as
        // on. It re-reads the platform state and then forces the inactive view. The final dismiss
        // also closes any progress dialog opened by that re-read.
        if (vInfoWifi.getVisibility() == View.VISIBLE) {
            checkWifiHotspotState(true);
            setWifiHotspotInActive(false);
        }

        //Dismiss progress dialog
        dismissProgressDialog();
    }

    @Override
    public void onWifiTetheringEnabled(boolean enabled) {
        // The action follows the reported state so the next press matches the button's text.
        if (enabled) {
            action = 1;
            setWifiHotspotActive(false);
        } else {
            action = 0;
            setWifiHotspotInActive(false);
            dismissProgressDialog();
        }
    }

    @Override
    public void onWifiTetheringError() {
        // show notification error
        dismissProgressDialog();
        Toast.makeText(this, R.string.text_msg_error_setup_wifi_hotspot, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTimeStopHotspotSelected(int time) {
        // time is a count of minutes from now, so 30 at 10:00 sets the alarm for 10:30. -1 asks
        // for a specific date and time through showTimeSelectDialog, whose pick is handled by
        // onDateSelected.
        if (time != -1) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE, time);
            long timeStopHotspot = calendar.getTimeInMillis();
            setAutomaticTurnOffWifiHotspotByTime(timeStopHotspot);
        } else {
            showTimeSelectDialog();
        }
    }

    @Override
    public void onTimeStopHotspotCancel() {
        // The box is null once onDestroy has run. Unticking with the listener attached runs
        // checkTimeStopHotspot(false), which cancels the alarm only when the flag shows one was
        // set.
        if (acbTurnOff != null) {
            acbTurnOff.setChecked(false);
        }
    }

    @Override
    public void onDateSelected(Date date) {
        long timeStopHotspot = date.getTime();
        long currentMilis = Calendar.getInstance().getTimeInMillis();
        // A time at or before the current instant is refused: the box is unticked, which runs
        // checkTimeStopHotspot(false), and a toast reports the error.
        if (currentMilis >= timeStopHotspot) {
            acbTurnOff.setChecked(false);
            Toast.makeText(this, R.string.text_error_time_set_turn_off_wifi_hotspot, Toast.LENGTH_SHORT).show();
        } else {
            setAutomaticTurnOffWifiHotspotByTime(timeStopHotspot);
        }
    }

    /**
     * Use to automatic turn off wifi hotspot by time
     *
     * @param timeStopHotspot time (milis seconds) that stop wifi hotspot
     */
    private void setAutomaticTurnOffWifiHotspotByTime(long timeStopHotspot) {
        // The flag is set before the alarm starts, so a later untick cancels it. The alarm service
        // gets the current name and password, and the saved time lets onStart restore the box and
        // its label.
        try {
            //Set variables flags turn off wifi hotspot by time
            isSetTimeTurnOffWifiHotspot = true;
            //start alarm
            wifiHotspotHelper.startServiceTurnOffWifiHotspot(timeStopHotspot,
                    edtWifi.getText().toString(), edtPass.getText().toString());

            //save time turn off wifi hotspot
            wifiHotspotHelper.saveTimeTurnOffWifiHotspot(timeStopHotspot);

            //get text display time turn off
            String displayText = getTextTimeDisplayTurnOff(timeStopHotspot);

            //set text for AppCompatCheckBox
            acbTurnOff.setText(displayText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when user cancels selecting time turn off wifi hotspot
     */
    @Override
    public void onCancelSelect() {
        //event call when use cancel select time turn off wifi hotspot
        isSetTimeTurnOffWifiHotspot = false;
        acbTurnOff.setChecked(false);
    }

    @Override
    public void onDataTrafficChange(long receiveBytes, long sendBytes) {
        // Byte counts are shown in short readable form, and Formatter picks the unit to fit the
        // size.
        tvReceive.setText(Formatter.formatShortFileSize(this, receiveBytes));
        tvTransmit.setText(Formatter.formatShortFileSize(this, sendBytes));
    }

    @Override
    public void onDataTrafficError() {
        // When traffic can't be read, both the traffic panel and the limit option are hidden.
        vTraffic.setVisibility(View.GONE);
        acbLimitData.setVisibility(View.GONE);
    }

    @Override
    public void onLimitDataSelected(long limitDataSelected) {
        // -1 means the dialog was cancelled. A limit must exceed the bytes already exchanged: with
        // 200 MB used, a 100 MB choice is refused and the box is reset, while 500 MB goes onto the
        // label and is broadcast as limit_data with status 1 and the byte count.
        if (limitDataSelected != -1) {
            long trafficBytes = TrafficStatsService.getByteDataExchange();
            if (limitDataSelected > trafficBytes) {
                String textLimit = getText(R.string.text_label_limit_data) + ": " +
                        Formatter.formatShortFileSize(this, limitDataSelected);
                acbLimitData.setText(textLimit);
                Intent intent = new Intent("limit_data");
                intent.putExtra("limit_data_status", 1);
                intent.putExtra("limit_data_byte", limitDataSelected);
                sendBroadcast(intent);
            } else {
                resetCheckBoxLimitData();
                Toast.makeText(this, R.string.text_msg_error_limit_data, Toast.LENGTH_SHORT).show();
            }

        } else {
            resetCheckBoxLimitData();
        }
    }

    private void resetCheckBoxLimitData() {
        resetCheckBox(acbLimitData);
        acbLimitData.setText(R.string.text_label_limit_data);
    }

    private void resetCheckBox(CheckBox checkBox) {
        resetCheckBox(checkBox, false);
    }

    /**
     * Changes the box with its listener detached, so onCheckedChanged does not run. It is used
     * when the state comes from code rather than from the user.
     */
    private void resetCheckBox(CheckBox checkBox, boolean isCheck) {
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(isCheck);
        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void turnOnBluetoothTethering() {
        // The three Bluetooth callbacks order their set and dismiss steps differently, but each
        // leaves the box matching the tethering state and the progress dialog closed.
        dismissProgressDialog();
        setCheckShareBluetooth(true);
    }

    @Override
    public void turnOffBluetoothTethering() {
        setCheckShareBluetooth(false);
        dismissProgressDialog();
    }

    @Override
    public void onBluetoothTetherEnabled(boolean enabled) {
        setCheckShareBluetooth(enabled);
        dismissProgressDialog();
    }

    private void setCheckShareBluetooth(boolean isCheck) {
        // The box is null once onDestroy has run. The listener is detached so that mirroring the
        // state does not call toggleBluetoothTethering again.
        if (acbShareBluetooth != null) {
            acbShareBluetooth.setOnCheckedChangeListener(null);
            acbShareBluetooth.setChecked(isCheck);
            acbShareBluetooth.setOnCheckedChangeListener(this);
        }
    }
}
