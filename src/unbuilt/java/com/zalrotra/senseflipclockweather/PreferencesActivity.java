/*
 * A settings screen for the clock and weather widget. It inflates a preference hierarchy backed by
 * the preferences file named after the package, routes clicks on most entries to one key-based
 * handler, and enables or disables dependent entries to match the checkboxes that govern them.
 * onCreate takes snapshots of the weather server, forecast language, location mode and location
 * refresh limits. onPause compares them with the stored values to decide whether to rebuild the
 * shared Widget.weatherDataService, adjust its location parameters, or fetch fresh weather. State
 * is shared through static members of Widget and ClockService, and a receiver for the
 * DISABLE_CUSTOM_COLORS broadcast stays registered from onCreate until onDestroy.
 */
package com.zalrotra.senseflipclockweather;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Html;
import android.text.TextUtils;

import com.zalrotra.senseflipclockweather.skinning.externalthemes.ExternalThemeSelectionActivity;
import com.zalrotra.senseflipclockweather.skinning.fonts.FontSelectionActivity;
import com.zalrotra.senseflipclockweather.skinning.themes.WidgetThemeSelectionActivity;
import com.zalrotra.senseflipclockweather.skinning.weathericons.WeatherIconsThemeSelectionActivity;

@SuppressWarnings("deprecation")
public class PreferencesActivity extends PreferenceActivity 
	implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

	/**
	 * Static, so it is shared by every instance of this screen. The refresh-weather click shows it
	 * and onPause dismisses it.
	 */
	static ProgressDialog progressDialog = null;
	private CheckBoxPreference useDefaultTextColorsPref, updateOnlyOnWifiPref,
			updateIfRoamingPref, useMyLocationPref, display24HourTimePref,
			displayLocationTimePref, displayAmPmPref, useGpsLocationPref,
			displayBatteryLevelPref, useDefaultAlarmAppPref;
	private CheckBoxPreference displayDateInfoPref, useDefaultMinutesActionPref, 
		displayWeekNumberPref;
	private ListPreference widgetDateFormatPref;
	
	/**
	 * Snapshot of the use-my-location checkbox taken in onCreate. onPause compares it with the
	 * current state to detect a switch between automatic and fixed location.
	 */
	private boolean wasUsingMyLocation = false;
	/**
	 * Snapshot of the stored weather server, using the same "0" default as the reads in onCreate
	 * and onPause, so a missing key never counts as a change.
	 */
	private String weatherServer = "0";
	/**
	 * Forecast language as stored when the screen was created. onPause requests a weather fetch if
	 * it differs from the stored value.
	 */
	private String forecastLanguage = "";
	/**
	 * Value handed to the color picker constructor. It has the same bits as the -1 default read in
	 * showColorPicker.
	 */
	int pickerDefaultColor = 0xFFFFFFFF;		
	/**
	 * Location refresh limits as stored in onCreate, with defaults of 30 and 5. onPause rereads
	 * them with the same defaults and pushes them to the weather service only if either one
	 * changed.
	 */
	private int locationRefreshTime = 0;
	private int locationRefreshDistance = 0;
	
	private CustomColorsReceiver colorsReceiver = null;
	
	private Preference selectLocationPref, refreshWeatherNowPref,
		refreshLocationNowPref, dateColorPref, amPmColorPref,
		nextAlarmColorPref, locationColorPref, weatherConditionColorPref,
		temperatureColorPref, hiLoColorPref, myWeatherLocationsPref,
		hourClickActionPref, minutesClickActionPref, weekdayClickActionPref,
		monthClickActionPref;
	private Preference shareSettingPref, aboutSettingPref,
		helpSettingPref, releaseNotesSettingPref, appVersionSettingPref, 
		widgetThemeSelectionPref, weatherIconsThemePref;

	/**
	 * Passed to WeatherFetcher.fetch by the refresh-weather-now action. The 0-argument fetch in
	 * onPause passes null in that position instead.
	 */
	private com.zalrotra.senseflipclockweather.weather.WeatherUpdateListener refreshListener = new WeatherRefreshListener(this);	
	
	// accessor used by the custom colors receiver to disable the color preferences
	static void access$100(PreferencesActivity activity) {
		activity.setColorPrefsEnabled(false);
	}
	
	/**
	 * The color is read with a default of -1, which as an int is 0xFFFFFFFF, opaque white. So a
	 * color that was never set opens the picker on the same white as pickerDefaultColor. The Ok
	 * listener receives the preference key and the dialog, so it knows where the chosen color
	 * belongs.
	 */
	private void showColorPicker(String prefid) {
		try {
			int color = Widget.prefs.getInt(
					prefid, 
					-1);
			
			com.zalrotra.colorpicker.ColorPickerDialog colorPickerDialog =
					new com.zalrotra.colorpicker.ColorPickerDialog(PreferencesActivity.this, pickerDefaultColor);
			// init runs before the initial and current colors are set.
			colorPickerDialog.init();
			colorPickerDialog.setInitialColor(color);
			
			colorPickerDialog.setColor(color);
			colorPickerDialog.setButton("Ok", new ColorPickerOkListener(this, prefid, colorPickerDialog));
			colorPickerDialog.setButton2("Cancel", new ColorPickerCancelListener(this));
			colorPickerDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * The extras carry preference key names, not stored values. For example, the hour action
	 * passes "hourClickPackageName" and "hourClickClassName" as al_package and al_class.
	 */
	private void openApplicationSelection(String pkgName, String className) {
		try {
			Intent intent = new Intent(
					getBaseContext(), ApplicationSelectionActivity.class);
			intent.putExtra("al_package", pkgName);
			intent.putExtra("al_class", className);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Covers only the seven color entries kept in fields. The textColor and timeColor keys handled
	 * in onPreferenceClick are not affected here.
	 */
	private void setColorPrefsEnabled(boolean b) {
		dateColorPref.setEnabled(b);
		amPmColorPref.setEnabled(b);
		locationColorPref.setEnabled(b);
		nextAlarmColorPref.setEnabled(b);
		weatherConditionColorPref.setEnabled(b);
		temperatureColorPref.setEnabled(b);
		hiLoColorPref.setEnabled(b);
	}

	/**
	 * Called from both onPause and onDestroy. The widgets are redrawn whenever the screen leaves
	 * the foreground, whether or not any setting changed.
	 */
	private void refreshWidgets() {
		try {
			Widget.updater.updateWidgets(true, true);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * AM/PM display is only selectable when 24-hour time is off. Each helper below is wrapped in
	 * its own try, so a missing entry (findPreference returns null) is logged instead of breaking
	 * the caller.
	 */
	private void updateAmPmEnabled() {
		try {
			displayAmPmPref.setEnabled(!display24HourTimePref.isChecked());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The week number and the date format only matter when date info is displayed, so both follow
	 * that checkbox.
	 */
	private void updateDateInfoPrefs() {
		try {
			displayWeekNumberPref.setEnabled(
					displayDateInfoPref.isChecked());
			widgetDateFormatPref.setEnabled(
					displayDateInfoPref.isChecked());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updateTextColorPrefs() {
		try {
			setColorPrefsEnabled(!useDefaultTextColorsPref.isChecked());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A custom minutes action can be picked only when the default action is turned off. The hour
	 * action below follows the default-alarm-app checkbox in the same way.
	 */
	private void updateMinutesActionEnabled() {
		try {
			minutesClickActionPref.setEnabled(
					!useDefaultMinutesActionPref.isChecked());
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private void updateHourActionEnabled() {
		try {
			hourClickActionPref.setEnabled(
					!useDefaultAlarmAppPref.isChecked());
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Roaming updates can be chosen only when updates are not restricted to Wi-Fi.
	 */
	private void updateRoamingEnabled() {
		try {
			updateIfRoamingPref.setEnabled(!updateOnlyOnWifiPref.isChecked());
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}
	
	/**
	 * With automatic location, GPS can be toggled. With a fixed location, the location picker and
	 * the display of the location's time are available instead.
	 */
	private void updateLocationPrefs() {
		try {
			useGpsLocationPref.setEnabled(useMyLocationPref.isChecked());
			selectLocationPref.setEnabled(!useMyLocationPref.isChecked());
			displayLocationTimePref.setEnabled(!useMyLocationPref.isChecked());
			useMyLocationPref.isChecked();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Enables the forecast language entry according to WeatherServerUtils for the current server,
	 * then reapplies the location picker's enabled state from the use-my-location checkbox.
	 */
	private void updateForecastLanguagePref() {
		try {
			findPreference("weatherForecastLanguage")
				.setEnabled(com.zalrotra.senseflipclockweather.utilities.WeatherServerUtils.supportsForecastLanguage());
			selectLocationPref.setEnabled(!useMyLocationPref.isChecked());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }	
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Widget.prefs may not exist yet if this screen is opened before anything else has created
		// it, so it is built here against the same file name used for the preference manager
		// below.
		if (Widget.prefs == null) {
			Widget.prefs = new com.zalrotra.senseflipclockweather.utilities.AppPreferences(this, "com.zalrotra.senseflipclockweather");
		}
		
		// On the first launch the flag is cleared before the HTML viewer opens, so the viewer
		// appears only once. finish() does not return early, and the rest of onCreate still runs.
		boolean firstRun = Widget.prefs.getBoolean("first_run", true);
		if (firstRun) {
			// set first_run to false
			Widget.prefs.setBoolean("first_run", false);
			Intent intent = new Intent(
					getBaseContext(), ViewHtmlActivity.class);
			startActivity(intent);
			finish();
		}
		
		try {
			IntentFilter intentFilter = new IntentFilter(
					"com.zalrotra.senseflipclockweather.DISABLE_CUSTOM_COLORS");
			colorsReceiver = new CustomColorsReceiver(this);
			// Registered here and unregistered in onDestroy, so the receiver lives as long as the
			// activity does.
			registerReceiver(colorsReceiver, intentFilter);
			
			forecastLanguage = Widget.prefs.getString("weatherForecastLanguage", "");	
		
			// This must come before addPreferencesFromResource, so the inflated entries read and
			// write the same file that Widget.prefs uses.
			getPreferenceManager().setSharedPreferencesName("com.zalrotra.senseflipclockweather");
		    
			addPreferencesFromResource(R.xml.preferences);

			// Every findPreference result is dereferenced right away. If any key is missing from
			// the XML, the resulting exception skips all later setup in this block, including the
			// update calls that set enabled states.
			shareSettingPref = findPreference("settingsShare");
			shareSettingPref.setOnPreferenceClickListener(this);
			
			aboutSettingPref = findPreference("settingsAbout");
			aboutSettingPref.setOnPreferenceClickListener(this);

			releaseNotesSettingPref = findPreference("settingsReleaseNotes");
			releaseNotesSettingPref.setOnPreferenceClickListener(this);
			
			helpSettingPref = findPreference("settingsHelp");
			helpSettingPref.setOnPreferenceClickListener(this);

			appVersionSettingPref = findPreference("settingsAppVersion");
			appVersionSettingPref.setOnPreferenceClickListener(this);
			appVersionSettingPref.setSummary(
					"Current version is " + com.zalrotra.senseflipclockweather.utilities.MessageUtils.getAppVersion(this));

			widgetThemeSelectionPref = findPreference("widgetThemeSelection");
			widgetThemeSelectionPref.setOnPreferenceClickListener(this);
			
			weatherIconsThemePref = findPreference("weatherIconsTheme");
			weatherIconsThemePref.setOnPreferenceClickListener(this);
			
			useMyLocationPref = (CheckBoxPreference) findPreference("useMyLocation");
			useMyLocationPref.setOnPreferenceClickListener(this);

			displayLocationTimePref = (CheckBoxPreference) findPreference("displayLocationTime");
			displayLocationTimePref.setOnPreferenceClickListener(this);		

			selectLocationPref = findPreference("selectLocation");
			selectLocationPref.setOnPreferenceClickListener(this);
			
			display24HourTimePref = (CheckBoxPreference) findPreference("display24HourTime");
			display24HourTimePref.setOnPreferenceClickListener(this);

			displayAmPmPref = (CheckBoxPreference) findPreference("displayAmPm");
			displayBatteryLevelPref = (CheckBoxPreference) findPreference("displayBatteryLevel");		
			displayBatteryLevelPref.setOnPreferenceClickListener(this);

			useGpsLocationPref = (CheckBoxPreference) findPreference("useGpsLocation");

			displayDateInfoPref = (CheckBoxPreference) findPreference("displayDateInfo");		
			displayDateInfoPref.setOnPreferenceClickListener(this);

			displayWeekNumberPref = (CheckBoxPreference) findPreference("displayWeekNumber");

			widgetDateFormatPref = (ListPreference) findPreference("widget_date_format");			
			
			// Snapshots for the change detection in onPause. They are taken after inflation, so
			// they reflect the stored checkbox state.
			wasUsingMyLocation = useMyLocationPref.isChecked();
			weatherServer = Widget.prefs.getString("weatherServer", "0");

			useDefaultTextColorsPref = (CheckBoxPreference) findPreference("useDefaultTextColors");
			useDefaultTextColorsPref.setOnPreferenceClickListener(this);

			refreshWeatherNowPref = findPreference("refreshWeatherNow");
			refreshWeatherNowPref.setOnPreferenceClickListener(this);		
			refreshLocationNowPref = findPreference("refreshLocationNow");
			refreshLocationNowPref.setOnPreferenceClickListener(this);		
			dateColorPref = findPreference("dateColor");
			dateColorPref.setOnPreferenceClickListener(this);		
			amPmColorPref = findPreference("amPmColor");
			amPmColorPref.setOnPreferenceClickListener(this);		
			nextAlarmColorPref = findPreference("nextAlarmColor");
			nextAlarmColorPref.setOnPreferenceClickListener(this);		
			locationColorPref = findPreference("locationColor");
			locationColorPref.setOnPreferenceClickListener(this);		
			weatherConditionColorPref = findPreference("weatherConditionColor");
			weatherConditionColorPref.setOnPreferenceClickListener(this);		
			temperatureColorPref = findPreference("temperatureColor");
			temperatureColorPref.setOnPreferenceClickListener(this);		
			hiLoColorPref = findPreference("hiLoColor");
			hiLoColorPref.setOnPreferenceClickListener(this);		

			updateOnlyOnWifiPref = (CheckBoxPreference) findPreference("update_only_on_wifi_available");
			updateOnlyOnWifiPref.setOnPreferenceClickListener(this);
			
			updateIfRoamingPref = (CheckBoxPreference) findPreference("update_if_roaming");
			updateIfRoamingPref.setOnPreferenceClickListener(this);
			
			useDefaultAlarmAppPref = (CheckBoxPreference) findPreference("useDefaultAlarmApplication");
			useDefaultAlarmAppPref.setOnPreferenceClickListener(this);

			hourClickActionPref = findPreference("hourClickAction");
			hourClickActionPref.setOnPreferenceClickListener(this);
			
			useDefaultMinutesActionPref = (CheckBoxPreference) findPreference("useDefaultMinutesAction");
			useDefaultMinutesActionPref.setOnPreferenceClickListener(this);

			minutesClickActionPref = findPreference("minutesClickAction");
			minutesClickActionPref.setOnPreferenceClickListener(this);
			
			weekdayClickActionPref = findPreference("weekdayClickAction");
			weekdayClickActionPref.setOnPreferenceClickListener(this);

			monthClickActionPref = findPreference("monthClickAction");
			monthClickActionPref.setOnPreferenceClickListener(this);

			myWeatherLocationsPref = findPreference("myWeatherLocations");
			myWeatherLocationsPref.setOnPreferenceClickListener(this);
			
			// Brings each dependent entry's enabled state in line with its governing checkbox
			// before the user sees the screen. Later clicks keep them in sync through
			// onPreferenceClick.
			updateAmPmEnabled();
			updateRoamingEnabled();
			updateLocationPrefs();
			updateForecastLanguagePref();
			updateTextColorPrefs();	
			updateDateInfoPrefs();
			updateHourActionEnabled();
			updateMinutesActionEnabled();
			
			locationRefreshTime = 
    				Widget.prefs.getInt("locationMinRefreshTime", 30);
			locationRefreshDistance = 
    				Widget.prefs.getInt("locationMinRefreshDistance", 5);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(colorsReceiver);
		// update widgets
		refreshWidgets();
	}
	
	protected void onPause() {
		super.onPause();
		boolean notify = false;
		try {
			// Pairs with the registration in onResume, so preference changes are not heard while
			// the screen is in the background.
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	try {
			// Dismisses a refresh dialog still showing when the user leaves, so it is not left
			// attached to a paused activity.
			if (progressDialog != null) progressDialog.dismiss();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	try {
			if ( !TextUtils.equals(forecastLanguage, Widget.prefs.getString("weatherForecastLanguage", "")) ) {
				notify = true;
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	try {
    		// A new server or a switch of location mode replaces the shared WeatherDataService
    		// with a fresh one built from ClockService's context and controller, and forces a
    		// fetch. Only the location flag snapshot is updated. The server, language and
    		// refresh-limit snapshots keep their onCreate values.
    		if (!weatherServer.equals(Widget.prefs.getString("weatherServer", "0")) ||
    				(useMyLocationPref.isChecked() != wasUsingMyLocation)) {
    			wasUsingMyLocation = useMyLocationPref.isChecked();
    			Widget.weatherDataService = null;
				Widget.weatherDataService =
					new com.zalrotra.senseflipclockweather.service.WeatherDataService(ClockService.appContext, ClockService.clockController);    
				notify = true;
    		} else {
    			// For example, if the limits changed from 30 and 5 to 60 and 5, only the existing
    			// service receives the new values. No fetch is forced and the service is not
    			// rebuilt.
    			int newLocationRefreshTime = Widget.prefs.getInt("locationMinRefreshTime", 30);
    			int newLocationRefreshDistance = Widget.prefs.getInt("locationMinRefreshDistance", 5);
    			if ((locationRefreshTime != newLocationRefreshTime) ||
    					(locationRefreshDistance != newLocationRefreshDistance)) {
    				Widget.weatherDataService.setLocationUpdateParams(
    						newLocationRefreshTime, 
    						newLocationRefreshDistance);
    			}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		try {
			// A fetch is requested only when a change above set notify and NetworkUtils reports
			// that updating is allowed, for example under the Wi-Fi and roaming settings.
			if (notify) {
				if (com.zalrotra.senseflipclockweather.utilities.NetworkUtils.isUpdateAllowed(this)) {
					com.zalrotra.senseflipclockweather.weather.WeatherFetcher.fetch(this, true, false, null, 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// update widgets
		refreshWidgets();
	}
	
	/**
	 * The framework toggles a checkbox before calling this listener, so the isChecked reads in the
	 * update helpers see the new state. Returning false leaves the click to default handling, such
	 * as starting an intent declared on the preference.
	 */
	public boolean onPreferenceClick(Preference preference) {
		try {
			// The checks from here through the font selection are independent ifs. The
			// weather-icons check then starts a single else-if chain, in which at most one branch
			// runs.
			if ( preference.getKey().equals("settingsAbout")) {
				try {
					startActivity(new Intent(getBaseContext(), About.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if ( preference.getKey().equals("settingsShare")) {		
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);		
				shareIntent.setType("text/html");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT,
						getString(R.string.share_title));
				
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check out this widget!");
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(
						"Semse Flip Clock & World Weather Widget" + 
						"<br/><br/>http://market.android.com/details?id=com.zalrotra.senseflipclockweather"));
				startActivity(Intent.createChooser(shareIntent, "Share application:"));		
			}
			// There is no field for downloadSkins or timeFontSelection, and onCreate sets no click
			// listener on them, so these branches run only if the XML wires those entries to this
			// listener some other way.
			if ( preference.getKey().equals("downloadSkins")) {		
				try {
					Intent intent = new Intent(
							getBaseContext(), ExternalThemeSelectionActivity.class);
					startActivity(intent);
				} catch (Exception e) {
				e.printStackTrace();
				}
			}
			if ( preference.getKey().equals("widgetThemeSelection")) {		
				try {
					Intent intent = new Intent(
							getBaseContext(), WidgetThemeSelectionActivity.class);
					intent.putExtra("package_name", "com.zalrotra.senseflipclockweather");
					startActivity(intent);
				} catch (Exception e) {
				e.printStackTrace();
				}
			}
			if ( preference.getKey().equals("timeFontSelection")) {		
				try {
					Intent intent = new Intent(
							getBaseContext(), FontSelectionActivity.class);
					startActivity(intent);
				} catch (Exception e) {
				e.printStackTrace();
				}
			}

			if ( preference.getKey().equals("weatherIconsTheme")) {		
				try {
					Intent intent = new Intent(
							getBaseContext(), WeatherIconsThemeSelectionActivity.class);
					startActivity(intent);
				} catch (Exception e) {
				e.printStackTrace();
				}
			}
			
			else if ( preference.getKey().equals("settingsHelp")) {
				try {
					Intent intent = new Intent(
							getBaseContext(), ViewHtmlActivity.class);
					intent.putExtra("p_html_file", "file:///android_asset/help.html");
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if ( preference.getKey().equals("settingsReleaseNotes")) {
				try {
					Intent intent = new Intent(
							getBaseContext(), ViewHtmlActivity.class);
					intent.putExtra("p_html_file", "file:///android_asset/release_notes.html");
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if ( preference.getKey().equals("useMyLocation")) {
				updateLocationPrefs();
			}
			else if ( preference.getKey().equals("selectLocation")) {
				try {
					Intent myIntent = new Intent(
							getBaseContext(),
							SelectLocationActivity.class);
					// Request code 100. onActivityResult only forwards to the superclass, so the
					// result is not read here.
					PreferencesActivity.this.startActivityForResult(myIntent, 100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (preference.getKey().equals("display24HourTime")) {
				updateAmPmEnabled();
			}
			else if (preference.getKey().equals("displayBatteryLevel")) {
				// no action needed
			}
			else if (preference.getKey().equals("refreshWeatherNow")) {
				try {			
					// Without a connection a message is shown and no dialog appears. Otherwise the
					// static dialog stays up until something dismisses it, such as onPause, and
					// the fetch receives refreshListener and the stored notify-on-location-changes
					// flag.
					if ( !com.zalrotra.senseflipclockweather.utilities.NetworkUtils.isConnected(this) ) {
						com.zalrotra.senseflipclockweather.utilities.MessageUtils.showMessage(this, getResources()
								.getString(R.string.msg_unable_to_update_weather));
					} else {
						progressDialog = ProgressDialog.show(
								this,
								getResources().getString(R.string.msg_updating_weather), 
								getResources().getString(R.string.msg_please_wait));
						
						com.zalrotra.senseflipclockweather.weather.WeatherFetcher.fetch(
								this,
								true, 
								Widget.prefs.getBoolean("notifyOnLocationChanges", false),
								refreshListener,
								-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if ( preference.getKey().equals("refreshLocationNow")) {
				try {
					if ( !com.zalrotra.senseflipclockweather.utilities.NetworkUtils.isConnected(this) ) {
						com.zalrotra.senseflipclockweather.utilities.MessageUtils.showMessage(this, getResources()
								.getString(R.string.msg_unable_to_update_location));
					} else {
						// Refreshing the location means replacing the shared service with a new
						// instance, as onPause does after a server or location mode change. The
						// success message is shown as soon as the object is built.
						Widget.weatherDataService = null;
						Widget.weatherDataService = 
							new com.zalrotra.senseflipclockweather.service.WeatherDataService(ClockService.appContext, ClockService.clockController);
						com.zalrotra.senseflipclockweather.utilities.MessageUtils.showMessage(this, getResources()
								.getString(R.string.msg_location_updated));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// No progress dialog is shown on this path, so this only dismisses one left
					// over from a weather refresh.
					if (progressDialog != null) progressDialog.dismiss();
				}
			}
			else if (preference.getKey().equals("displayDateInfo")) {
				updateDateInfoPrefs();
			}
			else if ( preference.getKey().equals("useDefaultTextColors")) {
				updateTextColorPrefs();
			}
			else if ( preference.getKey().equals("textColor")) {
				// Each color key is passed straight through as the preference key under which the
				// picker's result belongs.
				showColorPicker("textColor");		
			}
			else if ( preference.getKey().equals("timeColor")) {
				showColorPicker("timeColor");
			}
			else if ( preference.getKey().equals("nextAlarmColor")) {
				showColorPicker("nextAlarmColor");
			}
			else if ( preference.getKey().equals("amPmColor")) {
				showColorPicker("amPmColor");
			}
			else if ( preference.getKey().equals("dateColor")) {
				showColorPicker("dateColor");
			}
			else if ( preference.getKey().equals("locationColor")) {
				showColorPicker("locationColor");
			}
			else if ( preference.getKey().equals("weatherConditionColor")) {
				showColorPicker("weatherConditionColor");
			}
			else if ( preference.getKey().equals("temperatureColor")) {
				showColorPicker("temperatureColor");
			}
			else if ( preference.getKey().equals("hiLoColor")) {
				showColorPicker("hiLoColor");
			}
			else if ( preference.getKey().equals("myWeatherLocations")) {
				try {
					Intent newIntent = new Intent(
							getBaseContext(), MyWeatherLocationsActivity.class);
					startActivity(newIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if ( preference.getKey().equals("hourClickAction")) {
				// Each click-action entry maps to its own pair of package and class key names for
				// the app picker.
				openApplicationSelection("hourClickPackageName", "hourClickClassName");
			}
			else if ( preference.getKey().equals("minutesClickAction")) {
				openApplicationSelection("minutesClickPackageName", "minutesClickClassName");
			}
			else if ( preference.getKey().equals("weekdayClickAction")) {
				openApplicationSelection("weekdayClickPackageName", "weekdayClickClassName");
			}
			else if ( preference.getKey().equals("monthClickAction")) {
				openApplicationSelection("monthClickPackageName", "monthClickClassName");
			}
			else if ( preference.getKey().equals("useDefaultAlarmApplication")) {
				updateHourActionEnabled();
			}
			else if ( preference.getKey().equals("useDefaultMinutesAction")) {
				updateMinutesActionEnabled();
			}
			else if ( preference.getKey().equals("update_only_on_wifi_available")) {
				updateRoamingEnabled();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Registered before super.onResume and removed in onPause, so the change listener is active
	 * only while the screen is in the foreground.
	 */
	protected void onResume() {
		try {
			getPreferenceScreen()
				.getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		try {
			// Only a weather server change needs an immediate UI update, because forecast language
			// support depends on the server. A null key would throw here and be caught below.
			if (key.equals("weatherServer")) {
				updateForecastLanguagePref();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
