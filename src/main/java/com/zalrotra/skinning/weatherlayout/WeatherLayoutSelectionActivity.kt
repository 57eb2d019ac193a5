package com.zalrotra.skinning.weatherlayout

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.weatherinterface.layout.WeatherLayoutFragment
import dagger.hilt.android.AndroidEntryPoint

/**
 * Orders and hides the cards of the current forecast page (the list of [WeatherLayoutFragment],
 * saved when the screen is left); the opening intent, with its `result_code`, goes back as result.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class WeatherLayoutSelectionActivity : Hilt_WeatherLayoutSelectionActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.weather_layout_title)
        setResult(RESULT_OK, intent)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, WeatherLayoutFragment())
                .commit()
        }
    }
}
