/*
 * Serves as a base hotspot screen that listens for traffic updates, hotspot state changes and
 * connectivity changes, and offers helpers for formatting a turn-off time and opening the limit
 * and time dialogs. onCreate builds the intent filters and three receivers and sets this activity
 * as their listener. onResume registers the receivers and onPause unregisters them, so callbacks
 * only arrive while the activity is in the foreground. onDestroy then drops every reference. The
 * receiver and dialog callbacks have empty bodies in this class, so their events do nothing unless
 * overridden.
 */
package com.vn.fenroren.wifihotspot.activities;

import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.vn.fenroren.wifihotspot.R;
import com.vn.fenroren.wifihotspot.dialogs.LimitDataDialog;
import com.vn.fenroren.wifihotspot.dialogs.TimeSelectDialog;
import com.vn.fenroren.wifihotspot.dialogs.TimeStopHotspotDialog;
import com.vn.fenroren.wifihotspot.receivers.ConnectReceiver;
import com.vn.fenroren.wifihotspot.receivers.TrafficChangeReceiver;
import com.vn.fenroren.wifihotspot.receivers.WifiHotspotReceiver;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class WifiHotspotActivity extends AppCompatActivity implements TimeSelectDialog.Listener, TimeStopHotspotDialog.OnTimeStopHotspotSelectedListener, LimitDataDialog.OnLimitDataSelectedListener, ConnectReceiver.OnConnectNetworkListener, TrafficChangeReceiver.OnDataTrafficListener, WifiHotspotReceiver.OnWifiHotspotStateChangeListener {
    /**
     * Built once in onCreate and cleared in onDestroy; the traffic filter matches the two custom
     * actions traffic_change and error, while the others match the platform hotspot-state and
     * connectivity broadcasts.
     */
    private IntentFilter intFilterTraffic;
    private IntentFilter intAPChange;
    private IntentFilter intConnectChange;

    /**
     * Each receiver gets this activity as its listener in onCreate and is registered only between
     * onResume and onPause.
     */
    private TrafficChangeReceiver trafficChangeReceiver;
    private WifiHotspotReceiver wifiHotspotReceiver;
    private ConnectReceiver connectReceiver;

    /**
     * Created as non-cancelable, so the user cannot dismiss it while work is in progress.
     */
    protected ProgressDialog progressDialog;

    @Override
    public void onDateSelected(Date date) {

    }

    @Override
    public void onCancelSelect() {

    }

    @Override
    public void onTimeStopHotspotCancel() {

    }

    @Override
    public void onTimeStopHotspotSelected(int minute) {

    }

    @Override
    public void onNoConnect() {

    }

    @Override
    public void onConnected(NetworkInfo networkInfo) {

    }

    @Override
    public void onWifiHotspotEnable() {

    }

    @Override
    public void onWifiHotspotDisable() {

    }

    @Override
    public void onLimitDataSelected(long byteLimit) {

    }

    @Override
    public void onDataTrafficChange(long receiveBytes, long sendBytes) {

    }

    @Override
    public void onDataTrafficError() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The null checks keep any filters that are already present; after onDestroy they are null
        // again, so a new instance builds fresh ones.
        if (intFilterTraffic == null) {
            intFilterTraffic = new IntentFilter();
            intFilterTraffic.addAction("traffic_change");
            intFilterTraffic.addAction("error");
        }
        if (intAPChange == null) {
            intAPChange = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");
        }
        if (intConnectChange == null) {
            intConnectChange = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        }

        trafficChangeReceiver = new TrafficChangeReceiver();
        trafficChangeReceiver.setOnDataTrafficListener(this);

        wifiHotspotReceiver = new WifiHotspotReceiver();
        wifiHotspotReceiver.setOnWifiHotspotStateChangeListener(this);

        connectReceiver = new ConnectReceiver();
        connectReceiver.setOnConnectNetworkListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.text_msg_progressing));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registration happens here rather than in onCreate so receivers stop delivering while the
        // activity is paused.
        registerReceiver(connectReceiver, intConnectChange);
        registerReceiver(wifiHotspotReceiver, intAPChange);
        registerReceiver(trafficChangeReceiver, intFilterTraffic);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must stay paired with onResume, because Android throws IllegalArgumentException when
        // unregistering a receiver that is not currently registered.
        unregisterReceiver(connectReceiver);
        unregisterReceiver(wifiHotspotReceiver);
        unregisterReceiver(trafficChangeReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // By this point onPause has already unregistered the receivers, so clearing the references
        // cannot leave a registration behind.
        intFilterTraffic = null;
        intAPChange = null;
        intConnectChange = null;

        connectReceiver = null;
        wifiHotspotReceiver = null;
        trafficChangeReceiver = null;

        progressDialog = null;
    }

    /**
     * Builds a relative text for near times and an absolute date and time for far ones;
     * selectedTime is an epoch value in milliseconds.
     */
    protected String getTextTimeDisplayTurnOff(long selectedTime) {
        String result;

        // A negative value means the selected time has already passed.
        long time = selectedTime - Calendar.getInstance().getTimeInMillis();

        // toMinutes truncates toward zero, so 59,999 ms gives 0 and -90,000 ms gives -1.
        long minutes = (int) TimeUnit.MILLISECONDS.toMinutes(time);

        // Only reached once the time is at least a full minute in the past, and it prints the
        // negative seconds, e.g. -90 seconds.
        if (minutes < 0) {
            result = getString(R.string.text_msg_time_turn_off_wifi_hotspot_after) + ": " + TimeUnit.MILLISECONDS.toSeconds(time) + " " + getString(R.string.text_label_seconds);
        } else if (minutes > 0 && minutes < 60) {
            result = getString(R.string.text_msg_time_turn_off_wifi_hotspot_after) + ": " + minutes + " " + getString(R.string.text_label_minutes);
        } else if (minutes >= 60 && minutes <= 120) {
            // For 5,400,000 ms, toHours gives 1 and 90 - 60 leaves 30, so it shows 1 hours 30
            // minutes; 120 minutes shows 2 hours 0 minutes.
            result = getString(R.string.text_msg_time_turn_off_wifi_hotspot_after) + ": " + TimeUnit.MILLISECONDS.toHours(time) + " " + getString(R.string.text_label_hours) + " " + (TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time))) + " " + getString(R.string.text_label_minutes);
        } else {
            // Reached for more than 120 minutes and also when minutes is 0, so a time under a
            // minute away (or less than a minute past) is shown as a date and time.
            DateFormat df;

            String dateFormatString = Settings.System.getString(this.getContentResolver(),
                    Settings.System.DATE_FORMAT);
            // Uses the date pattern from the system setting when one is set, otherwise the
            // locale's medium date format.
            if (TextUtils.isEmpty(dateFormatString)) {
                df = android.text.format.DateFormat.getMediumDateFormat(this.getApplicationContext());
            } else {
                df = new SimpleDateFormat(dateFormatString);
            }

            DateFormat tf = android.text.format.DateFormat.getTimeFormat(this);
            String date = df.format(selectedTime);
            result = getString(R.string.text_msg_time_turn_off_wifi_hotspot_at) + " " + date + " " + tf.format(selectedTime);
        }

        return result;
    }

    protected void showLimitDataDialog() {
        LimitDataDialog limitDataDialog = new LimitDataDialog();
        limitDataDialog.setOnLimitDataSelectedListener(this);
        limitDataDialog.show(getSupportFragmentManager(), LimitDataDialog.class.getSimpleName());
    }

    protected void showTimeStopHotspotDialog() {
        TimeStopHotspotDialog timeDialog = new TimeStopHotspotDialog();
        timeDialog.setOnTimeStopHotspotSelectedListener(this);
        timeDialog.show(getSupportFragmentManager(), "TimeDialog");
    }

    protected void showTimeSelectDialog() {
        TimeSelectDialog.Builder builder = new TimeSelectDialog.Builder(this);
        builder.bottomSheet();
        builder.curved();
        // Sets the earliest selectable date to the current moment.
        builder.minDateRange(Calendar.getInstance().getTime());
        builder.title(getString(R.string.text_title_time_select));
        builder.listener(this);
        builder.display();
    }
}
