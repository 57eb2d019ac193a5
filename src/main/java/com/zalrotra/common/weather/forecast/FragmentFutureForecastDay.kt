/*
 * Shows one day of a multi-day forecast for one saved location inside a fragment. The fragment
 * reads a location index and a day offset from its arguments. Once a view exists, it fills that
 * view from the base class's weatherData: the day header, condition text and icon, sun times, day
 * length, humidity, wind, high and low temperatures, precipitation, dew point, pressure and the
 * last update time. There are two creation paths. With hasViewStub, super.onCreateView supplies
 * the view and onStubInflated binds it. Without it, onCreateView inflates the layout itself and
 * onViewCreated binds it. Both paths set rootView before they call updateViews.
 */
package com.zalrotra.common.weather.forecast

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.zalrotra.common.Utilities
import com.zalrotra.common.weather.BaseWeatherUtilities
import com.zalrotra.common.location.Locations
import com.zalrotra.config.RcHelper
import com.zalrotra.precipitation.PrecipitationUtils
import com.zalrotra.utilities.AppSettings
import com.zalrotra.utilities.ApplicationUtilities
import com.zalrotra.utilities.TimeFormat
import com.zalrotra.utilities.WeatherIconUtilities
import com.zalrotra.utilities.WeatherThemeUtilities
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weather.WeatherConditions
import com.zalrotra.weather.base.DateFormatUtilities
import com.zalrotra.weather.base.FontFactory
import com.zalrotra.weather.base.WeatherUnitUtilities
import dagger.hilt.android.AndroidEntryPoint
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/**
 * Hilt fills the two injected fields before the lifecycle callbacks below use them, and the
 * generated Hilt_ superclass extends BaseForecastFragment.
 */
@AndroidEntryPoint(BaseForecastFragment::class)
class FragmentFutureForecastDay : Hilt_FragmentFutureForecastDay() {

    /**
     * Used only to work out the period type for the location, together with prefs.
     */
    @Inject
    lateinit var rcHelper: RcHelper

    /**
     * Supplies the 24-hour time choice, the wind speed unit and the Celsius flag that shape every
     * formatted value.
     */
    @Inject
    lateinit var appSettings: AppSettings

    /**
     * Holds the view that the active creation path bound. It stays null until then, and while it
     * is null updateViews returns without touching anything.
     */
    private var rootView: View? = null

    /**
     * Selects which forecast condition of weatherData this page shows. It stays 0 until
     * loadArguments reads "forecast_day", and Bundle.getInt also gives 0 when that key is absent.
     */
    var forecastDay = 0

