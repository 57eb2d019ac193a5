package com.zalrotra.share.weather

import android.os.Bundle
import androidx.core.os.bundleOf
import com.zalrotra.ActivityBase
import com.zalrotra.weather.R
import dagger.hilt.android.AndroidEntryPoint

/** Shares the weather of a location as an image (extras location_index, location_is_night, arg_source) through its card, ShareWeatherFragment. */
@AndroidEntryPoint(ActivityBase::class)
class ShareWeatherActivity : Hilt_ShareWeatherActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val card = ShareWeatherFragment().apply {
                arguments = bundleOf("layoutId" to R.layout.share_weather_content, "arg_source" to intent.getStringExtra("arg_source"))
            }
            supportFragmentManager.beginTransaction().add(android.R.id.content, card).commit()
        }
    }
}
