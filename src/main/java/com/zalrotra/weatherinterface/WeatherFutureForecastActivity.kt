/*
 * Shows one forecast day in a FragmentFutureForecastDay placed in R.id.holder. The fragment gets
 * the location index and the day taken from the intent, both defaulting to 0. The title is the
 * location's name, and the home arrow closes the screen. The fragment's event callbacks do nothing
 * here.
 */
package com.zalrotra.weatherinterface

import android.os.Bundle
import android.view.MenuItem
import com.zalrotra.ActivityBase
import com.zalrotra.common.location.Locations
import com.zalrotra.common.weather.forecast.BaseForecastFragment
import com.zalrotra.common.weather.forecast.FragmentFutureForecastDay
import com.zalrotra.senseflipclockweather.R
import dagger.hilt.android.AndroidEntryPoint

/** One forecast day in detail: extras `location_index` and `forecast_day` (0 = today). */
@AndroidEntryPoint(ActivityBase::class)
class WeatherFutureForecastActivity : Hilt_WeatherFutureForecastActivity(),
    BaseForecastFragment.IFragmentEvents {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_future_forecast)
        setSupportActionBar(toolbar)
        setDisplayHomeAsUp(true)

        val locationIndex = intent.getIntExtra("location_index", 0)
        // runCatching keeps the default title when the index is outside the saved locations or the
        // lookup fails.
        runCatching { title = Locations.getInstance(applicationContext)[locationIndex].locationName }

        // Only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            val fragment = FragmentFutureForecastDay()
            fragment.arguments = Bundle().apply {
                putInt("location_index", locationIndex)
                putInt("forecast_day", intent.getIntExtra("forecast_day", 0))
            }
            supportFragmentManager.beginTransaction().add(R.id.holder, fragment, "fragment").commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * This screen has no pager or location list, so these fragment events need no handling.
     */
    override fun onPageChanged(pagerIndex: Int) {}

    override fun onLocationSelected(pagerIndex: Int) {}

    override fun onTitleChanged(title: String) {}
}
