/*
 * Shows a daily forecast as a scrolling list plus up to six charts (temperature, humidity,
 * pressure, precipitation amount, precipitation chance and wind), all filled from the view model's
 * daily forecast stream. onViewCreated binds the views, works out a region code that, together
 * with the app config, decides which chart cards stay visible, and waits for the main scroll
 * view's first layout before attaching scroll and touch listeners. applyLabels then sets fonts and
 * unit-bearing titles and starts collecting forecasts. Each emission builds a fresh list adapter
 * and pushes per-field value arrays into the charts. onDestroyView detaches the scroll listener
 * and drops every view reference, so the view fields are non-null only between onViewCreated and
 * onDestroyView.
 */
package com.zalrotra.graphs

import com.zalrotra.common.weather.forecast.BaseForecastFragment
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ScrollChangedListener
import app.callbacks.TouchListener
import com.zalrotra.config.RcHelper
import com.zalrotra.domain.base.launchJob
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

/**
 * Hilt-injected fragment that extends the forecast base through its generated parent; prefs,
 * appConfig, manualLocation and host come from that base.
 */
@AndroidEntryPoint(BaseForecastFragment::class)
class FragmentWeatherGraphsDaily : Hilt_FragmentWeatherGraphsDaily(), View.OnClickListener {
    /**
     * Scoped to this fragment through viewModels(); its dailyForecasts flow is the only data
     * source for the list and every chart.
     */
    private val viewModel: WeatherGraphsViewModel by viewModels<WeatherGraphsViewModel>()

    /**
     * These view fields are assigned in onViewCreated and set back to null in onDestroyView, which
     * is why every use goes through ?. or a null check.
     */
    private var scrollViewGraphs: ScrollView? = null
    var scrollViewMain: ScrollView? = null
    private var scrollObserver: ViewTreeObserver? = null
    private var scrollChangedListener: ScrollChangedListener? = null

    private var recyclerView: RecyclerView? = null
    private var temperatureChart: LineChartWidget? = null
    private var humidityChart: LineChartWidget? = null
    private var pressureChart: LineChartWidget? = null
    private var quantityChart: BarChartWidget? = null
    private var percentageChart: BarChartWidget? = null
    private var windChart: BarChartWidget? = null

    /**
     * Field-injected by Hilt, so they can be read only after injection, from onViewCreated onward.
     */
    @Inject lateinit var rcHelper: RcHelper
    @Inject lateinit var appSettings: AppSettings
    /**
     * Stays 0 until onViewCreated computes it; only the card visibility checks in onViewCreated
     * read it.
     */
    private var regionCode = 0

