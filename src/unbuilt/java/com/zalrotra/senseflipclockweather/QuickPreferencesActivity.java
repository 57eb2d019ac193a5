/*
 * Settings screen for clock and weather display. It binds a preference XML to a named
 * shared-preferences file, shows the chosen weather units as summaries, and ties the AM/PM
 * checkbox to the 24-hour one. onCreate wires the listeners and records the starting location
 * choice. onResume and onPause register and unregister the shared-preference listener, and onPause
 * also passes a changed location choice to the location helper. Leaving with back refreshes the
 * widget and, when the launching intent asked for it, opens the weather forecast.
 */
package com.zalrotra.senseflipclockweather;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

import com.zalrotra.preferences.AppPreferences;
import com.zalrotra.weatherinterface.WeatherForecastActivity;

public class QuickPreferencesActivity extends PreferenceActivity 
implements SharedPreferences.OnSharedPreferenceChangeListener, 
Preference.OnPreferenceChangeListener,
Preference.OnPreferenceClickListener {

	/**
	 * Static, so the flag outlives this instance and is overwritten by each onCreate;
	 * onBackPressed reads it.
	 */
	private static boolean launchWeatherForecast = false;
	
	private ListPreference windSpeedUnitPreference;
	private ListPreference temperatureUnitPreference;
	private ListPreference pressureUnitPreference;
	private ListPreference visibilityUnitPreference;
	
	private CheckBoxPreference useMyLocationPreference;
	private CheckBoxPreference display24HourTimePreference;
	private CheckBoxPreference displayAmPmPreference;
	private CheckBoxPreference displayDateInfoPreference;

	/**
	 * Location checkbox state at creation, or at the last pause that applied a change; onPause
	 * compares against it so setUseMyLocation runs only on a real change.
	 */
	private boolean useMyLocationInitial = false;
	
	/**
	 * AM/PM only matters on a 12-hour clock, so it is disabled while 24-hour time is checked.
	 * Exceptions, such as from a preference that was not found, are caught.
	 */
	private void updateAmPmEnabled() {
		try {
			displayAmPmPreference.setEnabled(!display24HourTimePreference.isChecked());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Runs after the base class handling. A missing widget updater is skipped, and any failure
		// in the update is caught, so the forecast launch and finish still happen.
		try {
			// update widget
			if (AppGlobals.widgetUpdater != null) {
				AppGlobals.widgetUpdater.updateWidget(false, false, "QuickPreferencesActivity.updateWidget");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Set in onCreate only when the launching intent carried "launch_weather_forecast" equal
		// to "1".
		if (launchWeatherForecast) {
			startActivity(new Intent(getBaseContext(), WeatherForecastActivity.class));
		}
		
		this.finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set activity result
		try { launchWeatherForecast = "1".equals(getIntent().getStringExtra("launch_weather_forecast")); } catch (Exception e) { e.printStackTrace(); }
		// The result carries back the same intent this activity was started with.
		try { setResult(RESULT_OK, getIntent()); } catch (Exception e) { e.printStackTrace(); }
		
		// Everything from here shares one try block, so an exception at any step leaves every
		// later preference without its listener or summary.
		try {
			if (AppGlobals.appPreferences == null) {
				AppGlobals.appPreferences = new AppPreferences(this, "com.zalrotra.senseflipclockweather");
			}
			
			// The same name is passed to AppPreferences above, so both use one preferences file
			// name.
			getPreferenceManager().setSharedPreferencesName("com.zalrotra.senseflipclockweather");
			
			addPreferencesFromResource(R.xml.quick_preferences);

	        displayAmPmPreference = (CheckBoxPreference) findPreference("displayAmPm");
	        display24HourTimePreference = (CheckBoxPreference) findPreference("display24HourTime");
	        display24HourTimePreference.setOnPreferenceClickListener(this);

	        displayDateInfoPreference = (CheckBoxPreference) findPreference("displayDateInfo");
			displayDateInfoPreference.setOnPreferenceClickListener(this);
	        
			windSpeedUnitPreference = (ListPreference) findPreference("windSpeedUnit");
			if (windSpeedUnitPreference != null) {
				windSpeedUnitPreference.setOnPreferenceChangeListener(this);				
			}

			temperatureUnitPreference = (ListPreference) findPreference("temperatureUnit");
			if (temperatureUnitPreference != null) {
				temperatureUnitPreference.setOnPreferenceChangeListener(this);				
			}

			pressureUnitPreference = (ListPreference) findPreference("pressureUnit");
			if (pressureUnitPreference != null) {
				pressureUnitPreference.setOnPreferenceChangeListener(this);				
			}
			
			visibilityUnitPreference = (ListPreference) findPreference("visibilityUnit");
			if (visibilityUnitPreference != null) {
				visibilityUnitPreference.setOnPreferenceChangeListener(this);				
			}
			
			// Each summary shows the stored unit by name; unset keys fall back to mph, f, mb and
			// mi.
			if (windSpeedUnitPreference != null) {
				windSpeedUnitPreference.setSummary(
						com.zalrotra.weather.units.UnitNames.getWindSpeedUnitName(
								AppGlobals.appPreferences.getString("windSpeedUnit", "mph")));
			}
			
			if (temperatureUnitPreference != null) {
				temperatureUnitPreference.setSummary(
					com.zalrotra.weather.units.UnitNames.getTemperatureUnitName(
							AppGlobals.appPreferences.getString("temperatureUnit", "f")));
			}
			
			if (pressureUnitPreference != null) {
				pressureUnitPreference.setSummary(
						com.zalrotra.weather.units.UnitNames.getPressureUnitName(
								AppGlobals.appPreferences.getString("pressureUnit", "mb")));
			}
			
			if (visibilityUnitPreference != null) {
				visibilityUnitPreference.setSummary(
						com.zalrotra.weather.units.UnitNames.getVisibilityUnitName(
								AppGlobals.appPreferences.getString("visibilityUnit", "mi")));
			}
						
			useMyLocationPreference = (CheckBoxPreference) findPreference("useMyLocation");
			useMyLocationPreference.setOnPreferenceClickListener(this);
			// Baseline for the change check in onPause.
			useMyLocationInitial = useMyLocationPreference.isChecked();

	        updateAmPmEnabled();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// platforms before Eclair do not call onBackPressed themselves
		if (keyCode == KeyEvent.KEYCODE_BACK && Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, msg);
	}

	@Override
	protected void onPause() {
		try {
			// Paired with the registration in onResume, so the listener is attached only while the
			// screen is in the foreground.
			getPreferenceScreen().getSharedPreferences()
					.unregisterOnSharedPreferenceChangeListener(this);	
			// Applies the location choice once per change and moves the baseline, so a later pause
			// with no new toggle does nothing.
			if (useMyLocationInitial != useMyLocationPreference.isChecked()) {
				AppGlobals.locationHelper.setUseMyLocation(useMyLocationPreference.isChecked(),"QuickPreferencesActivity");
				useMyLocationInitial = useMyLocationPreference.isChecked();
			}
		} catch (Exception e) {
			e.printStackTrace();			
		}

		super.onPause();			
	}
	
	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {
		// Returning true lets the new value be stored. The summary is built from newValue because
		// the stored value has not changed yet at this point. Any key other than the four units
		// returns false, which rejects the change.
		boolean retValue = true;
		if (pref.getKey().equals("windSpeedUnit")) {
			windSpeedUnitPreference.setSummary(
					com.zalrotra.weather.units.UnitNames.getWindSpeedUnitName((String) newValue));
		} else if (pref.getKey().equals("temperatureUnit")) {
			temperatureUnitPreference.setSummary(
					com.zalrotra.weather.units.UnitNames.getTemperatureUnitName((String) newValue));
		} else if (pref.getKey().equals("visibilityUnit")) {
			visibilityUnitPreference.setSummary(
					com.zalrotra.weather.units.UnitNames.getVisibilityUnitName((String) newValue));
		} else if (pref.getKey().equals("pressureUnit")) {
			pressureUnitPreference.setSummary(
					com.zalrotra.weather.units.UnitNames.getPressureUnitName((String) newValue));
		} else {
			retValue = false;
		}
		return retValue;
	}
	
	@Override
	public boolean onPreferenceClick(Preference pref) {
		try {
			if (pref.getKey().equals("useMyLocation")) {
			} else if (pref.getKey().equals("display24HourTime")) {
				updateAmPmEnabled();
			} else if (pref.getKey().equals("displayDateInfo")) {
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A CheckBoxPreference flips its state before this listener runs, so updateAmPmEnabled
		// sees the new 24-hour value; returning false marks the click as not consumed.
		return false;
	}
	
	@Override
	protected void onResume() {

		super.onResume();

		// Registered here and removed in onPause.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		try {
			if (key.equals("weatherServer")) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
