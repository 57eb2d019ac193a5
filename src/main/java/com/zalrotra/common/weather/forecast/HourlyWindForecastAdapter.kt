/*
 * The wind list for one location. The constructor does all lookups once. It slices the first day's
 * hourly rows from the current hour, decides from the location's server whether gusts exist, and
 * reads the theme's text colour. Each bind then only formats one hour's time, speed, direction
 * icon and optional gusts, reusing those three values.
 */
package com.zalrotra.common.weather.forecast

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.zalrotra.AppConfig
import com.zalrotra.common.location.Locations
import com.zalrotra.config.RcHelper
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.utilities.AppSettings
import com.zalrotra.utilities.ApplicationUtilities
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherThemeUtilities
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weather.base.FormatUtilities
import com.zalrotra.weather.data.WeatherDataV2
import com.zalrotra.weather.data.WeatherHourlyCondition
import net.elrilin.ads.share.IAdNativeAdLoader

/** The hourly wind list: from the current hour of the first day, time, direction arrow, speed and gusts. */
class HourlyWindForecastAdapter(
    private val activity: FragmentActivity,
    appConfig: AppConfig,
    private val appSettings: AppSettings,
    private val prefs: Prefs,
    nativeAdLoader: IAdNativeAdLoader,
    weatherData: WeatherDataV2,
    currentLocationIndex: Int,
    rcHelper: RcHelper,
) : RecyclerView.Adapter<HourlyWindForecastAdapter.WindViewHolder>() {

    private val hourlyConditions: List<WeatherHourlyCondition?>
    private val showWindGusts: Boolean
    private val textColor: Int

    init {
        val hours = weatherData.getDetailedCondition(0).hourlyConditions
        val firstHour = WeatherUtilities.getCurrentHourIndex(activity, prefs, weatherData, currentLocationIndex)
        // The rows run from firstHour to the end. With 24 hours and firstHour 15, the list shows 9
        // rows. firstHour must lie within 0..size or subList throws.
        hourlyConditions = hours.subList(firstHour, hours.size)
        // Decided once for the whole list from the location's weather server, not per hour.
        showWindGusts = WeatherUtilities.hasWindGust(
            WeatherUtilities.getWeatherServer(Locations.getInstance(activity)[currentLocationIndex], rcHelper, prefs)
        )
        textColor = WeatherThemeUtilities.loadTheme(activity, appConfig, prefs).textColor
    }

    override fun getItemCount(): Int = hourlyConditions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WindViewHolder =
        WindViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_hourly_wind, parent, false))

    override fun onBindViewHolder(holder: WindViewHolder, position: Int) {
        val c = hourlyConditions[position] ?: return
        holder.timeText.text = FormatUtilities.formatHour(c.localTime, ApplicationUtilities.is24HourTime(prefs))
        // Speed and short direction travel as one string, for example "15.0 kmph NNE", which
        // formatWindSpeed renders in the user's chosen unit.
        holder.windText.text = WeatherUtilities.formatWindSpeed(
            activity, "${c.windSpeedKmph} kmph ${c.windShort}", appSettings.windSpeedUnit, true, true
        )
        holder.windIcon.setImageResource(WeatherUtilities.getWindDirectionIcon(c.windDir))
        // Set both ways on every bind because holders are recycled between positions.
        holder.windGustsText.visibility = if (showWindGusts) View.VISIBLE else View.GONE
        if (showWindGusts) {
            holder.windGustsText.text = activity.getString(R.string.wind_gust) + ": " + WeatherUtilities.formatWindSpeed(
                activity, "${c.windGustKmph} kmph", appSettings.windSpeedUnit, true, false
            )
        }
        // Reapplied on each bind from the colour read once in init.
        holder.timeText.setTextColor(textColor)
        holder.windText.setTextColor(textColor)
        holder.windGustsText.setTextColor(textColor)
    }

    class WindViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val timeText: TextView = v.findViewById(R.id.time)
        val windIcon: ImageView = v.findViewById(R.id.imgWind)
        val windText: TextView = v.findViewById(R.id.wind)
        val windGustsText: TextView = v.findViewById(R.id.windGusts)
    }
}
