/*
 * Requests a location update as soon as it opens and again on each refresh-button tap, showing a
 * progress dialog while a LocationUpdateTask runs. Without a network it only shows a message. It
 * closes right away unless both its ad layout and ad view exist and are visible, and it also
 * finishes whenever it is paused.
 */
package com.zalrotra.senseflipclockweather;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zalrotra.senseflipclockweather.utilities.MessageUtils;
import com.zalrotra.senseflipclockweather.utilities.NetworkUtils;
import com.google.ads.AdView;

public class LocationInfoActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Static, set in onCreate, and used for the network check.
	 */
	static Context context;
	ProgressDialog progressDialog = null;

	private void requestLocationUpdate() {

		if (NetworkUtils.isNetworkAvailable(context)) {
			try {
				// A new dialog replaces the field on each request.
				progressDialog = ProgressDialog.show(
						this,
						getResources().getString(
								R.string.msg_requesting_location_update),
						getResources().getString(R.string.msg_please_wait));

				LocationUpdateTask lt = new LocationUpdateTask(this);
				lt.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			String msg = getResources().getString(
					R.string.msg_unable_to_update_location);
			MessageUtils.showMessage(this, msg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRefresh: {
			requestLocationUpdate();
			break;
		}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.location_info);

		RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.adLayout);
		AdView adView = (AdView) findViewById(R.id.ad);
		// All three checks must pass before the button is wired; any failure shows the warning and
		// closes the activity.
		if (adLayout == null || adView == null) {
			MessageUtils.showAdWarning(this);
			finish();
			return;
		}

		if (adLayout.getVisibility() != View.VISIBLE) {
			MessageUtils.showAdWarning(this);
			finish();
			return;
		}

		if (adView.getVisibility() != View.VISIBLE) {
			MessageUtils.showAdWarning(this);
			finish();
			return;
		}

		Button btnUpdateLocation = (Button) findViewById(R.id.btnRefresh);
		if (btnUpdateLocation != null) {
			btnUpdateLocation.setOnClickListener(this);
		}

		// The first request starts without waiting for a tap.
		requestLocationUpdate();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause means leaving the screen ends the activity instead of keeping it in
		// the background.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}
