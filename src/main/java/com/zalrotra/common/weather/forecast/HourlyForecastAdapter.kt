/*
 * Builds the scrolling list of hourly forecast rows for one saved location, with native ad slots
 * mixed in. The init block runs once and sets everything binding needs: alert limits, fonts, theme
 * colors, rounded sunrise and sunset hours, and what the weather provider supports. It then copies
 * day 0's hours from the first hour onward and inserts null entries where ads go. getItemViewType
 * sends those null entries to NativeAdViewHolder and every other entry to MyViewHolder.
 * onBindViewHolder restyles and refills each row from the shared flags, so those flags must be set
 * before the first bind, which the constructor ensures.
 */
package com.zalrotra.common.weather.forecast

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.zalrotra.senseflipclockweather.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.zalrotra.AppConfig
import com.zalrotra.ads.NativeAdViewHolder
import com.zalrotra.common.location.Locations
import com.zalrotra.config.RcHelper
import com.zalrotra.iab.IABUtils
import com.zalrotra.precipitation.PrecipitationUtils
import com.zalrotra.sunmoon.DayNight
import com.zalrotra.utilities.AppSettings
import com.zalrotra.utilities.ApplicationUtilities
import com.zalrotra.utilities.FontCache
import com.zalrotra.utilities.GraphicsUtils
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherIconUtilities
import com.zalrotra.utilities.WeatherThemeUtilities
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weather.WeatherConditions
import com.zalrotra.weather.base.FormatUtilities
import com.zalrotra.weather.base.WeatherUnits
import com.zalrotra.weather.data.WeatherDataV2
import com.zalrotra.weather.data.WeatherHourlyCondition

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import net.elrilin.ads.share.IAdNativeAdLoader

import app.callbacks.concatThree
import app.callbacks.concatTwo
import com.zalrotra.common.weather.BaseWeatherUtilities

