/*
 * Shows an hourly forecast screen: a list of hourly items plus line and bar charts of temperature,
 * humidity, dew point, wind speed, precipitation quantity and chance, UV index and pressure.
 * onViewCreated looks up the views and sets unitSystem from the weather server. It hides sections
 * that appConfig.locations doesn't list or that the unit system lacks, registers a
 * GlobalLayoutListener, and calls bindWeatherData when weatherData is already present.
 * bindWeatherData sets the headings, installs an adapter and collects viewModel.state on the view
 * lifecycle, refilling the adapter and every chart from each emitted list. Chart and scroll view
 * references are fields set in onViewCreated and cleared in onDestroyView, so the collector and
 * the layout listener must read them null-safely.
 */
package com.zalrotra.graphs

import com.zalrotra.common.weather.forecast.BaseForecastFragment
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.zalrotra.common.location.Locations
import com.zalrotra.config.RcHelper
import com.zalrotra.domain.base.launchSafely
import com.zalrotra.utilities.AppSettings
import com.zalrotra.utilities.ApplicationUtilities
import com.zalrotra.utilities.FontCache
import com.zalrotra.utilities.GraphicsUtils
import com.zalrotra.utilities.WeatherThemeUtilities
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weather.base.WeatherUnitUtilities
import com.zalrotra.weather.base.WeatherUnits
import com.zalrotra.widgets.BarChartWidget
import com.zalrotra.widgets.LineChartWidget
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.math.max
import kotlinx.coroutines.flow.collectLatest

@AndroidEntryPoint(BaseForecastFragment::class)
class FragmentWeatherGraphsHourly : Hilt_FragmentWeatherGraphsHourly(), View.OnClickListener {

    /**
     * Chart views exist only between onViewCreated and onDestroyView, which is why each is
     * nullable and starts as null.
     */
    var humidityChart: LineChartWidget? = null
    var dewPointChart: LineChartWidget? = null
    var pressureChart: LineChartWidget? = null
    var precipitationChart: BarChartWidget? = null
    var uvIndexChart: BarChartWidget? = null
    var precipitationPercentageChart: BarChartWidget? = null
    var windChart: BarChartWidget? = null
    /**
     * Weather-server value from WeatherUtilities.getWeatherServer. The hasPrecipitationPercentage,
     * hasPressure and hasPrecipitationQuantity checks in onViewCreated and in bindWeatherData read
     * it; it stays 0 until onViewCreated assigns it.
     */
    var unitSystem = 0

    var hourlyScrollView: ScrollView? = null
    /**
     * GlobalLayoutListener reads graphScrollView; once onDestroyView nulls it, that listener's
     * onGlobalLayout does nothing.
     */
    var graphScrollView: ScrollView? = null

    /**
     * Passed to getWeatherServer in onViewCreated to work out unitSystem.
     */
    @Inject
    lateinit var rcHelper: RcHelper

    /**
     * Source of the wind speed and pressure units, which choose heading text, decimal places and
     * the wind chart's minimum scale.
     */
    @Inject
    lateinit var appSettings: AppSettings

    var recyclerView: RecyclerView? = null
    var temperatureChart: LineChartWidget? = null
    /**
     * Scoped to this fragment by viewModels(), so it survives view re-creation; its state flow of
     * hourly forecasts feeds the adapter and all charts.
     */
    val viewModel: WeatherGraphsViewModel by viewModels()

    /**
     * Given to the base class; it names the same layout that onCreateView inflates.
     */
    override val viewStubLayoutResource: Int
        get() = R.layout.frag_weather_graphs_hourly

    /** Whether the host's action bar is shown; scrolling the graphs down hides it. */
    var actionBarShown = true

