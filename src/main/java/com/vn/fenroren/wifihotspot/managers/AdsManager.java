/*
 * Keeps one process-wide ad helper. getInstance creates it lazily, and the same interstitial is
 * loaded by requestNewInterstitial and later shown by showVideoAd. Banners are loaded on views
 * that the caller passes in.
 */
package com.vn.fenroren.wifihotspot.managers;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads the banner ads and the full-screen ad that is shown before leaving the app.
 */
public class AdsManager {
    private static AdsManager adsManager;
    private InterstitialAd interstitialAd;

    private AdsManager(Context context) {
        interstitialAd = new InterstitialAd(context);
    }

    /**
     * The application context keeps the singleton from holding an Activity. Contexts passed in
     * later calls are ignored once the instance exists.
     */
    public static synchronized AdsManager getInstance(Context context) {
        if (adsManager == null)
            adsManager = new AdsManager(context.getApplicationContext());

        return adsManager;
    }

    public void requestNewInterstitial(Context context) {
        // No new request is made while an ad is already loaded and ready.
        if (!interstitialAd.isLoaded()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public void loadBannerAd(AdView adView) {
        if (adView != null) {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Shows the full-screen ad and reports when it is closed; with no ad loaded it reports at once.
     */
    public void showVideoAd(Activity activity, final OnCloseVideoAdListener onCloseVideoAdListener) {
        if (interstitialAd.isLoaded()) {
            // Each call replaces the listener set by an earlier call, so only the latest caller is
            // told of the close.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    onCloseVideoAdListener.onCloseVideoAd();
                }
            });
            interstitialAd.show();
        } else {
            // Callers can put their leave-the-app step in the listener without first checking
            // whether an ad exists.
            onCloseVideoAdListener.onCloseVideoAd();
        }
    }

    public interface OnCloseVideoAdListener {
        void onCloseVideoAd();
    }
}
