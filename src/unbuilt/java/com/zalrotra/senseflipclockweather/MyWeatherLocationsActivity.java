/*
 * Lists every weather location except the first and lets the user add one through
 * SelectLocationActivity. When that screen returns RESULT_OK, the list is rebuilt and a flag is
 * set. onPause reads the flag to send a reload-settings broadcast.
 */
package com.zalrotra.senseflipclockweather;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.zalrotra.senseflipclockweather.weather.WeatherDataService;
import com.zalrotra.senseflipclockweather.weather.WeatherLocation;

import java.util.ArrayList;

public class MyWeatherLocationsActivity extends ListActivity implements View.OnClickListener {
	
	/**
	 * Static: reset in onCreate, set by a successful result, and read in onPause.
	 */
	private static boolean settingsChanged = false;
	/**
	 * Rebuilt from scratch on each load as a list of new WeatherLocation copies.
	 */
	private static ArrayList locations = null;
	
	private void loadLocations() {
		try {
			locations = new ArrayList();	

			// Starts at index 1, so entry 0 is never listed.
			for (int i = 1; i < WeatherDataService.locations.size(); i++) {
				String locationId = WeatherDataService.locations.get(i).id;
				String locationName = WeatherDataService.locations.get(i).name;
				String locationTimezone = WeatherDataService.locations.get(i).name;
				Double locationLatitude = WeatherDataService.locations.get(i).latitude;	
				Double locationLongitude = WeatherDataService.locations.get(i).longitude;
				String locationDstOffset = WeatherDataService.locations.get(i).dstOffset;
				locations.add(new WeatherLocation(locationId, locationName, locationTimezone, 
						locationLatitude, locationLongitude, locationDstOffset));
				// With no entries past index 0 the loop body never runs, and no adapter is set.
				setListAdapter(new LocationListAdapter(this, locations));
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK return reloads the list and flags a change.
		if (resultCode == RESULT_OK) {
			loadLocations();
			settingsChanged = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAddLocation:
			Intent i = new Intent(getBaseContext(),
					SelectLocationActivity.class);
			i.putExtra("p_add_to_ml", "1");
			// The result comes back through onActivityResult; the request code 0 is not checked
			// there.
			startActivityForResult(i, 0);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset on each creation, so only additions made in this instance trigger the broadcast.
		settingsChanged = false;
		setContentView(R.layout.weather_locations);		

		loadLocations();

		Button btnAddLocation = (Button) findViewById(R.id.btnAddLocation);
		btnAddLocation.setOnClickListener(this);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onPause() {
		// The flag is not cleared after sending, so each later pause sends the broadcast again.
		if (settingsChanged) {
			try {
				Intent i = new Intent();
				i.setAction("com.zalrotra.senseflipclockweather.RELOAD_SETTINGS");
				sendBroadcast(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onPause();
	}
}
