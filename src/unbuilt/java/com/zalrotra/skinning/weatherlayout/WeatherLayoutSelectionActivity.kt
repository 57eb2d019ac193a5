package com.zalrotra.skinning.weatherlayout

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Orders and hides the cards of the current forecast page (result code 21); its list (WeatherLayoutFragment) joins with step 12. */
class WeatherLayoutSelectionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
