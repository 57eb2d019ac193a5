/*
 * Entry activity: on the very first launch it opens an HTML view, afterwards it opens the
 * preferences, and it always finishes itself.
 */
package com.zalrotra.senseflipclockweather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalrotra.senseflipclockweather.utilities.AppPreferences;

public class Launcher extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Widget.prefs == null)
			Widget.prefs = new AppPreferences(this, "com.zalrotra.senseflipclockweather");

		if (Widget.prefs.getBoolean("first_run", true)) {
			// Cleared before starting the view, so every later launch goes straight to
			// preferences.
			Widget.prefs.setBoolean("first_run", false);
			startActivity(new Intent(getBaseContext(), ViewHtmlActivity.class));
		} else {
			startActivity(new Intent(getBaseContext(), PreferencesActivity.class));
		}
		// Finishing keeps this activity off the back stack.
		finish();
	}
}
