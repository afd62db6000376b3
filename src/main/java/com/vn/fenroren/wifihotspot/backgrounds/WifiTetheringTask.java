/*
 * Switches the hotspot on or off on a worker thread, choosing the helper by platform version, and
 * reports the outcome on the main thread. The caller sets the listener and then calls setEnable,
 * which stores the name and password and starts the task. doInBackground maps the helper's boolean
 * to a result code, and onPostExecute turns that code into one listener call.
 */
package com.vn.fenroren.wifihotspot.backgrounds;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.vn.fenroren.wifihotspot.modules.WifiTetheringFromAndroidOHelper;
import com.vn.fenroren.wifihotspot.modules.WifiTetheringPreAndroidOHelper;

/**
 * Switches the hotspot on or off in the background. The result is 1 when the hotspot is left on, 0
 * when it is left off and 2 when an exception was thrown.
 */
public class WifiTetheringTask extends AsyncTask<Boolean, Void, Integer> {
    private OnWifiTetheringListener onWifiTetheringListener;

    public WifiTetheringTask(Context ctx) {

    }

    public void setOnWifiTetheringListener(OnWifiTetheringListener onWifiTetheringListener) {
        this.onWifiTetheringListener = onWifiTetheringListener;
    }

    private String name;
    private String pass;

    /**
     * It calls execute, and an AsyncTask can run only once, so each instance serves a single
     * switch; name and pass are only used on the pre-O path.
     */
    public void setEnable(boolean enable, String name, String pass) {
        this.name = name;
        this.pass = pass;
        execute(enable);
    }

    @Override
    protected Integer doInBackground(Boolean... booleans) {
        int result;
        try {
            boolean enable = booleans[0];
            // Greater than N_MR1 means Android O or later.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                WifiTetheringFromAndroidOHelper helper = new WifiTetheringFromAndroidOHelper();
                if (enable) {
                    result = helper.startTethering() ? 1 : 0;
                } else {
                    // A true return from stopTethering gives 0, so the listener hears enabled
                    // false when stopping works.
                    result = helper.stopTethering() ? 0 : 1;
                }
            } else {
                // Gives 1 when the helper's return equals the requested state: enable true
                // returning true gives 1, while enable false returning false also gives 1.
                result = new WifiTetheringPreAndroidOHelper().setWifiTetheringEnabled(enable, name, pass) == enable ? 1 : 0;
            }

        } catch (Exception e) {
            e.printStackTrace();

            result = 2;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (onWifiTetheringListener != null) {
            // Only 0, 1 and 2 can come from doInBackground, so every possible result leads to one
            // callback.
            switch (integer) {
                case 1:
                    onWifiTetheringListener.onWifiTetheringEnabled(true);
                    break;
                case 0:
                    onWifiTetheringListener.onWifiTetheringEnabled(false);
                    break;
                case 2:
                    onWifiTetheringListener.onWifiTetheringError();
                    break;
            }
        }
    }

    public interface OnWifiTetheringListener {
        void onWifiTetheringError();

        void onWifiTetheringEnabled(boolean enabled);
    }
}
