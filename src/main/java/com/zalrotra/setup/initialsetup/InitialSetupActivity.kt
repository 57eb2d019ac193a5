/*
 * Hosts the initial setup screen: it inflates its layout, places an InitialSetupFragment into the
 * container on first creation, and sets RESULT_OK as its result each time it pauses.
 */
package com.zalrotra.setup.initialsetup

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zalrotra.weather.R
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AppCompatActivity::class)
class InitialSetupActivity :
    Hilt_InitialSetupActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.initial_setup_activity)

        // A non-null bundle means the fragment manager has already restored the fragment, and
        // replacing it would discard that instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(com.google.android.material.R.id.container, InitialSetupFragment())
                .commitNow()
        }
    }

    override fun onPause() {
        super.onPause()
        // Because this runs on every pause, the caller sees RESULT_OK however the screen is left.
        setResult(Activity.RESULT_OK)
    }
}
