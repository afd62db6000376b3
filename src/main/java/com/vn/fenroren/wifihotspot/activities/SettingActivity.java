/*
 * Edits the shared User.Setting object: remember-wifi, hidden-wifi and a data limit. onCreate
 * copies the stored values into checkboxes. The Done menu item writes the checkbox states back
 * through saveSetting and finishes. A limit picked in LimitDataDialog is stored on the setting at
 * once. Checking the data-limit box shows the stored limit or, when none is stored, opens the
 * dialog, which answers in onLimitDataSelected.
 */
package com.vn.fenroren.wifihotspot.activities;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;

import com.google.android.gms.ads.AdView;
import com.vn.fenroren.wifihotspot.R;
import com.vn.fenroren.wifihotspot.dialogs.LimitDataDialog;
import com.vn.fenroren.wifihotspot.managers.AdsManager;
import com.vn.fenroren.wifihotspot.models.User;
import com.vn.fenroren.wifihotspot.utils.WifiHotspotHelper;

public class SettingActivity extends AppCompatActivity implements
		View.OnClickListener,
		CompoundButton.OnCheckedChangeListener,
		LimitDataDialog.OnLimitDataSelectedListener {

	private CheckBox cbRememberWifi, cbHiddenWifi, cbDataLimit;
	private AdView adView;
	/**
	 * Set only by toggling hidden-wifi or picking a new limit. A remember-wifi change alone never
	 * triggers the toast on Done.
	 */
	private boolean hasChangeSetting;
	private TextView tvDataLimit;
	private View vDataLimit;
	private User.Setting setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setIcon(R.drawable.ic_settings_white_36dp);
			actionBar.setTitle(R.string.text_label_setting);
		}

		adView = findViewById(R.id.activity_setting_adView);
		cbRememberWifi = findViewById(R.id.activity_setting_cbRememberWifi);
		cbHiddenWifi = findViewById(R.id.activity_setting_cbHiddenWifi);
		cbDataLimit = findViewById(R.id.activity_setting_cbDataLimit);
		vDataLimit = findViewById(R.id.activity_setting_vDataLimit);
		tvDataLimit = findViewById(R.id.activity_setting_tvDataLimit);
		findViewById(R.id.activity_setting_btChangeDataLimit).setOnClickListener(this);

		this.setting = User.getInstance().getSetting();
		cbRememberWifi.setChecked(setting.isRememberWifi());
		cbHiddenWifi.setChecked(setting.isHiddenWifi());
		// setChecked runs before the listeners are attached, so restoring saved values shows no
		// toast and opens no dialog.
		cbDataLimit.setChecked(setting.isRememberDataLimit());

		cbHiddenWifi.setOnCheckedChangeListener(this);
		hasChangeSetting = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdsManager adsManager = AdsManager.getInstance(this);
		adsManager.loadBannerAd(adView);
		adsManager.requestNewInterstitial(this);
		checkDataLimitChoice();
	}

	private void checkDataLimitChoice() {
		// Checked only if the box was saved checked and a limit is stored.
		boolean checked = this.setting.isRememberDataLimit() && this.setting.hasDataLimit();
		// The listener is detached around setChecked, so restoring the state on every onStart
		// neither opens the limit dialog nor hides the info row.
		cbDataLimit.setOnCheckedChangeListener(null);
		cbDataLimit.setChecked(checked);
		cbDataLimit.setOnCheckedChangeListener(this);

		if (checked) {
			showInfoDataLimit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adView = null;
		cbDataLimit = null;
		cbHiddenWifi = null;
		cbRememberWifi = null;
		setting = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 1000 is the item id matched in onOptionsItemSelected.
		MenuItem menuSaveSetting = menu.add(Menu.NONE, 1000, Menu.NONE, R.string.text_label_done);
		MenuItemCompat.setShowAsAction(menuSaveSetting, MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == 1000) {
			saveSetting();
			if (hasChangeSetting) {
				WifiHotspotHelper wifiHotspotHelper = WifiHotspotHelper.getInstance();
				// The toast appears only while the hotspot is enabling or enabled. Otherwise
				// saving finishes silently.
				int state = wifiHotspotHelper.getState();
				if (state == WifiHotspotHelper.WIFI_AP_STATE_ENABLING
						|| state == WifiHotspotHelper.WIFI_AP_STATE_ENABLED) {
					Toast.makeText(this, R.string.text_msg_changed_setting, Toast.LENGTH_LONG).show();
				}
			}
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	private void saveSetting() {
		boolean isRememberWifi = cbRememberWifi.isChecked();
		boolean isHiddenSSID = cbHiddenWifi.isChecked();
		boolean hasDataLimit = cbDataLimit.isChecked();

		setting.setRememberWifi(isRememberWifi);
		setting.setHiddenWifi(isHiddenSSID);
		setting.setRememberDataLimit(hasDataLimit);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.activity_setting_cbHiddenWifi:
				hasChangeSetting = true;
				if (isChecked) {
					Toast.makeText(this, R.string.text_msg_hidden_wifi, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.activity_setting_cbDataLimit:
				checkDataLimit(isChecked);
				break;
		}
	}

	/**
	 * Checking with a stored limit just shows it, and checking without one asks for a limit first.
	 * Unchecking hides the row but leaves the stored limit on the setting.
	 */
	private void checkDataLimit(boolean isChecked) {
		if (isChecked) {
			if (setting.hasDataLimit()) {
				showInfoDataLimit();
			} else {
				showLimitDataDialog();
			}
		} else {
			vDataLimit.setVisibility(View.GONE);
		}
	}

	private void showInfoDataLimit() {
		showInfoDataLimit(setting.getByteDataLimit());
	}

	private void showInfoDataLimit(long dataLimit) {
		vDataLimit.setVisibility(View.VISIBLE);
		// formatShortFileSize turns the byte count into a short localized size, such as 2 GB for
		// 2000000000 bytes on platforms that use 1000-based units.
		String formattedFilesize = Formatter.formatShortFileSize(this, dataLimit);
		tvDataLimit.setText(getString(R.string.text_label_limit_data) + " " + formattedFilesize);
	}

	private void showLimitDataDialog() {
		// Skipped while finishing, since the screen is going away.
		if (!isFinishing()) {
			LimitDataDialog limitDataDialog = new LimitDataDialog();
			limitDataDialog.setOnLimitDataSelectedListener(this);
			limitDataDialog.show(getSupportFragmentManager(), LimitDataDialog.class.getCanonicalName());
		}
	}

	@Override
	public void onLimitDataSelected(long byteLimitData) {
		// A negative value is treated as no choice. The box is unchecked only when no limit is
		// stored, so an existing limit survives a cancelled change.
		if (byteLimitData < 0) {
			if (!setting.hasDataLimit()) {
				// With the listener attached, unchecking also runs checkDataLimit(false), which
				// hides the limit row.
				cbDataLimit.setChecked(false);
			}
		} else {
			// Detaching the listener keeps setChecked(true) from re-entering checkDataLimit. When
			// the box was unchecked and no limit is stored yet, that call would reopen the dialog.
			cbDataLimit.setOnCheckedChangeListener(null);
			cbDataLimit.setChecked(true);
			cbDataLimit.setOnCheckedChangeListener(this);
			setting.setDataLimit(byteLimitData);
			hasChangeSetting = true;
			showInfoDataLimit(byteLimitData);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_setting_btChangeDataLimit:
				showLimitDataDialog();
				break;
		}
	}

}
