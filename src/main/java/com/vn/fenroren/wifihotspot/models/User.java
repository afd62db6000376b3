/*
 * Gives one process-wide User through getInstance. Its Setting reads and writes each value
 * straight from the SharedPreferences file "UserSetting" and keeps no fields of its own, so every
 * getter sees the latest commit and separate Setting instances agree. Each setter commits
 * synchronously, so a read right after a set already returns the new value. AppController must
 * hold a context before any Setting method runs.
 */
package com.vn.fenroren.wifihotspot.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.vn.fenroren.wifihotspot.AppController;

/**
 * The app's user. Its setting is kept in SharedPreferences, so values survive a new instance.
 */
public class User {
    private static User user;
    private Setting setting;

    /**
     * Synchronized so that first calls racing each other still create a single instance.
     */
    public static synchronized User getInstance() {
        if (user == null)
            user = new User();

        return user;
    }

    /**
     * Not synchronized. Because Setting holds no state, a second instance would behave exactly
     * like the first.
     */
    public Setting getSetting() {
        if (setting == null)
            setting = new Setting();

        return setting;
    }

    public static class Setting {
        /**
         * These strings name the stored values; renaming one leaves the values saved under the old
         * name unreadable.
         */
        private static final String KEY_REMEMBER_WIFI = "remember_wifi";
        private static final String KEY_WIFI_NAME = "wifi_name";
        private static final String KEY_WIFI_PASS = "wifi_pass";
        private static final String KEY_HIDDEN_WIFI = "hidden_wifi";
        private static final String KEY_REMEMBER_DATA_LIMIT = "remember_data_limit";
        private static final String KEY_DATA_LIMIT = "data_limit";
        private static final String KEY_DATA_LIMIT_CHOICE = "data_limit_choice";
        private static final String KEY_NOTIFICATION_TURN_ON_MOBILE_DATA = "notification_turn_on_mobile_data";
        private static final String KEY_SHOW_OPEN_WIFI_CONFIG_DIALOG = "show_open_wifi_config_dialog";

        // The context is looked up on each call, so the setting follows the running application.
        private SharedPreferences getPreferences() {
            return AppController.getInstance().getContext().getSharedPreferences("UserSetting", Context.MODE_PRIVATE);
        }

        public boolean isRememberWifi() {
            // False until the user opts in, like the hidden and remember-data-limit flags.
            return getPreferences().getBoolean(KEY_REMEMBER_WIFI, false);
        }

        public void setRememberWifi(boolean rememberWifi) {
            getPreferences().edit().putBoolean(KEY_REMEMBER_WIFI, rememberWifi).commit();
        }

        public void saveWifi(String name, String pass) {
            // Name and password go in one commit, so they are stored together.
            getPreferences().edit().putString(KEY_WIFI_NAME, name).putString(KEY_WIFI_PASS, pass).commit();
        }

        public String getWifiName() {
            // Null until saveWifi has run, and the same holds for getWifiPass.
            return getPreferences().getString(KEY_WIFI_NAME, null);
        }

        public String getWifiPass() {
            return getPreferences().getString(KEY_WIFI_PASS, null);
        }

        public boolean isHiddenWifi() {
            return getPreferences().getBoolean(KEY_HIDDEN_WIFI, false);
        }

        public void setHiddenWifi(boolean hiddenWifi) {
            getPreferences().edit().putBoolean(KEY_HIDDEN_WIFI, hiddenWifi).commit();
        }

        public boolean isRememberDataLimit() {
            return getPreferences().getBoolean(KEY_REMEMBER_DATA_LIMIT, false);
        }

        public void setRememberDataLimit(boolean rememberDataLimit) {
            getPreferences().edit().putBoolean(KEY_REMEMBER_DATA_LIMIT, rememberDataLimit).commit();
        }

        public void setDataLimit(long byteDataLimit) {
            getPreferences().edit().putLong(KEY_DATA_LIMIT, byteDataLimit).commit();
        }

        /**
         * -1 when no limit is stored.
         */
        public long getByteDataLimit() {
            return getPreferences().getLong(KEY_DATA_LIMIT, -1);
        }

        public boolean hasDataLimit() {
            // Compares against the -1 default. setDataLimit(-1) therefore reads back as no limit,
            // while any other value, even 0, counts as a limit.
            return getByteDataLimit() != -1;
        }

        /**
         * The JSON that LimitDataDialog saved, or null when no choice is remembered.
         */
        public String getDataLimitChoice() {
            return getPreferences().getString(KEY_DATA_LIMIT_CHOICE, null);
        }

        public void saveDataLimitChoice(String json) {
            getPreferences().edit().putString(KEY_DATA_LIMIT_CHOICE, json).commit();
        }

        public void removeDataLimitChoice() {
            // After removal getDataLimitChoice returns null again.
            getPreferences().edit().remove(KEY_DATA_LIMIT_CHOICE).commit();
        }

        public boolean isNotificationTurnOnMobileData() {
            // Defaults to true, as does the open-config dialog flag: both are shown until the user
            // turns them off.
            return getPreferences().getBoolean(KEY_NOTIFICATION_TURN_ON_MOBILE_DATA, true);
        }

        public void setNotificationTurnOnMobileData(boolean notification) {
            getPreferences().edit().putBoolean(KEY_NOTIFICATION_TURN_ON_MOBILE_DATA, notification).commit();
        }

        public boolean isShowOpenWifiConfigDialog() {
            return getPreferences().getBoolean(KEY_SHOW_OPEN_WIFI_CONFIG_DIALOG, true);
        }

        public void setShowOpenWifiConfigDialog(boolean show) {
            // OpenWifiConfigDialog stores the inverse of its "don't show again" checkbox here.
            getPreferences().edit().putBoolean(KEY_SHOW_OPEN_WIFI_CONFIG_DIALOG, show).commit();
        }
    }
}
