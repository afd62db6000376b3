package com.vn.fenroren.wifihotspot;

/**
 * Permission name constants.
 */
public final class Manifest {
    /**
     * Mirrors the android.Manifest naming so this permission string can be used as a constant.
     */
    public static final class permission {

        /**
         * Allows an application to modify any Wi-Fi configuration, even ones created by other applications.
         */
        public static final String OVERRIDE_WIFI_CONFIG = "android.permission.OVERRIDE_WIFI_CONFIG";
    }
}
