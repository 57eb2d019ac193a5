/*
 * Shows the quick settings, bound to the shared-preferences file
 * com.zalrotra.senseflipclockweather, which is the same name the code reads through Prefs. It
 * keeps two pairs of dependent settings in step: AM/PM is disabled while 24-hour time is on, and
 * manual location choice is disabled while device location is used. It also keeps each unit list's
 * summary showing the readable unit name. A change to the use-my-location choice is compared
 * against the value read at creation and pushed to SettingsSync once, when the fragment pauses.
 */
package com.zalrotra.senseflipclockweather.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.zalrotra.senseflipclockweather.R;
import com.zalrotra.senseflipclockweather.SettingsSync;
import com.zalrotra.utilities.Prefs;
import com.zalrotra.weather.units.UnitFormatter;
import com.zalrotra.weatherinterface.AddLocationActivity;

public class QuickPreferencesFragmentMain extends PreferencesFragmentBase implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    // settings
    private CheckBoxPreference amPmPreference;
    private CheckBoxPreference use24HourPreference;
    private CheckBoxPreference dateInfoPreference;
    private CheckBoxPreference useMyLocationPreference;
    private Preference selectLocationPreference;
    private ListPreference windSpeedPreference;
    private ListPreference temperaturePreference;
    private ListPreference pressurePreference;
    private ListPreference visibilityPreference;

    // some locals
    private boolean wasUsingMyLocation = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before addPreferencesFromResource, because the name set here decides which
        // file the inflated preferences load from and save to.
        getPreferenceManager().setSharedPreferencesName("com.zalrotra.senseflipclockweather");
        addPreferencesFromResource(R.xml.quick_preferences);

        setActionBarTitle(getResources().getString(R.string.settings_category));
        setupActionBar();

        // initialize preferences
        amPmPreference = (CheckBoxPreference) findPreference("displayAmPm");

        // These lookups and the three below are used without null checks, so the XML must define
        // these keys with these types; the unit lists further down may be absent and are checked.
        use24HourPreference = (CheckBoxPreference) findPreference("display24HourTime");
        use24HourPreference.setOnPreferenceClickListener(this);

        selectLocationPreference = findPreference("selectLocation");
        selectLocationPreference.setOnPreferenceClickListener(this);

        dateInfoPreference = (CheckBoxPreference) findPreference("displayDateInfo");
        dateInfoPreference.setOnPreferenceClickListener(this);

        useMyLocationPreference = (CheckBoxPreference) findPreference("useMyLocation");
        useMyLocationPreference.setOnPreferenceClickListener(this);

        // ui preference
        windSpeedPreference = (ListPreference) findPreference("windSpeedUnit");
        if (windSpeedPreference != null) {
            windSpeedPreference.setOnPreferenceChangeListener(this);
        }

        temperaturePreference = (ListPreference) findPreference("temperatureUnit");
        if (temperaturePreference != null) {
            temperaturePreference.setOnPreferenceChangeListener(this);
        }

        pressurePreference = (ListPreference) findPreference("pressureUnit");
        if (pressurePreference != null) {
            pressurePreference.setOnPreferenceChangeListener(this);
        }

        visibilityPreference = (ListPreference) findPreference("visibilityUnit");
        if (visibilityPreference != null) {
            visibilityPreference.setOnPreferenceChangeListener(this);
        }

        // read the "use my location" from the widget preferences
        wasUsingMyLocation = Prefs.get(
                getActivity(), "com.zalrotra.senseflipclockweather").getBoolean("useMyLocation", true);

        // Summaries are filled from the stored values, falling back to mph, f, mbar and mi when
        // nothing is saved.
        if (windSpeedPreference != null) {
            windSpeedPreference.setSummary(UnitFormatter.getWindSpeedUnitName(
                    getActivity(), Prefs.get(getActivity(), "com.zalrotra.senseflipclockweather").getString("windSpeedUnit", "mph")));
        }

        if (temperaturePreference != null) {
            temperaturePreference.setSummary(UnitFormatter.getTemperatureUnitName(
                    getActivity(), Prefs.get(getActivity(), "com.zalrotra.senseflipclockweather").getString("temperatureUnit", "f")));
        }

        if (pressurePreference != null) {
            pressurePreference.setSummary(UnitFormatter.getPressureUnitName(
                    getActivity(), Prefs.get(getActivity(), "com.zalrotra.senseflipclockweather").getString("pressureUnit", "mbar")));
        }

        if (visibilityPreference != null) {
            visibilityPreference.setSummary(UnitFormatter.getVisibilityUnitName(
                    getActivity(), Prefs.get(getActivity(), "com.zalrotra.senseflipclockweather").getString("visibilityUnit", "mi")));
        }

        // enable or disable the dependent preferences
        updateAmPmEnabled();
        // Runs after the checkboxes are loaded, so the enabled state matches the saved values when
        // the screen first shows.
        updateLocationEnabled();
    }

    @Override
    public void onPause() {
        // check whether "use my location" has changed
        try {
            // Compares with the snapshot taken in onCreate so SettingsSync hears only real
            // changes; for example, true at creation and unchecked now sends false once.
            if (wasUsingMyLocation != useMyLocationPreference.isChecked()) {
                SettingsSync.getInstance(
                        getActivity()).getLocationSettings().setUseMyLocation(
                                useMyLocationPreference.isChecked(), "QuickPreferencesActivity");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The sync runs before super.onPause; an exception is logged and the pause goes on.
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // The super result is ignored and false is returned for every click.
        super.onPreferenceTreeClick(preferenceScreen, preference);
        boolean result = false;

        return result;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean result = true;

        // This listener runs before the new value is saved, so the summary is built from newValue
        // rather than from the stored preference.
        if (preference.getKey().equals("windSpeedUnit")) {
            windSpeedPreference.setSummary(UnitFormatter.getWindSpeedUnitName(getActivity(), (String) newValue));
        } else if (preference.getKey().equals("temperatureUnit")) {
            temperaturePreference.setSummary(UnitFormatter.getTemperatureUnitName(getActivity(), (String) newValue));
        } else if (preference.getKey().equals("visibilityUnit")) {
            visibilityPreference.setSummary(UnitFormatter.getVisibilityUnitName(getActivity(), (String) newValue));
        } else if (preference.getKey().equals("pressureUnit")) {
            pressurePreference.setSummary(UnitFormatter.getPressureUnitName(getActivity(), (String) newValue));
        } else {
            // Returning false rejects a change, but only the four unit lists register this
            // listener, so this branch only covers any other key.
            result = false;
        }

        return result;

    }

    private void updateAmPmEnabled() {
        try {
            // AM/PM matters only for 12-hour time, so it is disabled while 24-hour display is
            // checked.
            amPmPreference.setEnabled(!use24HourPreference.isChecked());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateLocationEnabled() {
        try {
            // A manual location can be picked only while device location is off.
            selectLocationPreference.setEnabled(!useMyLocationPreference.isChecked());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            // For a checkbox this listener fires after the click has toggled it, so isChecked
            // already gives the new state.
            if (preference.getKey().equals("useMyLocation")) {
                updateLocationEnabled();
            } else if (preference.getKey().equals("selectLocation")) {
                try {
                    Intent intent = new Intent(getActivity(), AddLocationActivity.class);
                    // The launch uses request code 100, and the p_add_to_ml extra is passed as the
                    // string "0".
                    intent.putExtra("p_add_to_ml", "0");
                    startActivityForResult(intent, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (preference.getKey().equals("display24HourTime")) {
                updateAmPmEnabled();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returning false lets the default click handling continue.
        return false;
    }
}
