package com.zalrotra.weather.forecast.current

import android.content.res.Resources
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.zalrotra.common.location.MyManualLocation
import com.zalrotra.common.weather.forecast.BaseForecastFragment
import com.zalrotra.common.weather.forecast.WeatherBackgroundTheme
import com.zalrotra.weather.data.WeatherCurrentConditionV2
import com.zalrotra.weather.data.WeatherDataV2

/**
 * What the cards of the current-forecast page draw from: the location and its weather, the screen,
 * the fonts and theme, and the page's click handling.
 */
class RenderData(
    val viewModel: CurrentForecastViewModel,
    var activity: AppCompatActivity,
    var fragment: FragmentCurrentForecast,
    val imageView: ImageView?,
    val typeface: Typeface,
    val boldTypeface: Typeface,
    val thinTypeface: Typeface,
    /** The weather server that the location's data came from. */
    val weatherServer: Int,
    val theme: WeatherBackgroundTheme,
    val currentCondition: WeatherCurrentConditionV2?,
    /** Whether the cards show the buttons to the other forecast pages (no bottom toolbar). */
    val showNavigation: Boolean,
    val isPremiumIconsTheme: Boolean,
    /** Whether the pressure is shown at city level rather than at sea level. */
    val cityLevelPressure: Boolean,
    val locationIndex: Int,
    isDay: Boolean,
    val location: MyManualLocation,
    val weatherData: WeatherDataV2?,
    val clickListener: View.OnClickListener,
    val screenHeight: Int,
    val fragmentEvents: BaseForecastFragment.IFragmentEvents?
) {
    val isNight: Boolean = !isDay

    val locationName: String get() = location.locationName

    val resources: Resources get() = activity.resources
}