    /**
     * The same layout serves as the stub's layout and as the layout for direct inflation.
     */
    override val viewStubLayoutResource = R.layout.fragment_forecast_future_day_v2

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // With a stub, the base class's view is returned as is, and the arguments are read later
        // in onStubInflated.
        if (hasViewStub) {
            return super.onCreateView(inflater, container, savedInstanceState)
        }
        // The base setup still runs, but the view it returns is discarded in favour of the direct
        // inflation below.
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        val view = inflater.inflate(viewStubLayoutResource, container, false)
        // Reading the arguments here means locationIndex and forecastDay are already set when
        // onViewCreated binds.
        loadArguments()
        return view
    }

    override fun onDestroyView() {
        Utilities.writeLogAsync(activity, "[wfa] fragment.onDestroyView $locationIndex")
        // This clears every child of the ViewGroup that holds rootView, not only rootView, and it
        // does so before the base class tears down.
        rootView?.let { (it.parent as ViewGroup).removeAllViews() }
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the non-hasViewStub path binds here; setupView returns early in that case, so
        // updateViews runs once per view.
        if (!hasViewStub) {
            rootView = view
            try {
                // A null weatherData means no forecast has loaded yet, so the layout stays as
                // inflated.
                if (weatherData != null) {
                    updateViews()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onStubInflated(view: View) {
        // This is the mirror of onViewCreated: only the hasViewStub path binds here, after reading
        // arguments so locationIndex and forecastDay are set first.
        if (!hasViewStub) return
        rootView = view
        loadArguments()
        try {
            if (weatherData != null) {
                updateViews()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Binds the whole page in one pass. It resolves the location and period type, applies fonts,
     * theme colours and label text, and then writes every value from the forecast condition at
     * forecastDay. If anything throws, the outer catch stops the pass and leaves the fields as
     * they were at that point. The method is safe to call again on the same rootView because each
     * value field is reset before it is rewritten.
     */
    fun updateViews() {
        try {
            val act: FragmentActivity? = activity
            // An activity is needed for the location list, the theme, resources and the
            // formatters, so a detached fragment binds nothing.
            if (act == null) return
            val v = rootView ?: return
            val location = Locations.getInstance(act).get(locationIndex)
            // The period type decides later whether the low temperature frame stays and whether
            // precipitation shows an amount, a probability, both or neither.
            val periodType = WeatherUtilities.getPeriodType(location, rcHelper, prefs)

            val ctx = act.applicationContext
            val txtDay = v.findViewById<TextView>(R.id.txtDay)
            val condition = v.findViewById<TextView>(R.id.condition)
            val sunriseValue = v.findViewById<TextView>(R.id.sunriseValue)
            val sunsetValue = v.findViewById<TextView>(R.id.sunsetValue)
            val daylightValue = v.findViewById<TextView>(R.id.daylightValue)
            val windValue = v.findViewById<TextView>(R.id.windValue)
            val humidityValue = v.findViewById<TextView>(R.id.humidityValue)
            val temp = v.findViewById<TextView>(R.id.temp)
            val tempLow = v.findViewById<TextView>(R.id.tempLow)
            val txtLastUpdate = v.findViewById<TextView>(
                R.id.txtLastUpdate
            )
            val precipitationValue = v.findViewById<TextView>(R.id.precipitationValue)
            val cloudValue = v.findViewById<TextView>(R.id.cloudValue)
            val dewPointValue = v.findViewById<TextView>(R.id.dewPointValue)
            val pressureValue = v.findViewById<TextView>(R.id.pressureValue)

            // the low temperature frame is only kept for period type 7
            if (periodType != 7) {
                val llTempLow = v.findViewById<LinearLayout>(
                    R.id.lowTempFrame
                )
                llTempLow?.visibility = View.GONE
            }

            txtDay.typeface = FontFactory.primaryFont(ctx)
            condition.typeface = FontFactory.primaryFont(ctx)
            // These two text views are looked up by a numeric resource id rather than an R.id
            // name, and they get the secondary font.
            v.findViewById<TextView>(2131362504).typeface =
                FontFactory.secondaryFont(ctx)
            v.findViewById<TextView>(2131362509).typeface =
                FontFactory.secondaryFont(ctx)
            temp.typeface = FontFactory.secondaryFont(ctx)
            tempLow.typeface = FontFactory.secondaryFont(ctx)
            txtLastUpdate.typeface = FontFactory.secondaryFont(ctx)

            v.findViewById<TextView>(R.id.lbl1).typeface =
                FontFactory.secondaryFont(ctx)
            v.findViewById<TextView>(R.id.lbl2).typeface =
                FontFactory.secondaryFont(ctx)
            v.findViewById<TextView>(R.id.lbl3).typeface =
                FontFactory.secondaryFont(ctx)
            v.findViewById<TextView>(R.id.lbl4).typeface =
                FontFactory.secondaryFont(ctx)
            v.findViewById<TextView>(R.id.lbl5).typeface =
                FontFactory.secondaryFont(ctx)
            v.findViewById<TextView>(R.id.lbl6).typeface =
                FontFactory.secondaryFont(ctx)
            v.findViewById<TextView>(R.id.lbl7).typeface =
                FontFactory.secondaryFont(ctx)
            v.findViewById<TextView>(R.id.lbl8).typeface =
                FontFactory.secondaryFont(ctx)

            // The theme provides detailsTextColor for the eight labels and textColor for their
            // values.
            val theme =
                WeatherThemeUtilities.loadTheme(act, appConfig, prefs)

            v.findViewById<TextView>(R.id.lbl1).setTextColor(theme.detailsTextColor)
            v.findViewById<TextView>(R.id.lbl2).setTextColor(theme.detailsTextColor)
            v.findViewById<TextView>(R.id.lbl3).setTextColor(theme.detailsTextColor)
            v.findViewById<TextView>(R.id.lbl4).setTextColor(theme.detailsTextColor)
            v.findViewById<TextView>(R.id.lbl5).setTextColor(theme.detailsTextColor)
            v.findViewById<TextView>(R.id.lbl6).setTextColor(theme.detailsTextColor)
            v.findViewById<TextView>(R.id.lbl7).setTextColor(theme.detailsTextColor)
            v.findViewById<TextView>(R.id.lbl8).setTextColor(theme.detailsTextColor)

            // Each label is its localized string followed by a colon, and the value views hold
            // only the values.
            v.findViewById<TextView>(R.id.lbl1).text =
                resources.getString(R.string.label_app_value_sunrise) + ":"
            v.findViewById<TextView>(R.id.lbl2).text =
                resources.getString(R.string.label_app_value_sunset) + ":"
            v.findViewById<TextView>(R.id.lbl3).text =
                resources.getString(R.string.label_day_length) + ":"
            v.findViewById<TextView>(R.id.lbl4).text =
                resources.getString(R.string.label_app_value_humidity) + ":"
            v.findViewById<TextView>(R.id.lbl5).text =
                resources.getString(R.string.label_precipitation) + ":"
            v.findViewById<TextView>(R.id.lbl6).text =
                resources.getString(R.string.label_precipitation_chance) + ":"
            v.findViewById<TextView>(R.id.lbl7).text =
                resources.getString(R.string.label_cloud_cover) + ":"
            v.findViewById<TextView>(R.id.lbl8).text =
                resources.getString(R.string.label_pressure) + ":"

            sunriseValue.setTextColor(theme.textColor)
            sunsetValue.setTextColor(theme.textColor)
            daylightValue.setTextColor(theme.textColor)
            windValue.setTextColor(theme.textColor)
            humidityValue.setTextColor(theme.textColor)
            precipitationValue.setTextColor(theme.textColor)
            cloudValue.setTextColor(theme.textColor)
            dewPointValue.setTextColor(theme.textColor)
            pressureValue.setTextColor(theme.textColor)

            sunriseValue.typeface = FontFactory.secondaryFont(ctx)
            sunsetValue.typeface = FontFactory.secondaryFont(ctx)
            daylightValue.typeface = FontFactory.secondaryFont(ctx)
            windValue.typeface = FontFactory.secondaryFont(ctx)
            humidityValue.typeface = FontFactory.secondaryFont(ctx)
            precipitationValue.typeface = FontFactory.secondaryFont(ctx)
            cloudValue.typeface = FontFactory.secondaryFont(ctx)
            dewPointValue.typeface = FontFactory.secondaryFont(ctx)
            pressureValue.typeface = FontFactory.secondaryFont(ctx)

            // The extra background behind the low temperature is always hidden on this page.
            v.findViewById<ImageView>(R.id.lowTempExtraBackground).visibility =
                View.GONE

            // The !! throws when there is no condition for forecastDay. The outer catch then ends
            // the binding with only the fonts, colours and labels applied.
            val c = weatherData?.getForecastCondition(forecastDay)!!

            val iv = v.findViewById<ImageView>(R.id.weatherIcon)
            // The icon view is optional in the layout. Premium icon themes use a drawable built
            // with the activity and appConfig, and the others use a plain resource id. Both take
            // the day or night state of the location.
            if (iv != null) {
                if (!WeatherIconUtilities.isPremiumIconsTheme(
                        appConfig,
                        prefs
                    )
                ) {
                    iv.setImageResource(
                        getWeatherIconRes(
                            c.conditionId,
                            isLocationDay(locationIndex),
                        ),
                    )
                } else {
                    iv.setImageDrawable(
                        getWeatherIcon(
                            act,
                            appConfig,
                            c.conditionId,
                            isLocationDay(locationIndex),
                        ),
                    )
                }
            }

            try {
                // localDate is expected to hold six digits for year, month and day, and this
                // parser uses the default locale.
                val parser: DateFormat = SimpleDateFormat("yyMMdd")
                val dateObj: Date? = parser.parse(c.localDate)
                if (dateObj != null) {
                    val dayName = WeatherUtilities.getDayName(
                        c.dayofWeekInt,
                        act,
                    ).uppercase(Locale.getDefault())

                    val dateFormat =
                        SimpleDateFormat(
                            ApplicationUtilities.getDailyForecastDateFormat(
                                prefs,
                            ),
                            Locale.US,
                        )
                    // The header is the uppercased day name taken from dayofWeekInt, a space, and
                    // then the date in the user's pattern formatted with the US locale.
                    txtDay.text = "$dayName ${dateFormat.format(dateObj)}"
                }
            } catch (e: Exception) {
                // If parsing or formatting throws, the header falls back to characters 2 to 4 and
                // 4 to 6, so a yyMMdd string shows as MM/dd. A string shorter than six characters
                // throws again here and stops the binding.
                val month = c.localDate.substring(2, 4)
                val day = c.localDate.substring(4, 6)
                txtDay.text = "$month/$day"
            }

            // Every value field is cleared first so that text from an earlier binding cannot
            // remain if a later step throws.
            condition.setText(R.string.weather_none_empty_tile)
            sunriseValue.text = ""
            sunsetValue.text = ""
            daylightValue.text = ""
            windValue.text = ""
            humidityValue.text = ""
            temp.text = ""
            tempLow.text = ""
            txtLastUpdate.text = ""
            precipitationValue.text = ""
            cloudValue.text = ""
            dewPointValue.text = ""
            pressureValue.text = ""

            condition.text = WeatherConditions.getConditionText(
                act,
                c.conditionId,
                false,
            )

            // The 24-hour setting picks "HH:mm" over "h:mm a" for both sun times.
            sunriseValue.text = DateFormatUtilities.formatDate(
                weatherData!!.getForecastCondition(
                    forecastDay
                ).sunrise,
                if (appSettings.display24HourTime) {
                    "HH:mm"
                } else {
                    "h:mm a"
                },
            )

            sunsetValue.text = DateFormatUtilities.formatDate(
                weatherData!!.getForecastCondition(
                    forecastDay
                ).sunset,
                if (appSettings.display24HourTime) {
                    "HH:mm"
                } else {
                    "h:mm a"
                },
            )

            val sunrise = weatherData!!.getForecastCondition(
                forecastDay
            ).sunrise
            val sunset = weatherData!!.getForecastCondition(
                forecastDay
            ).sunset

            // The day length comes from the same sunrise and sunset values shown above.
            daylightValue.text =
                DateFormatUtilities.formatDaylight(
                    act,
                    sunrise,
                    sunset,
                )
            // A humidity value that fails to convert is only logged. The field stays blank and the
            // binding goes on.
            try {
                humidityValue.text =
                    WeatherUtilities.formatHumidity(
                        c.humidity.toInt(),
                    ) + "%"
            } catch (e: Exception) {
                Utilities.writeLogAsync(
                    act,
                    (e.message + "" + Arrays.toString(e.stackTrace)).trim(),
                )
            }

            // The raw speed is passed in as a km/h string with a " kmph" suffix, and the formatter
            // converts it to the unit chosen in the settings.
            windValue.text = WeatherUtilities.formatWindSpeed(
                act,
                c.windSpeedKmph + " kmph",
                appSettings.windSpeedUnit,
                true,
                false,
            )

            temp.text = WeatherUtilities.formatTemperature(
                c.tempMaxCelsius,
                appSettings.isCelsius,
                false,
            )

            tempLow.text = WeatherUtilities.formatTemperature(
                c.tempMinCelsius,
                appSettings.isCelsius,
                false,
            )

            val supportsAmount = WeatherUtilities.hasPrecipitationAmount(
                periodType,
            )
            val supportsProb =
                WeatherUtilities.hasPrecipitationProbability(
                    periodType,
                )
            // The mean of the high and the low, for example 10 and 2 giving 6, is passed to the
            // precipitation text builder together with the snow setting.
            val tAvgCelsius = (c.tempMaxCelsius + c.tempMinCelsius) / 2
            val preUnit =
                WeatherUnitUtilities.toPrecipitationUnit(
                    ApplicationUtilities.getPrecipitationUnit(prefs)
                )
            val isSnowAdjusted =
                PrecipitationUtils.isSnowAdjusted(prefs, periodType)
            val precipText = WeatherUtilities.getPrecipitationText(
                act,
                isSnowAdjusted,
                periodType,
                c.precipitationMm,
                c.conditionId,
                tAvgCelsius,
                preUnit,
                true,
            )

            // There are four outcomes. With both probability and amount the text is "Label: 40%
            // (amount)". With probability only it is "Label: 40%". With amount only it is "Label:
            // amount". With neither, the row is hidden. As on the hourly page, the probability is
            // trimmed and rounded to a whole percent, and text that does not parse shows 0%.
            val precipProb = c.precipitationProb.trim { it <= ' ' }.toFloatOrNull()?.let { Math.round(it) } ?: 0
            if (supportsProb) {
                if (supportsAmount) {
                    precipitationValue.text =
                        act.resources.getString(R.string.label_precipitation) +
                                ": " +
                                precipProb +
                                "% ($precipText)"
                } else {
                    precipitationValue.text =
                        act.resources.getString(R.string.label_precipitation) +
                                ": " +
                                precipProb +
                                "%"
                }
            } else if (supportsAmount) {
                precipitationValue.text =
                    act.resources.getString(R.string.label_precipitation) +
                            ": " +
                            precipText
            } else {
                precipitationValue.visibility = View.GONE
            }

            // cloud cover
            val llCloudCover =
                v.findViewById<LinearLayout>(R.id.cloudCoverLayout)
            // The cloud cover row is always hidden, so cloudValue is never filled.
            llCloudCover?.visibility = View.GONE

            // dew point
            if (c.dewPointCelsius.isNullOrEmpty()) {
                // A null or empty dew point hides the whole row.
                v.findViewById<View>(R.id.dewPointLayout).visibility = View.GONE
            } else {
                try {
                    // The third argument is true here, while the high and low temperatures pass
                    // false.
                    dewPointValue.text = WeatherUtilities.formatTemperature(
                        c.dewPointCelsius.toFloat(),
                        appSettings.isCelsius,
                        true,
                    )
                } catch (e: Exception) {
                    // A dew point that does not parse as a number shows "/", and its row stays
                    // visible.
                    dewPointValue.text = "/"
                }
                // The row is set visible explicitly because an earlier binding may have hidden it.
                v.findViewById<View>(R.id.dewPointLayout).visibility =
                    View.VISIBLE
            }

            // pressure
            if (!c.pressureMb.isNullOrEmpty()) {
                // The pressure unit comes from prefs and is converted to the form that
                // formatPressure takes, together with the raw millibar text.
                val pressureUnit =
                    WeatherUnitUtilities.toPressureUnit(
                        ApplicationUtilities.getPressureUnit(prefs)
                    )
                val pText = WeatherUtilities.formatPressure(
                    act,
                    c.pressureMb,
                    pressureUnit,
                )
                pressureValue.text = pText
                v.findViewById<View>(R.id.pressureLayout).visibility =
                    View.VISIBLE
            } else {
                // With no pressure text, the pressure row is hidden in the same way as the dew
                // point row.
                v.findViewById<View>(R.id.pressureLayout).visibility =
                    View.GONE
            }

            // set update time
            txtLastUpdate.text =
                TimeFormat.formatMillis(act, weatherData!!.lastUpdate.timeInMillis)
        } catch (e: Exception) {
            // Any failure in the steps above ends up here, and the fields already written stay as
            // they are.
            e.printStackTrace()
        }
    }

    /**
     * Sets both the location index and the forecast day from the arguments. When there are no
     * arguments, both keep their current values, and a missing key gives 0.
     */
    private fun loadArguments() {
        try {
            arguments?.let {
                locationIndex = it.getInt("location_index")
                forecastDay = it.getInt("forecast_day")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
