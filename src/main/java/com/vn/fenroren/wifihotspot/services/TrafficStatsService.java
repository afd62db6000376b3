/*
 * Counting starts on the first onStartCommand. The mobile byte counters are taken as a baseline,
 * then countTraffic runs on the main thread about every second. It publishes the differences as a
 * "traffic_change" broadcast and in static fields that the static getters expose. The limit comes
 * from the remembered setting at start and can be replaced at any time by a "limit_data"
 * broadcast. Reaching the limit turns the hotspot off through WifiTetheringTask, using the name
 * and password from the start intent, and stops the service; onDestroy resets the static state.
 */
package com.vn.fenroren.wifihotspot.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.vn.fenroren.wifihotspot.R;
import com.vn.fenroren.wifihotspot.backgrounds.WifiTetheringTask;
import com.vn.fenroren.wifihotspot.models.User;
import com.vn.fenroren.wifihotspot.receivers.TrafficChangeReceiver;

/**
 * Runs in the foreground while the hotspot is on. It counts the mobile data received and sent
 * since it started and broadcasts them about once a second; when a data limit is set and reached,
 * it turns the hotspot off and stops.
 */
public class TrafficStatsService extends Service {
    private static final String CHANNEL_ID = "traffic_stats";
    private static final int NOTIFICATION_ID = 1;
    /**
     * These are static so other code can read them without binding. onDestroy resets them.
     */
    private static boolean running;
    private static long byteDataLimit = -1;
    private static long byteDataExchange;

    private Handler handler;
    /**
     * The baseline is taken once, when counting starts.
     */
    private long startReceiveBytes, startSendBytes;
    private String wifiName, wifiPass;

    /**
     * "limit_data_status" 1 sets the limit to "limit_data_byte"; 0 clears it.
     */
    private final BroadcastReceiver limitDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Status 1 with no byte extra sets -1, which means no limit.
            if (intent.getIntExtra("limit_data_status", 0) == 1) {
                byteDataLimit = intent.getLongExtra("limit_data_byte", -1);
            } else {
                byteDataLimit = -1;
            }
        }
    };

    private final Runnable countTraffic = new Runnable() {
        @Override
        public void run() {
            countTraffic();
        }
    };

    public static boolean isRunning() {
        return running;
    }

    /**
     * -1 when no limit is set.
     */
    public static long getByteDataLimit() {
        return byteDataLimit;
    }

    /**
     * Bytes received plus sent since the service started.
     */
    public static long getByteDataExchange() {
        return byteDataExchange;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Posting to the main looper runs every count on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        // Registered once per service instance and unregistered in onDestroy.
        registerReceiver(limitDataReceiver, new IntentFilter("limit_data"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A later start command refreshes the name, password and notification text, but the
        // baseline is taken only when not already running, so the counts carry on.
        if (intent != null) {
            wifiName = intent.getStringExtra("wifi_name");
            wifiPass = intent.getStringExtra("wifi_pass");
        }
        // Runs on every start command, replacing the notification with the latest wifiName.
        startForeground(NOTIFICATION_ID, createNotification());

        if (!running) {
            running = true;
            User.Setting setting = User.getInstance().getSetting();
            // Unless the remember flag is set, counting starts with no limit even when a value is
            // stored.
            byteDataLimit = setting.isRememberDataLimit() ? setting.getByteDataLimit() : -1;
            byteDataExchange = 0;
            startReceiveBytes = TrafficStats.getMobileRxBytes();
            startSendBytes = TrafficStats.getMobileTxBytes();
            handler.post(countTraffic);
        }
        // The system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    private Notification createNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android 8 on, a channel is required, and creating the same id again on each
            // start is allowed.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_wifi_tethering_white_36dp)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Wifi: " + wifiName)
                .build();
    }

    private void countTraffic() {
        long receiveBytes = TrafficStats.getMobileRxBytes();
        long sendBytes = TrafficStats.getMobileTxBytes();
        // On an unsupported counter the method returns without re-posting, so counting stops until
        // the service is destroyed and started again.
        if (receiveBytes == TrafficStats.UNSUPPORTED || sendBytes == TrafficStats.UNSUPPORTED) {
            sendBroadcast(new Intent("error"));
            return;
        }

        receiveBytes -= startReceiveBytes;
        sendBytes -= startSendBytes;
        // Example: a received baseline of 1000 and a reading of 5000 give 4000; a sent baseline of
        // 200 and a reading of 700 give 500; the exchange is 4500.
        byteDataExchange = receiveBytes + sendBytes;
        Intent intent = new Intent("traffic_change");
        intent.putExtra(TrafficChangeReceiver.EXTRA_RECEIVE_BYTES, receiveBytes);
        intent.putExtra(TrafficChangeReceiver.EXTRA_SEND_BYTES, sendBytes);
        sendBroadcast(intent);

        // With a limit of 4000, the exchange of 4500 turns the hotspot off. The check comes after
        // the broadcast, so the final count is still reported.
        if (byteDataLimit != -1 && byteDataExchange >= byteDataLimit) {
            WifiTetheringTask wifiTetheringTask = new WifiTetheringTask(this);
            wifiTetheringTask.setEnable(false, wifiName, wifiPass);
            stopSelf();
            return;
        }
        // Each delay starts after the work is done, so ticks are about a second apart, not exact.
        handler.postDelayed(countTraffic, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending run keeps a count from running after destroy.
        handler.removeCallbacks(countTraffic);
        unregisterReceiver(limitDataReceiver);
        running = false;
        byteDataLimit = -1;
        byteDataExchange = 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
