/*
 * Shows a PDF of data packages for the current mobile network operator. onCreate reads the
 * operator name and maps it to a bundled asset path. It then shows a non-cancelable progress
 * dialog and copies the asset into the cache directory on a background thread. The copy reports
 * back through success or failure, which dismiss the dialog and then open the PDF in the pager or
 * show an error toast. An operator with no matching asset goes straight to failure.
 */
package com.vn.fenroren.wifihotspot.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.vn.fenroren.wifihotspot.R;
import com.vn.fenroren.wifihotspot.managers.AdsManager;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.BasePDFPagerAdapter;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.asset.CopyAsset;
import es.voghdev.pdfviewpager.library.asset.CopyAssetThreadImpl;

import java.io.File;
import java.io.FileNotFoundException;

public class PackagesDataActivity extends AppCompatActivity implements CopyAsset.Listener {
	private AdView adView;
	private ProgressDialog progressDialog;
	private PDFViewPager pdfViewPager;
	private BasePDFPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_packages_data);

		adView = findViewById(R.id.activity_packages_data_adView);
		pdfViewPager = findViewById(R.id.activity_packages_data_pdfViewPager);

		ActionBar actionBar = getSupportActionBar();
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The same name feeds both the title and the asset lookup in getPathFileContent.
		final String operatorName = telephonyManager.getNetworkOperatorName();
		if (actionBar != null) {
			actionBar.setTitle(getString(R.string.text_label_package_data) + " " + operatorName);
			actionBar.setDefaultDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_backspace_white_24dp);
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.text_label_loading));
		progressDialog.show();
		String pathFileContent = getPathFileContent(operatorName);
		// No asset for this operator: reported as a failed load.
		if (pathFileContent == null) {
			failure(new FileNotFoundException(operatorName));
			return;
		}
		// The copy target is the asset path resolved under the cache directory, e.g.
		// cacheDir/pdfs/packs_data_viettel.pdf.
		File file = new File(getCacheDir(), pathFileContent);
		// The Handler is created in onCreate, so it is bound to the main thread's looper.
		CopyAsset copyAsset = new CopyAssetThreadImpl(this, new Handler(), this);
		copyAsset.copy(pathFileContent, file.getAbsolutePath());
	}

	private String getPathFileContent(String operatorName){
		// Matching ignores case, so "Viettel" and "VIETTEL" both give the Viettel asset. Any other
		// operator name returns null.
		operatorName = operatorName.toLowerCase();
		switch (operatorName){
			case "viettel":
				return "pdfs/packs_data_viettel.pdf";

			case "vinaphone":
				return "pdfs/packs_data_vinaphone.pdf";

			case "mobifone":
				return "pdfs/packs_data_mobifone.pdf";
		}

		return null;
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdsManager adsManager = AdsManager.getInstance(this);
		adsManager.loadBannerAd(adView);
		adsManager.requestNewInterstitial(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a shown dialog from outliving the activity window.
		progressDialog.dismiss();
		progressDialog = null;
		adView = null;
		// adapter exists only after a successful copy, hence the null check.
		if (adapter != null) {
			adapter.close();
			adapter = null;
		}
		pdfViewPager = null;
	}

	@Override
	public void success(String assetPath, String destinationDir) {
		// UI updates are skipped when the copy finishes after the activity has started finishing or
		// has been destroyed, for example by a rotation, which clears the dialog.
		if (!isFinishing() && progressDialog != null) {
			progressDialog.dismiss();
			// The adapter is kept in a field so onDestroy can close it.
			adapter = new PDFPagerAdapter(this, assetPath);
			pdfViewPager.setAdapter(adapter);
		}
	}

	@Override
	public void failure(Exception e) {
		if (!isFinishing() && progressDialog != null) {
			progressDialog.dismiss();
			Toast.makeText(this, R.string.text_msg_load_data_error, Toast.LENGTH_SHORT).show();
		}
	}
}