    /**
     * Names the same layout that onCreateView inflates directly.
     */
    override val viewStubLayoutResource: Int
        get() = R.layout.fragment_weather_graphs_daily

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // The returned view is this fragment's own inflation; the value from super.onCreateView is
        // not used.
        return inflater.inflate(R.layout.fragment_weather_graphs_daily, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // All binding and visibility work needs the root view; if it is null that work is skipped
        // and only the label step further down runs.
        val rootView = this.view
        if (rootView != null) {
            // Computed before the visibility checks because the precipitation chance,
            // precipitation amount, wind and pressure checks all depend on it.
            regionCode = WeatherUtilities.getRegionCode(
                    manualLocation,
                    rcHelper,
                    prefs)

            // The chart fields stay set even when their card containers are hidden below, so
            // applyLabels still pushes data into hidden charts.
            recyclerView = rootView.findViewById<RecyclerView>(R.id.recycler_view)
            temperatureChart = rootView.findViewById<LineChartWidget>(R.id.temp_graph)
            humidityChart = rootView.findViewById<LineChartWidget>(R.id.humidity_graph)
            windChart = rootView.findViewById<BarChartWidget>(R.id.wind_graph)
            quantityChart = rootView.findViewById<BarChartWidget>(R.id.quantity_graph)
            percentageChart = rootView.findViewById<BarChartWidget>(R.id.percentage_graph)
            pressureChart = rootView.findViewById<LineChartWidget>(R.id.pressure_graph)
            scrollViewGraphs = rootView.findViewById<ScrollView>(R.id.scroll_view_graphs)
            scrollViewMain = rootView.findViewById<ScrollView>(R.id.scroll_view)

            // A failure while changing overscroll mode is printed and skipped, so the rest of the
            // view setup still runs.
            try {
                scrollViewGraphs?.overScrollMode = View.OVER_SCROLL_NEVER
                scrollViewMain?.overScrollMode = View.OVER_SCROLL_NEVER
                rootView.findViewById<View>(R.id.ad_card)?.overScrollMode =
                    View.OVER_SCROLL_NEVER
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // apply hidden pref
            if (!appConfig.hiddenCards.contains(WeatherGraph.Temperature)) {
                // Each card is hidden as a pair, its label container and its graph container
                // together, so no title is left without its chart.
                rootView.findViewById<View>(R.id.temp_graph_label_container)?.visibility = View.GONE
                rootView.findViewById<View>(R.id.temp_graph_container)?.visibility = View.GONE
            }

            if (!WeatherUtilities.usesPrecipitationProbability(regionCode) ||
                !appConfig.hiddenCards.contains(WeatherGraph.PrecipitationPercentage)
            ) {
                rootView.findViewById<View>(R.id.chance_of_rain_graph_label_container)?.visibility = View.GONE
                rootView.findViewById<View>(R.id.chance_of_rain_graph_container)?.visibility = View.GONE
            }

            if (!WeatherUtilities.showForecastPrecipitationAmount(regionCode) ||
                !appConfig.hiddenCards.contains(WeatherGraph.PrecipitationQuantity)
            ) {
                rootView.findViewById<View>(R.id.rainfall_graph_label_container)?.visibility = View.GONE
                rootView.findViewById<View>(R.id.rainfall_graph_container)?.visibility = View.GONE
            }

            if (!WeatherUtilities.showForecastWind(regionCode) ||
                !appConfig.hiddenCards.contains(WeatherGraph.Wind)
            ) {
                rootView.findViewById<View>(R.id.wind_graph_label_container)?.visibility = View.GONE
                rootView.findViewById<View>(R.id.wind_graph_container)?.visibility = View.GONE
            }

            if (regionCode == 12 ||
                !appConfig.hiddenCards.contains(WeatherGraph.Pressure)
            ) {
                rootView.findViewById<View>(R.id.pressure_graph_label_container)?.visibility = View.GONE
                rootView.findViewById<View>(R.id.pressure_graph_container)?.visibility = View.GONE
            }

            if (!appConfig.hiddenCards.contains(WeatherGraph.Humidity)) {
                rootView.findViewById<View>(R.id.humidity_graph_label_container)?.visibility = View.GONE
                rootView.findViewById<View>(R.id.humidity_graph_container)?.visibility = View.GONE
            }

            // Scroll and touch handling is attached only after the first layout pass of the main
            // scroll view, not immediately in onViewCreated.
            val viewTreeObserver = scrollViewMain?.viewTreeObserver
            if (viewTreeObserver != null) {
                viewTreeObserver.addOnGlobalLayoutListener(
                    object : ViewTreeObserver.OnGlobalLayoutListener {
                        // Removing itself first makes this run only once; later layout passes
                        // would otherwise add another scroll listener each time.
                        override fun onGlobalLayout() {
                            // The null check covers the case where onDestroyView has already
                            // cleared scrollViewMain before the first layout arrives.
                            if (scrollViewMain != null) {
                                scrollViewMain!!.viewTreeObserver!!
                                    .removeOnGlobalLayoutListener(this)
                                // Kept, with the observer it is added to, so that onDestroyView
                                // can remove it.
                                scrollChangedListener =
                                    ScrollChangedListener(this@FragmentWeatherGraphsDaily, 1)
                                scrollObserver = scrollViewMain!!.viewTreeObserver
                                scrollObserver!!.addOnScrollChangedListener(
                                    scrollChangedListener,
                                )
                                // The touch listener is set on the view itself, not on the
                                // observer, and onDestroyView does not clear it.
                                scrollViewMain!!.setOnTouchListener(
                                    TouchListener(this@FragmentWeatherGraphsDaily, 2),
                                )
                            }
                        }
                    },
                )
            }
        }

        // Labels and data binding start only while the fragment has a host and its activity is not
        // finishing; any exception is printed rather than thrown.
        if (host != null) {
            try {
                if (activity != null && !requireActivity().isFinishing()) {
                    // Posted through the activity's UI thread, where applyLabels reads views and
                    // starts a lifecycle-bound collection.
                    activity?.runOnUiThread { applyLabels() }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sets the header and chart titles, then starts collecting forecasts. It reads the chart
     * fields only when each emission arrives, so onViewCreated must have bound them first.
     */
    private fun applyLabels() {
        // title
        try {
            // The header title is set inside its own try block, so a failure here does not stop
            // the chart labels below.
            if (isAdded && view != null) {
                val tv = view?.findViewById<TextView?>(R.id.header_title)
                if (activity == null || !requireActivity().isFinishing()) {
                    val context: Context = requireActivity().applicationContext
                    tv?.typeface = FontCache.getTypeface(context, "roboto-regular.ttf")
                    tv?.text = resources.getString(R.string.widget_type_forecast_daily)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Returns before any collection starts when the view is gone or the activity is finishing,
        // which leaves the list and charts empty.
        val rootView = this.view ?: return
        val currentActivity = this.activity
        if (null == currentActivity || currentActivity.isFinishing) {
            return
        }

        val graphTempTv = rootView.findViewById<TextView?>(R.id.temp_grah_label)
        val graphTempLabel2Tv = rootView.findViewById<TextView?>(R.id.temp_graph_label_2)
        val graphRainfallTv = rootView.findViewById<TextView?>(R.id.rainfall_graph_label)
        val graphChanceOfRainTv = rootView.findViewById<TextView?>(R.id.chance_of_rain_graph_label)
        val graphPressureTv = rootView.findViewById<TextView?>(R.id.pressure_graph_label)
        val graphWindTv = rootView.findViewById<TextView?>(R.id.wind_graph_label)
        val graphHumidity = rootView.findViewById<TextView?>(R.id.humidity_graph_label)

        // Every chart title uses the same cached medium typeface; the header above uses the
        // regular one.
        graphTempTv?.typeface = FontCache.getTypeface(currentActivity, "roboto-medium.ttf")
        graphTempLabel2Tv?.typeface = FontCache.getTypeface(currentActivity, "roboto-medium.ttf")
        graphRainfallTv?.typeface = FontCache.getTypeface(currentActivity, "roboto-medium.ttf")
        graphChanceOfRainTv?.typeface =
            FontCache.getTypeface(currentActivity, "roboto-medium.ttf")
        graphPressureTv?.typeface = FontCache.getTypeface(currentActivity, "roboto-medium.ttf")
        graphWindTv?.typeface = FontCache.getTypeface(currentActivity, "roboto-medium.ttf")
        graphHumidity?.typeface = FontCache.getTypeface(currentActivity, "roboto-medium.ttf")

        // temperature
        graphTempTv?.text =
            resources.getString(R.string.pref_weatherunit_title) + " (" +
                    WeatherUnitUtilities.getTemperatureUnitLetter(
                        currentActivity,
                        prefs.getString("temperatureUnit", "f")
                    ) + ")"
        // The second temperature label is always hidden, whatever the settings; only the first one
        // carries a title.
        graphTempLabel2Tv?.visibility = View.GONE

        // precipitation probability
        graphChanceOfRainTv?.text =
            resources.getString(R.string.widget_forecast_precipitation) + " (%)"


        // precipitation
        graphRainfallTv?.text =
            resources.getString(R.string.widget_forecast_precipitation) +
                    " (" +
                    WeatherUnitUtilities.getPrecipUnitLetter(
                        currentActivity,
                        ApplicationUtilities.getPrecipitationUnit(prefs)
                    ) +
                    ")"

        // pressure
        graphPressureTv?.text =
            resources.getString(R.string.widget_forecast_pressure) + " (" + WeatherUnitUtilities.getPressureUnitText(
                currentActivity,
                ApplicationUtilities.getPressureUnit(prefs)
            ) + ")"

        // wind speed
        graphWindTv?.text =
            resources.getString(R.string.hourly_details_wind_speed) + " (" +
                    WeatherUnitUtilities.getWindSpeedUnitText(
                        currentActivity, appSettings.windSpeedUnit
                    ) + ")"

        // humidity
        graphHumidity?.text =
            resources.getString(R.string.humidity) + " (%)"

        // set data to list adapter and widgets
        (viewLifecycleOwner.lifecycleScope).launchJob(
            block = {
                viewModel.dailyForecasts.collect {forecasts ->
                    // set data to adapter

                    val bgBitmap =
                        WeatherThemeUtilities.loadTheme(requireContext(), appConfig, prefs)
                    // Runs on every forecast emission. It reloads the theme and builds a new
                    // adapter sized to the current list, replacing the previous one, and the
                    // theme's text color is then reused by every chart below.
                    val graphsAdapter =
                        DailyGraphForecastAdapter(
                            requireContext(),
                            prefs,
                            appConfig,
                            bgBitmap,
                            forecasts.size,
                        )

                    // The adapter is attached before submitList, so the new list is delivered to
                    // the adapter that is already on screen.
                    recyclerView?.adapter = graphsAdapter
                    graphsAdapter.submitList(forecasts)

                    // Lows and highs go in as two arrays in forecast order, low first. Stock mode
                    // is switched on for the color setup and off again after setData, and each
                    // invalidate asks the view to redraw.
                    temperatureChart?.let { chart ->
                        chart.setUseForStocks(true)
                        // Min points are drawn in red and max points in blue.
                        chart.setMinPointColor(
                            GraphicsUtils.getColor(R.color.key_acc_red, chart.context)
                        )
                        chart.setMaxPointColor(
                            GraphicsUtils.getColor(R.color.key_acc_blue, chart.context)
                        )
                        chart.invalidate()

                        chart.setTextColor(bgBitmap.textColor)
                        chart.invalidate()

                        chart.setData(
                            forecasts.map { it.lowTemperature }.toTypedArray(),
                            forecasts.map { it.highTemperature }.toTypedArray(),
                        )

                        chart.setUseForStocks(false)
                        chart.invalidate()

                    }

                        // Wind speeds and direction icons are both built from forecasts with a
                        // non-null speed, so the two arrays have the same length.
                        windChart?.let { chart ->

                            chart.setTextColor(bgBitmap.textColor)
                            chart.invalidate()

                            // There is one icon per forecast that has a speed, matching the speed
                            // array below, which leaves out null speeds, so the two line up by
                            // index.
                            activity?.let { activity ->
                                val icons = forecasts.filter { it.wind.speed != null }.map {
                                    // The icon depends only on the forecast's wind direction; the
                                    // speed is not used to choose it.
                                    ContextCompat.getDrawable(
                                        activity.applicationContext,
                                        WeatherUtilities.getWindDirectionIconResource(it.wind.direction)
                                    )
                                }
                                chart.setIcons(icons)
                            }

                            // km/h and Beaufort both round to whole numbers; any other unit keeps
                            // whatever roundPlaces value the chart already has.
                            if (appSettings.windSpeedUnit == WeatherUnits.WindSpeedUnit.kmph) {
                                chart.roundPlaces = 0
                                chart.invalidate()
                            } else if (appSettings.windSpeedUnit == WeatherUnits.WindSpeedUnit.beaufort) {
                                chart.roundPlaces = 0
                                chart.invalidate()
                            }

                            // Null speeds are dropped rather than zeroed, so the array can be
                            // shorter than the forecast list; speeds 12, null, 8 give [12, 8].
                            val windSpeedValues = mutableListOf<Float>().apply {
                                forecasts.forEach { forecast ->
                                    forecast.wind.speed?.let { add(it) }
                                }
                            }.toTypedArray()

                            chart.setData(windSpeedValues)

                            // The scale ceiling is never below the unit's minimum wind scale: with
                            // a minimum of 10, speeds [4, 7] give 10, [15] gives 15, and no speeds
                            // at all give 10.
                            val max = max(
                                windSpeedValues.maxOrNull() ?: 0f,
                                WeatherUtilities.getMinWindScale(appSettings.windSpeedUnit)
                            )
                            chart.setMaxValue(max)

                        }

                        // Unlike the other charts, every forecast adds a value here, so the array
                        // length always equals the forecast count; quantities null and 2.5 give
                        // [0, 2.5].
                        quantityChart?.let { chart ->

                            // missing quantities are drawn as zero
                            val precipQtyValues = mutableListOf<Float>().apply {
                                forecasts.forEach { forecast ->
                                    add(forecast.precipitation.quantity ?: 0f)
                                }
                            }.toTypedArray()

                            // Because nulls become 0, this chart is hidden only when there are no
                            // forecasts at all.
                            chart.visibility =
                                if (precipQtyValues.isNotEmpty()) View.VISIBLE else View.GONE

                            // The first forecast's unit decides rounding for the whole chart, and
                            // an empty list leaves rounding unchanged. Only the inch unit name
                            // switches to 2 decimal places.
                            forecasts.firstOrNull()?.precipitation?.unit?.let {

                                if (it == WeatherUnits.PrecipitationUnit.`in`.name) {
                                    chart.roundPlaces = 2
                                    chart.invalidate()
                                }
                            }

                            // Both bar charts for precipitation use the theme text color plus the
                            // grey accent.
                            chart.setColors(
                                bgBitmap.textColor,
                                GraphicsUtils.getColor(
                                    R.color.key_acc_grey,
                                    chart.context
                                )
                            )
                            chart.setData(precipQtyValues)

                            // The ceiling is at least 3: values [0.4, 1.1] give 3, [5.2] gives
                            // 5.2, and an empty array gives 3.
                            val maxPlusBuffer = max(
                                precipQtyValues.maxOrNull() ?: 0f,
                                3f
                            )
                            chart.setMaxValue(maxPlusBuffer)
                        }

                        // Only non-null percentages are kept, so the chart is hidden when every
                        // forecast lacks one. No max value is set for this chart.
                        percentageChart?.let { chart ->

                            val precipPercentageValues =
                                mutableListOf<Float>().apply {
                                    forecasts.forEach { forecast ->
                                        forecast.precipitation.percentage?.let { add(it) }
                                    }
                                }.toTypedArray()

                            chart.visibility =
                                if (precipPercentageValues.isNotEmpty()) View.VISIBLE else View.GONE

                            chart.setColors(
                                bgBitmap.textColor,
                                GraphicsUtils.getColor(
                                    R.color.key_acc_grey,
                                    chart.context
                                )
                            )
                            chart.setData(precipPercentageValues)
                        }

                        // Only non-null pressures are plotted, and the chart is hidden when none
                        // exist. The second data array is passed empty, so a single line is drawn.
                        pressureChart?.let { chart ->

                            val pressureValues =
                                mutableListOf<Float>().apply {
                                    forecasts.forEach { forecast ->
                                        forecast.pressure.value?.let { add(it) }
                                    }
                                }.toTypedArray()

                            chart.visibility =
                                if (pressureValues.isNotEmpty()) View.VISIBLE else View.GONE
                            chart.setTextColor(bgBitmap.textColor)
                            // High, low and min point all use the yellow accent; only the max
                            // point differs, drawn in white.
                            chart.setHighLowColors(
                                GraphicsUtils.getColor(
                                    R.color.key_acc_yellow,
                                    chart.context
                                ),
                                GraphicsUtils.getColor(
                                    R.color.key_acc_yellow,
                                    chart.context
                                )
                            )
                            chart.setMinPointColor(
                                GraphicsUtils.getColor(
                                    R.color.key_acc_yellow,
                                    chart.context
                                )
                            )
                            chart.setMaxPointColor(Color.WHITE)
                            chart.invalidate()
                            chart.setData(pressureValues, emptyArray())
                        }

                        // Integer humidity values are converted to floats, nulls are skipped, and
                        // the chart is hidden when none remain. Its colors mirror the pressure
                        // chart, with green in place of yellow.
                        humidityChart?.let { chart ->

                            val humidityValues =
                                mutableListOf<Float>().apply {
                                    forecasts.forEach { forecast ->
                                        forecast.humidity?.let { add(it.toFloat()) }
                                    }
                                }.toTypedArray()

                            chart.visibility =
                                if (humidityValues.isNotEmpty()) View.VISIBLE else View.GONE
                            chart.setTextColor(bgBitmap.textColor)
                            chart.setHighLowColors(
                                GraphicsUtils.getColor(
                                    R.color.key_acc_green,
                                    chart.context
                                ),
                                GraphicsUtils.getColor(
                                    R.color.key_acc_green,
                                    chart.context
                                )
                            )
                            chart.setMinPointColor(
                                GraphicsUtils.getColor(
                                    R.color.key_acc_green,
                                    chart.context
                                )
                            )
                            chart.setMaxPointColor(Color.WHITE)
                            chart.invalidate()
                            chart.setData(humidityValues, emptyArray())
                        }
                }
            }
        )
    }

    /**
     * The fragment is registered as a click listener type, but clicks do nothing.
     */
    override fun onClick(view: View) {}
    /**
     * The scroll listener is removed from the observer saved when it was added, and only while
     * that observer is alive, since removing from a dead ViewTreeObserver throws. Every view
     * reference is then dropped so the fragment does not hold a destroyed view hierarchy.
     */
    override fun onDestroyView() {
        scrollChangedListener?.let { listener ->
            scrollObserver?.takeIf { it.isAlive }?.removeOnScrollChangedListener(listener)
        }
        scrollChangedListener = null
        scrollObserver = null
        recyclerView = null
        temperatureChart = null
        humidityChart = null
        pressureChart = null
        quantityChart = null
        percentageChart = null
        windChart = null
        scrollViewGraphs = null
        scrollViewMain = null
        super.onDestroyView()
    }
}
