/*
 * Builds the activities page from the stored hourly conditions. For each distinct date, in the
 * order the hours list them, it adds a weekday heading, then one line for each activity card in
 * the app config. It shows all lines in the theme's text colour.
 */
package com.zalrotra.indices.list

import android.view.View
import com.zalrotra.common.weather.BaseWeatherUtilities
import com.zalrotra.common.weather.forecast.BaseForecastFragment
import com.zalrotra.indices.domain.activityRows
import com.zalrotra.indices.model.ActivityType
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.utilities.WeatherThemeUtilities
import com.zalrotra.weather.forecast.current.BaseCardUtils
import dagger.hilt.android.AndroidEntryPoint

/** The activities page of the detail screen: for each stored day, each activity with the day's first hour that suits it. */
@AndroidEntryPoint(BaseForecastFragment::class)
class FragmentIndices : Hilt_FragmentIndices() {

    override val viewStubLayoutResource: Int
        get() = R.layout.fragment_indices

    override fun onStubInflated(inflatedStub: View) {
        val hours = weatherData?.getDetailedCondition(0)?.hourlyConditions.orEmpty()
        // An after-hour of -1 lets every hour of the day count, midnight included. No stored hours
        // gives no rows.
        val rows = hours.map { it.localDate }.distinct().flatMap { date ->
            listOf(BaseWeatherUtilities.getWeekdayName(BaseWeatherUtilities.getDayOfWeek(date))) +
                activityRows(requireContext(), appConfig.getCards().filterIsInstance<ActivityType>(), hours, date, -1)
        }
        BaseCardUtils.showRows(inflatedStub, rows, WeatherThemeUtilities.loadTheme(requireContext(), appConfig, prefs).textColor)
    }
}
