package com.zalrotra.share.weather

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Shares the weather of a location as an image (extras location_index, location_is_night, arg_source); its card (ShareWeatherFragment) joins with step 11. */
class ShareWeatherActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
