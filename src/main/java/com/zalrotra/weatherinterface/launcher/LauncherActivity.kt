package com.zalrotra.weatherinterface.launcher

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import app.callbacks.CallbackAdapter
import com.zalrotra.setup.initialsetup.InitialSetupActivity
import com.zalrotra.utilities.Prefs
import com.zalrotra.weatherinterface.LauncherViewModel
import com.zalrotra.weatherinterface.LocationSetupActivity
import com.zalrotra.weatherinterface.WeatherForecastActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The app's start: the first-run setup and the first-location screen until a location is set up,
 * then the forecast screen, which gets the extras the widgets and the notification send
 * (`location_index`, `forecast_type`, `launch_from_notification`, `show_premium_page`). It goes on
 * once the store has told the user's purchases, or could not within its time limit
 * ([LauncherViewModel]).
 */
@AndroidEntryPoint(AppCompatActivity::class)
class LauncherActivity : Hilt_LauncherActivity() {

    @Inject
    lateinit var prefs: Prefs

    val viewModel: LauncherViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.userPurchasesLiveData.observe(this) { continueLaunch(true) }
    }

    /** A fresh install first chooses its units in the first-run setup, and the start goes on when that closes. */
    private val initialSetupLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), CallbackAdapter<ActivityResult>(this, 7))

    fun continueLaunch(showInitialSetup: Boolean) {
        if (isFinishing) return
        if (showInitialSetup && !prefs.getBoolean("locationInitialized", false)) {
            initialSetupLauncher.launch(Intent(this, InitialSetupActivity::class.java))
            return
        }
        val next = if (prefs.getBoolean("locationInitialized", false)) {
            Intent(this, WeatherForecastActivity::class.java).apply { intent.extras?.let { putExtras(it) } }
        } else {
            Intent(this, LocationSetupActivity::class.java).putExtra("launch_weather_forecast", "1")
        }
        startActivity(next)
        finish()
    }
}