    /**
     * The base's onCreateView still runs, but the view it returns is dropped. This fragment's view
     * is always a fresh inflation of frag_weather_graphs_hourly, with attachToRoot false so the
     * framework attaches it.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.frag_weather_graphs_hourly, container, false)
    }

    /**
     * Clears every view reference before super. The fragment can outlive its view, for example on
     * the back stack, and this keeps it from holding the destroyed tree. The collector and
     * GlobalLayoutListener then find nulls and skip their work. actionBarShown and unitSystem keep
     * their values.
     */
    override fun onDestroyView() {
        graphScrollView = null
        recyclerView = null
        temperatureChart = null
        humidityChart = null
        dewPointChart = null
        pressureChart = null
        precipitationChart = null
        precipitationPercentageChart = null
        windChart = null
        uvIndexChart = null
        hourlyScrollView = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is set once onCreateView returns, so v normally equals the view argument; if it
        // or the activity is null, all lookups and section hiding are skipped.
        val v = getView()
        if (v != null) {
            val currentActivity = activity
            if (currentActivity != null) {

                val location = manualLocation

                // Must be set before the hiding checks below and before bindWeatherData, since
                // both read unitSystem.
                unitSystem = WeatherUtilities.getWeatherServer(location, rcHelper, prefs)

                // findViewById returns null for an id the layout lacks, and every later use of
                // these fields goes through ?. for that reason.
                recyclerView = v.findViewById(R.id.rvPerHourForecast)

                temperatureChart = v.findViewById(R.id.tempchart)
                humidityChart = v.findViewById(R.id.humiditychart)
                dewPointChart = v.findViewById(R.id.dewpointchart)
                windChart = v.findViewById(R.id.windchart)
                precipitationChart = v.findViewById(R.id.precipchart)
                precipitationPercentageChart = v.findViewById(R.id.precipquantitychart)
                uvIndexChart = v.findViewById(R.id.uvindexchart)
                pressureChart = v.findViewById(R.id.pressurechart)

                hourlyScrollView = v.findViewById(R.id.svHourlyScrollView)
                graphScrollView = v.findViewById(R.id.sv_graphscrollview)

                // Over-scroll effects are turned off on both scroll views and the root; an
                // exception here is only logged, so setup continues.
                try {
                    hourlyScrollView?.overScrollMode = View.OVER_SCROLL_NEVER
                    graphScrollView?.overScrollMode = View.OVER_SCROLL_NEVER
                    v.findViewById<View>(R.id.cl_graph_hourly_rootview)?.overScrollMode =
                        View.OVER_SCROLL_NEVER
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Each graph section is hidden when appConfig.locations lacks its WeatherGraph
                // entry. The two hr_rounder views around the chart go with it.
                if (!appConfig.locations.contains(WeatherGraph.UvIndex)) {
                    v.findViewById<View>(R.id.hr_rounder5)?.visibility = View.GONE
                    v.findViewById<View>(R.id.hr_rounder4)?.visibility = View.GONE
                    uvIndexChart?.visibility = View.GONE
                }

                if (!appConfig.locations.contains(WeatherGraph.Temperature)) {
                    v.findViewById<View>(R.id.hr_rounder1)?.visibility = View.GONE
                    v.findViewById<View>(R.id.hr_rounder2)?.visibility = View.GONE
                    temperatureChart?.visibility = View.GONE
                }

                if (!appConfig.locations.contains(WeatherGraph.DewPoint)) {
                    v.findViewById<View>(R.id.hr_rounder_dew_point_2)?.visibility = View.GONE
                    v.findViewById<View>(R.id.hr_rounder_dew_point_1)?.visibility = View.GONE
                    dewPointChart?.visibility = View.GONE
                }

                if (!appConfig.locations.contains(WeatherGraph.Wind)) {
                    v.findViewById<View>(R.id.hr_rounder6)?.visibility = View.GONE
                    v.findViewById<View>(R.id.hr_rounder_wind)?.visibility = View.GONE
                    windChart?.visibility = View.GONE
                }

                if (!appConfig.locations.contains(WeatherGraph.Humidity)) {
                    v.findViewById<View>(R.id.hr_rounder_humidity_2)?.visibility = View.GONE
                    v.findViewById<View>(R.id.hr_rounder_humidity_1)?.visibility = View.GONE
                    humidityChart?.visibility = View.GONE
                }

                // For precipitation chance, pressure and quantity a section is hidden when the
                // unit system lacks that value or the graph isn't listed. Only the two surrounding
                // views are hidden here; the chart's own visibility is set by bindWeatherData from
                // whether any values arrive.
                if (!WeatherUtilities.hasPrecipitationPercentage(unitSystem) ||
                    !appConfig.locations.contains(WeatherGraph.PrecipitationPercentage)
                ) {
                    v.findViewById<View>(R.id.hr_rounder7)?.visibility = View.GONE
                    v.findViewById<View>(R.id.hr_rounder3)?.visibility = View.GONE
                }

                if (!WeatherUtilities.hasPressure(unitSystem) ||
                    !appConfig.locations.contains(WeatherGraph.Pressure)
                ) {
                    v.findViewById<View>(R.id.hr_rounder9)?.visibility = View.GONE
                    v.findViewById<View>(R.id.hr_rounder_pressure)?.visibility = View.GONE
                }

                if (!WeatherUtilities.hasPrecipitationQuantity(unitSystem) ||
                    !appConfig.locations.contains(WeatherGraph.PrecipitationQuantity)
                ) {
                    v.findViewById<View>(R.id.hr_rounder8)?.visibility = View.GONE
                    v.findViewById<View>(R.id.hr_rounder_precip_quantity)?.visibility = View.GONE
                }

                // Registered on graphScrollView's tree so that scroll and touch handling attach
                // after the first layout; nothing is registered if graphScrollView wasn't found.
                val vto = graphScrollView?.viewTreeObserver
                vto?.addOnGlobalLayoutListener(GlobalLayoutListener(this, currentActivity))
            }
        }

        // Binding runs here only if the base already holds weatherData. onViewCreated runs on the
        // main thread, and runOnUiThread runs the block at once there, so bindWeatherData finishes
        // before onViewCreated returns.
        if (weatherData != null && getView() != null) {
            try {
                applyTitleStyle()
                if (activity != null && !requireActivity().isFinishing) {
                    requireActivity().runOnUiThread { bindWeatherData(this) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sets the graph_title font and hourly_forecast text. It returns early when the fragment isn't
     * added or has no view, and it logs exceptions rather than throwing.
     */
    fun applyTitleStyle() {
        try {
            if (!isAdded)
                return

            val v = view ?: return

            val title = v.findViewById<TextView>(R.id.graph_title)

            // The != true test lets the block run both when activity is null and when it isn't
            // finishing.
            if (activity?.isFinishing != true) {
                val context = activity?.applicationContext
                title?.typeface = FontCache.getTypeface(context, "roboto-regular.ttf")
                title?.text = resources.getString(R.string.hourly_forecast)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View) {

    }

    companion object {
        /**
         * Binds one fragment instance: it sets heading fonts and texts, installs a new
         * HourlyGraphForecastAdapter and starts collecting viewModel.state. Each call launches
         * another collector on the view's lifecycle scope. Any exception is logged and stops the
         * rest of the binding.
         */
        fun bindWeatherData(fragmentWeatherGraphsHourly: FragmentWeatherGraphsHourly) {

            try {
                // Returns without binding when the fragment has no activity or view, or the
                // activity is finishing.
                val currentActivity = fragmentWeatherGraphsHourly.activity ?: return

                val v = fragmentWeatherGraphsHourly.view ?: return

                if (currentActivity.isFinishing) return

                // All nine TextViews get the same medium font, but their texts are filled only
                // inside the wcc check below, so without a current condition they keep only the
                // font.
                val tvRecord61 = v.findViewById<TextView>(R.id.record6_1)
                val tvRecord62 = v.findViewById<TextView>(R.id.record6_2)
                val tvRecord63 = v.findViewById<TextView>(R.id.record6_3)
                val tvRecord64 = v.findViewById<TextView>(R.id.record6_4)
                val tvRecord65 = v.findViewById<TextView>(R.id.record6_5)
                val tvRecord66 = v.findViewById<TextView>(R.id.record6_6)

                val tvRecord71 = v.findViewById<TextView>(R.id.record7_1)
                val tvRecord72 = v.findViewById<TextView>(R.id.record7_2)
                val tvRecord73 = v.findViewById<TextView>(R.id.record7_3)

                tvRecord61?.typeface = FontCache.getTypeface(currentActivity, "roboto-medium.ttf")
                tvRecord62?.typeface = FontCache.getTypeface(currentActivity, "roboto-medium.ttf")
                tvRecord63?.typeface = FontCache.getTypeface(currentActivity, "roboto-medium.ttf")
                tvRecord64?.typeface = FontCache.getTypeface(currentActivity, "roboto-medium.ttf")
                tvRecord65?.typeface = FontCache.getTypeface(currentActivity, "roboto-medium.ttf")
                tvRecord66?.typeface = FontCache.getTypeface(currentActivity, "roboto-medium.ttf")
                tvRecord71?.typeface = FontCache.getTypeface(currentActivity, "roboto-medium.ttf")
                tvRecord72?.typeface = FontCache.getTypeface(currentActivity, "roboto-medium.ttf")
                tvRecord73?.typeface = FontCache.getTypeface(currentActivity, "roboto-medium.ttf")

                // Current condition for location index 0. When it is null nothing below runs: no
                // texts, no adapter and no chart collection.
                val wcc = WeatherUtilities.getCurrentCondition(
                    currentActivity,
                    fragmentWeatherGraphsHourly.prefs,
                    0
                )

                if (wcc != null) {
                    // wd is the current temperature in the unit that isCelsius picks from prefs.
                    val wd = WeatherUtilities.convertTemperature(wcc.tempCelsius, ApplicationUtilities.isCelsius(fragmentWeatherGraphsHourly.prefs))
                    // When clampedLocationIndex isn't 0, record6_2 shows location 0's temperature
                    // and name; for example, wd 21 gives "21° " followed by that name. When it is
                    // 0 the view is hidden.
                    if (fragmentWeatherGraphsHourly.clampedLocationIndex != 0) {
                        tvRecord62?.text =
                            "$wd\u00b0 " + Locations.getInstance(currentActivity).get(0)
                                .locationName
                    } else {
                        tvRecord62?.visibility = View.GONE
                    }

                    tvRecord73?.text =
                        fragmentWeatherGraphsHourly.requireActivity().resources.getString(R.string.st_forecast_text)
                    // Headings follow the pattern label (unit). The temperature unit comes from
                    // the temperatureUnit preference with "f" as default, the wind unit from
                    // appSettings, and humidity is fixed at %.
                    tvRecord61?.text =
                        fragmentWeatherGraphsHourly.requireActivity().resources.getString(R.string.st_temperature) + " (" + WeatherUnitUtilities.getTemperatureUnitText(
                            currentActivity,
                            fragmentWeatherGraphsHourly.prefs.getString("temperatureUnit", "f")
                        ) + ")"
                    tvRecord72?.text =
                        fragmentWeatherGraphsHourly.getString(R.string.st_hourly_forecast)
                    tvRecord66?.text =
                        fragmentWeatherGraphsHourly.requireActivity().resources.getString(R.string.st_wind_speed) + " (" + WeatherUnitUtilities.getWindSpeedUnitText(
                            currentActivity,
                            fragmentWeatherGraphsHourly.appSettings.windSpeedUnit
                        ) + ")"
                    tvRecord71?.text =
                        fragmentWeatherGraphsHourly.requireActivity().resources.getString(R.string.st_humidity) + " (%)"

                    // Precipitation and pressure headings are written only when unitSystem
                    // supports them; otherwise those views keep whatever text they already had.
                    if (WeatherUtilities.hasPrecipitationQuantity(
                            fragmentWeatherGraphsHourly.unitSystem
                        )
                    ) {
                        tvRecord63?.text =
                            fragmentWeatherGraphsHourly.requireActivity().resources.getString(R.string.st_precipitation) + " (" + WeatherUnitUtilities.getPrecipitationUnitText(
                                currentActivity,
                                ApplicationUtilities.getPrecipitationUnit(
                                    fragmentWeatherGraphsHourly.prefs
                                )
                            ) + ")"
                    }

                    if (WeatherUtilities.hasPrecipitationPercentage(
                            fragmentWeatherGraphsHourly.unitSystem
                        )
                    ) {
                        tvRecord64?.text =
                            fragmentWeatherGraphsHourly.requireActivity().resources.getString(R.string.st_precipitation) + " (%)"
                    }

                    if (WeatherUtilities.hasPressure(
                            fragmentWeatherGraphsHourly.unitSystem
                        )
                    ) {
                        tvRecord65?.text =
                            fragmentWeatherGraphsHourly.requireActivity().resources.getString(R.string.st_pressure) + " (" + WeatherUnitUtilities.getPressureUnitText(
                                currentActivity,
                                ApplicationUtilities.getPressureUnit(
                                    fragmentWeatherGraphsHourly.prefs
                                )
                            ) + ")"
                    }

                    // The theme is loaded once per bind and captured by the collector, so later
                    // emissions keep this theme's graphLineColor until the next bind.
                    val theme = WeatherThemeUtilities.loadTheme(
                        fragmentWeatherGraphsHourly.requireContext(),
                        fragmentWeatherGraphsHourly.appConfig,
                        fragmentWeatherGraphsHourly.prefs
                    )

                    // A new adapter per bind replaces any earlier one on recyclerView, and only
                    // this adapter receives submitList from the collector below.
                    val hourlyGraphForecastAdapter = HourlyGraphForecastAdapter(
                        fragmentWeatherGraphsHourly.requireContext(),
                        fragmentWeatherGraphsHourly.appConfig,
                        theme,
                        fragmentWeatherGraphsHourly.prefs
                    )
                    fragmentWeatherGraphsHourly.recyclerView?.adapter = hourlyGraphForecastAdapter

                    // This lifecycleScope belongs to the view, so collection ends when the view
                    // is destroyed. The null-safe chart references keep late
                    // emissions harmless.
                    fragmentWeatherGraphsHourly.viewLifecycleOwner.lifecycleScope.launchSafely {
                        // collectLatest cancels the block for an older list if it is still
                        // suspended when a newer list arrives. Each emission redraws the adapter
                        // and every chart from that complete list.
                        fragmentWeatherGraphsHourly.viewModel.state.collectLatest { forecasts ->
                            hourlyGraphForecastAdapter.submitList(forecasts)

                            // wind chart
                            fragmentWeatherGraphsHourly.windChart?.let { chart ->
                                val speeds = forecasts.mapNotNull { forecast -> forecast.wind.speed }
                                // speeds drops forecasts without a wind speed, so chart position n
                                // is the nth forecast that has one, not necessarily the nth hour;
                                // an empty list hides the chart.
                                chart.visibility = if (speeds.isNotEmpty()) View.VISIBLE else View.GONE
                                chart.chartColor = theme.graphLineColor
                                chart.invalidate()

                                fragmentWeatherGraphsHourly.activity?.let {
                                    // One icon per value in speeds; forecasts whose speed was
                                    // dropped are skipped.
                                    chart.setIcons(
                                        forecasts.filter { forecast -> forecast.wind.speed != null }.map { forecast ->
                                            ContextCompat.getDrawable(
                                                it.applicationContext,
                                                WeatherUtilities.getWindDirectionIcon(forecast.wind.direction)
                                            )
                                        }
                                    )
                                }

                                // km/h and Beaufort are shown with no decimals; other units leave
                                // roundPlaces as it was.
                                if (fragmentWeatherGraphsHourly.appSettings.windSpeedUnit == WeatherUnits.WindSpeedUnit.kmph || fragmentWeatherGraphsHourly.appSettings.windSpeedUnit == WeatherUnits.WindSpeedUnit.beaufort) {
                                    chart.roundPlaces = 0
                                    chart.invalidate()
                                }
                                chart.setData(speeds.toTypedArray())
                                // The scale top is the larger of the highest speed and the unit's
                                // minimum wind scale, so light winds don't fill the chart. Speeds
                                // 3 and 5 with a minimum of 10 give 10, and an empty list gives
                                // the minimum.
                                chart.setMaxValue(
                                    max(
                                        speeds.maxOrNull() ?: 0f,
                                        WeatherUtilities.getMinWindScale(
                                            fragmentWeatherGraphsHourly.appSettings.windSpeedUnit
                                        )
                                    )
                                )
                            }

                            // temperature chart
                            fragmentWeatherGraphsHourly.temperatureChart?.let { chart ->
                                val temperatures = forecasts.map { it.temperature.value }.toTypedArray()
                                chart.visibility = if (temperatures.isEmpty()) View.GONE else View.VISIBLE
                                chart.gradientList = theme.graphLineColor
                                // Both gradient ends get the same positive-temperature colour,
                                // which also becomes the line colour, with white points.
                                chart.setGradientColors(
                                    GraphicsUtils.getColor(
                                        R.color.body_text_1_positive_temp,
                                        chart.context
                                    ),
                                    GraphicsUtils.getColor(
                                        R.color.body_text_1_positive_temp,
                                        chart.context
                                    )
                                )
                                chart.lineColor = GraphicsUtils.getColor(
                                    R.color.body_text_1_positive_temp,
                                    chart.context
                                )
                                chart.pointColor = Color.WHITE
                                chart.invalidate()
                                chart.setData(temperatures, emptyArray())
                            }

                            // humidity chart
                            fragmentWeatherGraphsHourly.humidityChart?.let { chart ->
                                val humidities = forecasts.map { forecast ->
                                    forecast.humidityPercentage
                                }.toTypedArray()
                                // Humidity also keeps one point per forecast; it is hidden only
                                // when the list itself is empty.
                                chart.visibility = if (humidities.isEmpty()) View.GONE else View.VISIBLE
                                chart.gradientList = theme.graphLineColor
                                chart.setGradientColors(
                                    GraphicsUtils.getColor(
                                        R.color.body_text_1_humidity,
                                        chart.context
                                    ),
                                    GraphicsUtils.getColor(
                                        R.color.body_text_1_humidity,
                                        chart.context
                                    )
                                )
                                chart.lineColor = GraphicsUtils.getColor(
                                    R.color.body_text_1_humidity,
                                    chart.context
                                )
                                chart.pointColor = Color.WHITE
                                chart.invalidate()
                                chart.setData(humidities, emptyArray())
                            }

                            // uv index chart
                            fragmentWeatherGraphsHourly.uvIndexChart?.let { chart ->
                                val uvIndices = forecasts.mapNotNull { forecast ->
                                    forecast.uvIndex?.toFloat()
                                }

                                // UvIndex membership is checked again here because this line
                                // recomputes visibility on every emission and would otherwise show
                                // a chart that onViewCreated hid.
                                chart.visibility = if (uvIndices.isEmpty() || !fragmentWeatherGraphsHourly.appConfig.locations.contains(WeatherGraph.UvIndex)) View.GONE else View.VISIBLE
                                chart.setColors(theme.graphLineColor)

                                val data = uvIndices.map {
                                    val uvi = it.toInt()
                                    // Values are truncated before banding, so 7.9 becomes 7 and
                                    // gets the uv_6 colour. 0, 1–2, 3–5, 6–7 and 8–10 have their
                                    // own colours; any other value uses uv_11.
                                    val uvColor = when (uvi) {
                                        0 -> GraphicsUtils.getColor(
                                            R.color.body_text_1_uv_0,
                                            chart.context
                                        )
                                        in 1..2 -> GraphicsUtils.getColor(
                                            R.color.body_text_1_uv_1,
                                            chart.context
                                        )
                                        in 3..5 -> GraphicsUtils.getColor(
                                            R.color.body_text_1_uv_4,
                                            chart.context
                                        )
                                        in 6..7 -> GraphicsUtils.getColor(
                                            R.color.body_text_1_uv_6,
                                            chart.context
                                        )
                                        in 8..10 -> GraphicsUtils.getColor(
                                            R.color.body_text_1_uv_8,
                                            chart.context
                                        )
                                        else -> GraphicsUtils.getColor(
                                            R.color.body_text_1_uv_11,
                                            chart.context
                                        )
                                    }
                                    Pair(it, uvColor)
                                }
                                chart.setData(uvIndices.toTypedArray())
                            }

                            // precipitation chart
                            fragmentWeatherGraphsHourly.precipitationChart?.let { chart ->
                                val quantities = forecasts.mapNotNull { f -> f.precipitation.quantity }
                                chart.visibility = if (quantities.isEmpty()) View.GONE else View.VISIBLE
                                // The unit is read from the first forecast only and compared by
                                // enum name.
                                if (forecasts.firstOrNull()?.precipitation?.unit == WeatherUnits.PrecipitationUnit.`in`.name) {
                                    chart.roundPlaces = 2
                                    chart.invalidate()
                                } else {
                                    chart.roundPlaces = 2
                                    chart.invalidate()
                                }
                                chart.setColors(
                                    theme.graphLineColor,
                                    GraphicsUtils.getColor(
                                        R.color.body_text_1_precipitation,
                                        chart.context
                                    )
                                )
                                chart.setData(quantities.toTypedArray())
                                // A floor of 0.5 keeps small amounts from filling the chart.
                                // Values 0.1 and 0.2 give a top of 0.5, a value of 1.2 gives 1.2,
                                // and no values give 0.5.
                                chart.setMaxValue(
                                    max(quantities.maxOrNull() ?: 0.5f, 0.5f)
                                )
                            }

                            // precipitation percentage chart
                            fragmentWeatherGraphsHourly.precipitationPercentageChart?.let { chart ->
                                val percentages = forecasts.mapNotNull { forecast -> forecast.precipitation.percentage }
                                // Hours without a precipitation chance are dropped; an empty
                                // result hides the chart.
                                chart.visibility = if (percentages.isEmpty()) View.GONE else View.VISIBLE

                                chart.setColors(
                                    GraphicsUtils.getColor(
                                        R.color.body_text_1_precipitation,
                                        chart.context
                                    ),
                                    GraphicsUtils.getColor(
                                        R.color.body_text_1_precipitation,
                                        chart.context
                                    )
                                )
                                chart.setColors(
                                    theme.graphLineColor,
                                    GraphicsUtils.getColor(
                                        R.color.body_text_1_precipitation,
                                        chart.context
                                    )
                                )
                                chart.setData(percentages.toTypedArray())
                            }

                            // dew point chart
                            fragmentWeatherGraphsHourly.dewPointChart?.let { chart ->
                                val values = forecasts.mapNotNull { forecast -> forecast.temperature.dewPoint }

                                // Hours without a dew point are dropped. The chart reuses the
                                // humidity colour for both gradient ends and the line.
                                chart.visibility = if (values.isEmpty()) View.GONE else View.VISIBLE
                                chart.gradientList = theme.graphLineColor
                                chart.setGradientColors(
                                    GraphicsUtils.getColor(
                                        R.color.body_text_1_humidity,
                                        chart.context
                                    ),
                                    GraphicsUtils.getColor(
                                        R.color.body_text_1_humidity,
                                        chart.context
                                    )
                                )
                                chart.lineColor = GraphicsUtils.getColor(
                                    R.color.body_text_1_humidity,
                                    chart.context
                                )
                                chart.pointColor = Color.WHITE
                                chart.invalidate()
                                chart.setData(values.toTypedArray(), emptyArray())
                            }

                            // pressure chart
                            fragmentWeatherGraphsHourly.pressureChart?.let { chart ->
                                val values = forecasts.mapNotNull { forecast ->
                                    forecast.pressure.value
                                }

                                // Hours without a pressure value are dropped; an empty result
                                // hides the chart.
                                chart.visibility = if (values.isEmpty()) View.GONE else View.VISIBLE
                                // hPa, Pa and mbar values get no decimals, for example 1013; any
                                // other pressure unit gets two, for example 29.92.
                                if (fragmentWeatherGraphsHourly.appSettings.pressureUnit == WeatherUnits.PressureUnit.hpa ||
                                    fragmentWeatherGraphsHourly.appSettings.pressureUnit == WeatherUnits.PressureUnit.pa ||
                                    fragmentWeatherGraphsHourly.appSettings.pressureUnit == WeatherUnits.PressureUnit.mbar
                                ) {
                                    chart.roundPlaces = 0
                                    chart.invalidate()
                                } else {
                                    chart.roundPlaces = 2
                                    chart.invalidate()
                                }
                                chart.gradientList = theme.graphLineColor
                                chart.setGradientColors(
                                    GraphicsUtils.getColor(
                                        R.color.body_text_1_pressure,
                                        chart.context
                                    ),
                                    GraphicsUtils.getColor(
                                        R.color.body_text_1_pressure,
                                        chart.context
                                    )
                                )
                                chart.lineColor = GraphicsUtils.getColor(
                                    R.color.body_text_1_pressure,
                                    chart.context
                                )
                                chart.pointColor = Color.WHITE
                                chart.invalidate()
                                chart.setData(values.toTypedArray(), emptyArray())
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
