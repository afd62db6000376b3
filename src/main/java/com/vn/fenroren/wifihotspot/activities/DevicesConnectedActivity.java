/*
 * Shows the devices reported by the LoadDevicesConnected task in a swipe-to-refresh list. The
 * devices list is changed in place, and the adapter is notified after each change. Every onStart
 * and every pull-to-refresh starts a new load. The result comes back through
 * onLoadDevicesConnectComplete, which stops the refresh spinner and appends the devices. Banner
 * and interstitial ads are requested on every start.
 */
package com.vn.fenroren.wifihotspot.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;
import com.vn.fenroren.wifihotspot.R;
import com.vn.fenroren.wifihotspot.adapters.DevicesConnectRecyclerViewAdapter;
import com.vn.fenroren.wifihotspot.backgrounds.LoadDevicesConnected;
import com.vn.fenroren.wifihotspot.managers.AdsManager;
import com.vn.fenroren.wifihotspot.models.Device;

import java.util.ArrayList;
import java.util.List;

public class DevicesConnectedActivity extends AppCompatActivity implements
		SwipeRefreshLayout.OnRefreshListener,
		LoadDevicesConnected.OnLoadDevicesConnectCompleteListener {

	private AdView adView;
	private DevicesConnectRecyclerViewAdapter adapter;
	private List<Device> devices;
	private SwipeRefreshLayout splRefresh;
	private LoadDevicesConnected loadDevicesConnectedTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devices_connected);
		splRefresh = findViewById(R.id.activity_devices_connected_spRefresh);
		RecyclerView rcvContent = findViewById(R.id.activity_devices_connected_rcvContent);
		adView = findViewById(R.id.activity_devices_connected_adView);

		splRefresh.setOnRefreshListener(this);
		rcvContent.setLayoutManager(new LinearLayoutManager(this));
		devices = new ArrayList<>();
		adapter = new DevicesConnectRecyclerViewAdapter(devices);
		rcvContent.setAdapter(adapter);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.text_label_devices);
			actionBar.setDefaultDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_backspace_white_24dp);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loading in onStart, not just in onCreate, refreshes the list each time the screen comes
		// back to the foreground.
		loadDevicesConnected();
		AdsManager adsManager = AdsManager.getInstance(this);
		adsManager.loadBannerAd(adView);
		adsManager.requestNewInterstitial(this);
	}

	/**
	 * Clearing first makes a reload replace the list rather than append to it. A load still running
	 * is cancelled, so only the newest one delivers. Results arrive in onLoadDevicesConnectComplete.
	 */
	private void loadDevicesConnected(){
		devices.clear();
		adapter.notifyDataSetChanged();
		if (loadDevicesConnectedTask != null) {
			loadDevicesConnectedTask.cancel(false);
		}
		loadDevicesConnectedTask = new LoadDevicesConnected();
		loadDevicesConnectedTask.setOnLoadDevicesConnectCompleteListener(this);
		loadDevicesConnectedTask.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A cancelled task does not call back, so no result reaches the cleared fields below.
		if (loadDevicesConnectedTask != null) {
			loadDevicesConnectedTask.cancel(false);
		}
		adView = null;
		adapter = null;
		devices = null;
		splRefresh = null;
	}

	@Override
	public void onRefresh() {
		loadDevicesConnected();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow set in onCreate finishes this activity instead of navigating to a parent.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onLoadDevicesConnectComplete(List<Device> devices) {
		// The spinner stops even when devices is null, so a failed load does not leave the refresh
		// indicator running. A null result leaves the list empty, as loadDevicesConnected cleared
		// it.
		splRefresh.setRefreshing(false);
		if (devices != null) {
			this.devices.addAll(devices);
			adapter.notifyDataSetChanged();
		}
	}

}