class HourlyForecastAdapter(
    private val activity: FragmentActivity,
    private val appConfig: AppConfig,
    private val appSettings: AppSettings,
    private val prefs: Prefs,
    private val nativeAdLoader: IAdNativeAdLoader,
    weatherData: WeatherDataV2,
    currentLocationIndex: Int,
    rcHelper: RcHelper,
    iabUtils: IABUtils,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set from the region in init; the gusts text is filled in only when this is true.
     */
    private var showWindGusts = false
    private var showTempAlerts = true
    private var showWindAlerts = true
    /**
     * Alert limits read from prefs in init; bind compares the truncated temperature and the parsed
     * wind speed against them with strict greater-than and less-than.
     */
    private var lowTemp = 0
    private var highTemp = 0
    private var strongWind = 0

    // null entries are native ad slots
    private val hourlyConditions: ArrayList<WeatherHourlyCondition?>

    /**
     * Loaded once from FontCache in init and reused on every bind.
     */
    private var lightFont: Typeface? = null
    private var regularFont: Typeface? = null
    private var mediumFont: Typeface? = null

    /**
     * Taken from the loaded theme in init; the quarternary color is a copy of the tertiary one, so
     * the labels and the condition text share a color.
     */
    private var mPrimaryTextColor = 0
    private var mSecondaryTextColor = 0
    private var mTertiaryTextColor = 0
    private var mQuarternaryTextColor = 0
    private var mAccentTextColor = 0

    /**
     * Passed to every formatTemperature call, so temperature, feels-like and dew point all show
     * the same unit.
     */
    private var isCelsius = true

    /**
     * Whole hours rounded in init and clamped to 23; DayNight.isNight uses them for each row's
     * night flag.
     */
    private var sunriseHour = 0
    private var sunsetHour = 0

    /**
     * Provider code from WeatherUtilities.getWeatherProvider; bind tests it against 7 for the
     * pressure source, and init tests it against 2 and 6 for visibility.
     */
    private var weatherProvider = 0

    /**
     * Capability flags set once in init from the provider; bind shows or hides the matching text
     * views based on them.
     */
    private var showPrecipitationProbability = true
    private var showAmount = true
    private var showPressure = false
    private var showUvi = false
    private var showVisibility = false
    /**
     * True only in the Russian locale with a pressure unit of mmHg or inHg; combined with provider
     * 7 it makes bind use city-level pressure.
     */
    private var isRussianAndMmhgOrInhg = false

    /**
     * The count includes the inserted null ad slots, so positions index straight into
     * hourlyConditions.
     */
    override fun getItemCount(): Int {
        return hourlyConditions.size
    }

    /**
     * Type 1 (ad) only when location is enabled, the position is at least 1 and in range, and the
     * entry is null; position 0 is always a forecast row. Ads are inserted only under the same
     * location check and never at index 0, so both sides agree.
     */
    override fun getItemViewType(position: Int): Int {
        if (!appConfig.isLocationEnabled() || position < 1 || position >= hourlyConditions.size || hourlyConditions[position] != null) {
            return 0
        }

        return 1
    }

    /**
     * Replace the contents of a view (invoked by the layout manager)
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Every style and color is reapplied on each bind because RecyclerView reuses holders that
        // earlier showed other rows.
        if (holder is MyViewHolder) {
            // - get element from your data set at this position
            // - replace the contents of the view with that element
            // header
            holder.dayHeaderText.typeface = mediumFont
            holder.dayText.typeface = mediumFont
            // These two fonts are fetched from FontCache on each bind instead of using the cached
            // fields.
            holder.timeText.typeface = FontCache.getFont(activity, "roboto-regular.ttf")
            holder.conditionText.typeface = FontCache.getFont(activity, "roboto-medium.ttf")

            // labels
            holder.precipitationText.typeface = lightFont
            holder.humidityText.typeface = lightFont
            holder.pressureText.typeface = lightFont
            holder.dewpointText.typeface = lightFont
            holder.uvIndexText.typeface = lightFont
            holder.windText.typeface = lightFont
            holder.windGustsText.typeface = lightFont
            holder.visibilityText.typeface = lightFont

            // values
            val bgColor = GraphicsUtils.getColor(android.R.color.transparent, activity)

            // The date strip is reset to transparent each time.
            holder.dateLayout.setBackgroundColor(bgColor)
            val tempFont = FontCache.getFont(activity, "roboto-medium.ttf")
            holder.tempText.typeface = tempFont
            holder.feelsLikeText.typeface = regularFont

            // text colors
            holder.dayHeaderText.setTextColor(mPrimaryTextColor)
            holder.dayText.setTextColor(mPrimaryTextColor)

            holder.timeText.setTextColor(mSecondaryTextColor)
            holder.conditionText.setTextColor(mTertiaryTextColor)

            holder.precipitationText.setTextColor(mQuarternaryTextColor)
            holder.humidityText.setTextColor(mQuarternaryTextColor)
            holder.pressureText.setTextColor(mQuarternaryTextColor)
            holder.dewpointText.setTextColor(mQuarternaryTextColor)
            holder.uvIndexText.setTextColor(mQuarternaryTextColor)
            holder.windText.setTextColor(mQuarternaryTextColor)
            holder.windGustsText.setTextColor(mQuarternaryTextColor)
            holder.visibilityText.setTextColor(mQuarternaryTextColor)
            holder.tempText.setTextColor(mAccentTextColor)
            holder.feelsLikeText.setTextColor(mAccentTextColor)

            // display data
            val c = hourlyConditions[position] ?: return

            var displayNewDay = false

            // A day header is shown only when this row's date differs from the previous forecast
            // row. If the row just above is an ad slot or has no date, it looks two back, but only
            // when that index is above 0. Example: [A(d1), B(d1), null, C(d2)] at position 3 skips
            // the null, compares with B and shows the header.
            if (position > 0) {
                try {
                    val prevCondition = when {
                        hourlyConditions[position - 1]?.localDate != null -> hourlyConditions[position - 1]
                        position - 2 > 0 && hourlyConditions[position - 2] != null -> hourlyConditions[position - 2]
                        else -> null
                    }

                    val prevDate = prevCondition?.localDate
                    val currDate = c.localDate
                    // With no previous row, or a previous row with no date, no header is shown.
                    displayNewDay = prevDate?.let { it != currDate } ?: false
                } catch (e: Exception) {
                    // Any failure in the look-back is rethrown unchecked, which ends the bind.
                    throw RuntimeException(e)
                }
            }

            // The yyMMdd date sets the calendar. If the date is empty or will not parse, the
            // calendar keeps the current time, so the weekday name is today's.
            val sdf = SimpleDateFormat("yyMMdd")
            var date: String
            val cal = Calendar.getInstance()
            if (!c.localDate.isNullOrEmpty()) {
                try {
                    val parsedDate = sdf.parse(c.localDate)
                    cal.time = parsedDate
                }
                catch(e: ParseException){
                    e.printStackTrace()
                }
            }

            // The weekday name is uppercased in the default locale and becomes the start of the
            // day text.
            val dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)
            date =
                WeatherUtilities.getDayOfWeekName(dayOfWeek, activity).uppercase(Locale.getDefault())

            // Appends the date in the user's daily-forecast format. On the first row of a new day
            // it also shows the full weekday name ("EEEE") as a header.
            c.localDate?.let { localDate ->
                if (localDate.isNotEmpty()) {
                    try {
                        val sdfShort = SimpleDateFormat("yyMMdd")
                        val dateObj = sdfShort.parse(c.localDate)
                        val sdf = SimpleDateFormat(ApplicationUtilities.getDailyForecastDateFormat(prefs))
                        date += " " + sdf.format(dateObj)

                        if (displayNewDay) {
                            holder.dayHeaderText.visibility = View.VISIBLE
                            holder.dayHeaderText.text =
                                SimpleDateFormat("EEEE").format(dateObj)
                        } else {
                            holder.dayHeaderText.visibility = View.GONE
                        }
                    } catch (e: Exception) {
                        // If formatting fails, the date falls back to "MM/dd", taken from
                        // characters 2 to 6 of the yyMMdd string.
                        date += " " + localDate.substring(2, 4) + "/" + localDate.substring(
                            4,
                            6
                        )
                        holder.dayHeaderText.visibility = View.GONE
                    }
                }
            }

            holder.dayText.text =
                date

            // The night flag comes from the row's hour and the rounded sunrise and sunset; it
            // drives both the condition text and the icon, so the two match.
            val night = DayNight.isNight(c.localTime, sunriseHour, sunsetHour)

            val weatherCondition =
                WeatherConditions.getWeatherCondition(activity, c.conditionId, night)
            holder.conditionText.text = weatherCondition
            // The hour label follows the user's 12- or 24-hour setting.
            holder.timeText.text = FormatUtilities.formatHour(
                c.localTime, ApplicationUtilities.is24HourTime(prefs)
            )

            // If either value fails to parse, the temperature shows "/".
            try {
                holder.tempText.text = WeatherUtilities.formatTemperature(
                    c.tempCelsius.toFloat(),
                    isCelsius,
                    false
                )
                holder.feelsLikeText.text = activity.resources.getString(R.string.feels_like) +
                        ": " + WeatherUtilities.formatTemperature(
                    c.feelsLikeCelsius.toFloat(),
                    isCelsius,
                    false
                )
            } catch (e: Exception) {
                holder.tempText.text = "/"
            }
            holder.humidityText.text =
                "${activity.resources.getString(R.string.humidity)}: ${c.humidity}%"

            // Truncates toward zero, so "-3.7" becomes -3; an unparsable value becomes 0.
            // Precipitation formatting uses this value.
            val temp = try {
                c.tempCelsius.toFloat().toInt()
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                0
            }

            // show temperature alert
            holder.tempAlertIcon.visibility = View.GONE
            holder.tempAlertIcon.setImageResource(R.drawable.ic_temperature_hot)
            try {
                if (showTempAlerts) {
                    val temperatureInt = c.tempCelsius.toFloat().toInt()
                    if (temperatureInt > highTemp) {
                        holder.tempAlertIcon.setImageResource(R.drawable.ic_temperature_hot)
                        holder.tempAlertIcon.visibility = View.VISIBLE
                    } else if (temperatureInt < lowTemp) {
                        holder.tempAlertIcon.setImageResource(R.drawable.ic_temperature_cold)
                        holder.tempAlertIcon.visibility = View.VISIBLE
                    }
                } else {
                    holder.tempAlertIcon.visibility = View.GONE
                }
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }

            // show wind alert
            holder.windAlertIcon.visibility = View.GONE
            holder.windAlertIcon.setImageResource(R.drawable.ic_wind)
            try {
                if (showWindAlerts) {
                    val windSpeedInt = c.windSpeedKmph.toFloat()
                    if (windSpeedInt > strongWind) {
                        holder.windAlertIcon.setImageResource(R.drawable.ic_wind)
                        holder.windAlertIcon.visibility = View.VISIBLE
                    }
                } else {
                    holder.windAlertIcon.visibility = View.GONE
                }
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }

            // Whether precipitation is snow-adjusted depends on prefs and the provider; it is
            // passed on to formatPrecipitation.
            val isSnowAdjusted = PrecipitationUtils.isSnowAdjusted(prefs, weatherProvider)

            // Uses the truncated temperature from above, so an unparsable temperature is formatted
            // as 0.
            val precipValue = WeatherUtilities.formatPrecipitation(
                activity,
                isSnowAdjusted,
                weatherProvider,
                c.precipitationMM,
                c.conditionId,
                temp.toFloat(),
                appSettings.precipitationUnit,
                true
            )
            // Made visible again first because a recycled row may have been hidden. Then one of
            // four forms is chosen: "Precipitation: 40% (amount)", "Precipitation: 40%",
            // "Precipitation: amount", or hidden.
            holder.precipitationText.visibility = View.VISIBLE
            if (showPrecipitationProbability) {
                var precipProb = 0
                try {
                    // Strips whitespace and control characters, then rounds half up, so " 39.5"
                    // gives 40; a parse failure leaves 0.
                    precipProb = Math.round(c.precipitationProb.trim { it <= ' ' }.toFloat())
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
                if (showAmount) {
                    holder.precipitationText.text = activity.resources.getString(R.string.precipitation) +
                            ": " + precipProb + "%" + " (" + precipValue + ")"
                } else {
                    holder.precipitationText.text = activity.resources.getString(R.string.precipitation) +
                            ": " + precipProb + "%"
                }
            } else if (showAmount) {
                holder.precipitationText.text = activity.resources.getString(R.string.precipitation) +
                        ": $precipValue"
            } else {
                holder.precipitationText.visibility = View.GONE
            }

            // When city-level pressure is missing, it is filled from pressureMb on the condition
            // object itself. That change lasts beyond this bind.
            if (showPressure) {
                if (c.pressureCityLevelMb == null) {
                    c.pressureCityLevelMb = c.pressureMb
                }

                // City-level pressure is used only for provider 7 with the Russian locale and an
                // mmHg or inHg unit; every other case uses pressureMb.
                val pressureValue: String = if (isRussianAndMmhgOrInhg
                    && weatherProvider == 7
                ) {
                    WeatherUtilities.formatPressure(
                        activity,
                        c.pressureCityLevelMb,
                        appSettings.pressureUnit
                    )
                } else {
                    WeatherUtilities.formatPressure(
                        activity,
                        c.pressureMb,
                        appSettings.pressureUnit
                    )
                }
                holder.pressureText.text = activity.resources.getString(R.string.pressure) +
                        ": $pressureValue"
            } else {
                holder.pressureText.visibility = View.GONE
            }

            // If the dew point will not parse, the view keeps whatever text it had.
            try {
                holder.dewpointText.text = activity.resources.getString(R.string.dewpoint) +
                        ": " + WeatherUtilities.formatTemperature(
                    c.dewPointCelsius.toFloat(),
                    isCelsius,
                    false
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The UV index is shown raw, with no formatting.
            if (showUvi) {
                holder.uvIndexText.text = activity.resources.getString(R.string.uvindex) +
                        ": " + c.uvIndex
            } else {
                holder.uvIndexText.visibility = View.GONE
            }

            // Visibility is converted to the user's visibility unit and shown only for providers 2
            // and 6.
            if (showVisibility) {
                holder.visibilityText.text = activity.resources.getString(R.string.visibility) +
                        ": " + WeatherUtilities.formatVisibility(
                    activity,
                    c.visibilityKm,
                    appSettings.visibilityUnit
                )
            } else {
                holder.visibilityText.visibility = View.GONE
            }

            // formatWindSpeed is given concatThree of the speed, " kmph " and the short direction,
            // plus the user's wind unit.
            var windString = activity.resources.getString(R.string.wind) + ": "
            val w = concatThree(c.windSpeedKmph, " kmph ", c.windShort)
            windString += WeatherUtilities.formatWindSpeed(activity, w, appSettings.windSpeedUnit, true, true)
            holder.windText.text = windString

            // The gust line uses the same pieces, but the last argument to formatWindSpeed is
            // false instead of the true used for wind.
            if (showWindGusts) {
                val windGustsString = concatTwo(activity.resources.getString(R.string.wind_gust), ": ") +
                        WeatherUtilities.formatWindSpeed(
                    activity,
                    concatThree(
                        c.windGustKmph,
                        " kmph ",
                        c.windShort
                    ),
                    appSettings.windSpeedUnit,
                    true,
                    false
                )
                holder.windGustsText.text = windGustsString
            }

            // Loads the arrow for the wind direction through Glide. On NumberFormatException it
            // sets the resource directly and then repeats the Glide load.
            try {
                Glide.with(activity.applicationContext)
                    .load(WeatherUtilities.getWindDirectionIcon(c.windDir))
                    .into(holder.windIcon)
            } catch (e: NumberFormatException) {
                // set arrow direction
                holder.windIcon.setImageResource(
                    WeatherUtilities.getWindDirectionIcon(c.windDir)
                )
                Glide.with(activity.applicationContext)
                    .load(WeatherUtilities.getWindDirectionIcon(c.windDir))
                    .into(holder.windIcon)
            }

            // The icon depends on the condition, the night flag and the theme settings. It is
            // loaded as a Drawable with the disk cache turned off.
            Glide.with(activity.applicationContext)
                .`as`(Drawable::class.java)
                .load(
                    WeatherIconUtilities.resolveWeatherIconDrawable(
                        activity.applicationContext,
                        appConfig,
                        prefs,
                        c.conditionId,
                        night
                    )
                )
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(holder.iconView)
        } else if (holder is NativeAdViewHolder) {
            // Ad rows bind by adapter position.
            holder.bind(position)
        }
    }

    /**
     * Inflate a layout from XML and return the holder
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // create a new view
        val inflater = LayoutInflater.from(parent.context)

        // Type 1 builds an ad holder from the shared loader; type 0 and any unknown type inflate
        // the detailed hourly row.
        return when (viewType) {
            0 -> {
                val v =
                    inflater.inflate(R.layout.list_item_hourly_detailed, parent, false)
                MyViewHolder(v)
            }

            1 -> {
                NativeAdViewHolder.create(parent, nativeAdLoader)
            }

            else -> {
                val v =
                    inflater.inflate(R.layout.list_item_hourly_detailed, parent, false)
                MyViewHolder(v)
            }
        }
    }

    /**
     * Looks up every child view once when the holder is created. Each cast fails right away if the
     * layout lacks that id or it has a different view type.
     */
    class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var dayHeaderText: TextView
        var dayText: TextView
        var timeText: TextView
        var conditionText: TextView
        var tempText: TextView
        var tempAlertIcon: ImageView
        var windAlertIcon: ImageView
        var iconView: ImageView
        var precipitationText: TextView
        var humidityText: TextView
        var pressureText: TextView
        var dewpointText: TextView
        var feelsLikeText: TextView
        var uvIndexText: TextView
        var windText: TextView
        var windIcon: ImageView
        var windGustsText: TextView
        var visibilityText: TextView
        var dateLayout: ConstraintLayout

        init {
            this.dayHeaderText = v.findViewById<View>(R.id.dayHeader) as TextView
            this.dayText = v.findViewById<View>(R.id.day) as TextView
            this.timeText = v.findViewById<View>(R.id.time) as TextView
            this.conditionText = v.findViewById<View>(R.id.condition) as TextView
            this.tempAlertIcon = v.findViewById<View>(R.id.imgTempAlert) as ImageView
            this.windAlertIcon = v.findViewById<View>(R.id.imgWindAlert) as ImageView
            this.precipitationText = v.findViewById<View>(R.id.precipitation) as TextView
            this.humidityText = v.findViewById<View>(R.id.humidity) as TextView
            this.pressureText = v.findViewById<View>(R.id.pressure) as TextView
            this.feelsLikeText = v.findViewById<View>(R.id.feelsLike) as TextView
            this.dewpointText = v.findViewById<View>(R.id.dewpoint) as TextView
            this.uvIndexText = v.findViewById<View>(R.id.uvIndex) as TextView
            this.windText = v.findViewById<View>(R.id.wind) as TextView
            this.windGustsText = v.findViewById<View>(R.id.windGusts) as TextView
            this.windIcon = v.findViewById<View>(R.id.imgWind) as ImageView
            this.visibilityText = v.findViewById<View>(R.id.visibility) as TextView
            this.tempText = v.findViewById<View>(R.id.temp) as TextView
            this.iconView = v.findViewById<View>(R.id.icon) as ImageView
            this.dateLayout = v.findViewById<View>(R.id.dateLayout) as ConstraintLayout
            // Makes the whole row clickable.
            v.isClickable = true
        }
    }

    init {
        // Region and provider below both come from this location and the same helper.
        val location = Locations.getInstance(activity).get(currentLocationIndex)

        val region = WeatherUtilities.getWeatherProvider(
            location,
            rcHelper,
            prefs
        )
        showWindGusts =
            WeatherUtilities.isWindGustsSupported(region)

        // show temperature alert
        showTempAlerts = ApplicationUtilities.isLowHighNotificationsEnabled(activity, prefs)

        // show wind alert
        showWindAlerts = ApplicationUtilities.isStrongWindNotificationsEnabled(activity, prefs)
        // prefs.getInt takes the default first, then the key; each default comes from an integer
        // resource.
        lowTemp = prefs.getInt(activity.resources.getInteger(R.integer.default_low_temperature_warning), "lowTemperatureWarning")

        highTemp = prefs.getInt(activity.resources.getInteger(R.integer.default_high_temperature_warning), "highTemperatureWarning")

        // wind alert limit
        strongWind = prefs.getInt(activity.resources.getInteger(R.integer.default_strong_wind_warning), "strongWindWarning")

        // Only day 0's hours from firstHour to the end are copied into a new list, so inserting ad
        // slots leaves weatherData unchanged.
        hourlyConditions = java.util.ArrayList()

        val firstHour =
            WeatherUtilities.getFirstHourIndex(activity, prefs, weatherData, currentLocationIndex)
        hourlyConditions.addAll(
            weatherData.getDetailedCondition(0).hourlyConditions.subList(
                firstHour, weatherData.getDetailedCondition(0).hourlyConditions.size
            )
        )

        // text fonts
        lightFont =
            FontCache.getFont(activity, "roboto-light.ttf")
        regularFont =
            FontCache.getFont(activity, "roboto-regular.ttf")
        mediumFont =
            FontCache.getFont(activity, "roboto-medium.ttf")

        // load colors
        val theme = WeatherThemeUtilities.loadTheme(
            activity,
            appConfig,
            prefs
        )
        mPrimaryTextColor = theme.textColor
        mSecondaryTextColor = theme.secondaryTextColor
        mTertiaryTextColor = theme.detailsTextColor
        mQuarternaryTextColor = mTertiaryTextColor
        mAccentTextColor = theme.accentColor
        isCelsius =
            ApplicationUtilities.isCelsius(prefs)

        // Rounds to the nearest hour: minute 45 moves 6 up to 7, while minute 30 stays at 6. A
        // result of 24 (for example 23:50) is pulled back to 23 so the hour stays in range.
        sunriseHour =
            weatherData.currentCondition.sunrise[Calendar.HOUR_OF_DAY]
        if (weatherData.currentCondition.sunrise[Calendar.MINUTE] > 30) {
            sunriseHour++
        }
        if (sunriseHour >= 24) {
            sunriseHour--
        }
        sunsetHour =
            weatherData.currentCondition.sunset[Calendar.HOUR_OF_DAY]
        if (weatherData.currentCondition.sunset[Calendar.MINUTE] > 30) {
            sunsetHour++
        }
        if (sunsetHour >= 24) {
            sunsetHour--
        }

        // Computed again in the same way as region above.
        weatherProvider =
            WeatherUtilities.getWeatherProvider(
                Locations.getInstance(activity)[currentLocationIndex],
                rcHelper,
                prefs
            )
        showPrecipitationProbability =
            WeatherUtilities.isPrecipitationProbabilitySupported(weatherProvider)
        showAmount =
            WeatherUtilities.isPrecipitationAmountSupported(weatherProvider)

        showPressure =
            WeatherUtilities.isPressureSupported(weatherProvider)
        showUvi =
            WeatherUtilities.isUvIndexSupported(weatherProvider)
        // Visibility is shown only for providers 2 and 6.
        showVisibility =
            weatherProvider == 2
                    || weatherProvider == 6

        isRussianAndMmhgOrInhg =
            if (ApplicationUtilities.isRussianLocale(prefs)) (appSettings.pressureUnit == WeatherUnits.PressureUnit.mmhg || appSettings.pressureUnit == WeatherUnits.PressureUnit.inhg) else false

        // Ad slots are added only when location is enabled, which matches getItemViewType. The
        // spacing comes from remote config and defaults to 6 when the value is null. The final
        // count is passed to loadAds.
        if (appConfig.isLocationEnabled()) {
            val repeatEvery = (rcHelper.remoteConfig.getLong("ad_nad_hourly_list_repeat_every") ?: 6L).toInt()
            var numNativeAds = 0
            var i = 0
            while (i < hourlyConditions.size) {
                if (hourlyConditions[i] != null) {
                    // With a spacing of 0, an ad is placed before each row past index 5 whose hour
                    // is 0 or 12.
                    if (repeatEvery == 0) {
                        if (i > 5) {
                            if (hourlyConditions[i]!!.localTime == 0 || hourlyConditions[i]!!.localTime == 12) {
                                hourlyConditions.add(i, null)
                                i++
                                numNativeAds++
                            }
                        }
                    } else {
                        // The test uses indexes in the growing list. With spacing 6, the first ad
                        // goes at index 6 after six rows, and later ads at 12, 18 and so on, each
                        // after five rows, because the earlier ads take up indexes.
                        if (i > 0 && i % repeatEvery == 0) {
                            hourlyConditions.add(i, null)
                            // Skips over the row that the insert pushed forward; the i++ below
                            // then moves past it.
                            i++
                            numNativeAds++
                        }
                    }
                }
                i++
            }
            nativeAdLoader.loadAds(numNativeAds)
        }

    }
}
