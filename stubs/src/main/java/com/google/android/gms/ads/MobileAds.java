package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK, which no package registry serves. Ads are not rebuilt:
 * initialising only records the app id.
 */
public class MobileAds {
    private static String appId;

    public static void initialize(Context context, String applicationCode) {
        appId = applicationCode;
    }

    public static boolean isInitialized() {
        return appId != null;
    }
}
