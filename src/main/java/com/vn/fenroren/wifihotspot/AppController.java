/*
 * Application subclass that stores itself in a static field for global access. On process start it
 * initializes the Mobile Ads SDK with the app id resource and asks the ads manager to preload an
 * interstitial. getInstance returns null until onCreate has run.
 */
package com.vn.fenroren.wifihotspot;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.google.android.gms.ads.MobileAds;
import com.vn.fenroren.wifihotspot.managers.AdsManager;

public class AppController extends Application {

	private static AppController appController;
	private Context context;

	public static synchronized AppController getInstance() {
		return appController;
	}

	// Installed before any class from a secondary dex file is loaded.
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// Assigned before the ads calls below, so code they reach can already use getInstance.
		appController = this;

		MobileAds.initialize(
				getApplicationContext(),
				getString(R.string.ads_app_id));

		AdsManager.getInstance(getApplicationContext()).requestNewInterstitial(this);
	}

	public Context getContext(){
		return context;
	}

}
