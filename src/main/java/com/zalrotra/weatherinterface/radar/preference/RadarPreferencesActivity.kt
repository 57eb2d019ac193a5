/*
 * Hosts the radar preference screen and reports whether anything changed. A listener on
 * prefs.preferences marks changed and sets RESULT_OK on any key change. changed is kept in the
 * saved state, so the result survives a recreation. The listener is registered in onCreate and
 * removed in onDestroy. The fragment hides the radar layer choice when the launching intent asks
 * for that.
 */
package com.zalrotra.weatherinterface.radar.preference

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceFragmentCompat
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.utilities.Prefs
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The radar's settings (map style, opacity, speed, legend, tiles). Any change makes the result
 * RESULT_OK, so the radar rereads them; with extra `useWOMRadar` the radar layer choice is hidden.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class RadarPreferencesActivity : Hilt_RadarPreferencesActivity() {

    @Inject lateinit var prefs: Prefs

    private var changed = false

    /**
     * Kept in a field because SharedPreferences holds its listeners weakly; a listener held
     * nowhere else could be garbage-collected and stop firing.
     */
    private val listener = android.content.SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
        changed = true
        setResult(RESULT_OK)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the earlier result is restored, and a fresh start begins as
        // RESULT_CANCELED.
        changed = savedInstanceState?.getBoolean("changed") ?: false
        setResult(if (changed) RESULT_OK else RESULT_CANCELED)
        title = getString(R.string.radar_settings)
        prefs.preferences.registerOnSharedPreferenceChangeListener(listener)
        // Only on a fresh start: after a recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, RadarPreferencesFragment())
                .commit()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("changed", changed)
    }

    override fun onDestroy() {
        prefs.preferences.unregisterOnSharedPreferenceChangeListener(listener)
        super.onDestroy()
    }

    class RadarPreferencesFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            val activity = requireActivity() as RadarPreferencesActivity
            // Points the screen at the file named by prefs.fileName instead of the default
            // preferences file, so the edits are stored where Prefs keeps its values.
            preferenceManager.sharedPreferencesName = activity.prefs.fileName
            setPreferencesFromResource(R.xml.radar_preferences, rootKey)
            // The safe call skips this step if the XML has no key_radar_type entry.
            findPreference<androidx.preference.Preference>("key_radar_type")?.isVisible =
                !activity.intent.getBooleanExtra("useWOMRadar", false)
        }
    }
}
