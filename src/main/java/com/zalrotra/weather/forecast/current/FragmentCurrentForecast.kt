/*
 * Shows one location's current weather as a scrollable stack of cards built and drawn by
 * ScrollingLayout. The root view comes either from onCreateView or from the base class's view
 * stub. initScrollingLayout then gathers preferences, theme, fonts and weather data into a
 * RenderData that the fragment and ScrollingLayout share, and updateForecast asks the layout to
 * render it. The check…Visibility methods take a scroll position and act once per card when that
 * card is mostly on screen: they draw the sun or moon orbit, queue the radar render or log a news
 * view. Clicks either change the pager page, open the provider link or open the future forecast
 * screen.
 */
package com.zalrotra.weather.forecast.current

import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.zalrotra.ads.AdHelper
import com.zalrotra.analytics.GaHelper
import com.zalrotra.common.Utilities
import com.zalrotra.common.weather.forecast.BaseForecastFragment
import com.zalrotra.config.RcHelper
import com.zalrotra.iab.IABUtils
import com.zalrotra.utilities.ApplicationUtilities
import com.zalrotra.utilities.FontCache
import com.zalrotra.utilities.GraphicsUtils
import com.zalrotra.utilities.WeatherIconUtilities
import com.zalrotra.utilities.WeatherThemeUtilities
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weather.R
import com.zalrotra.weather.base.ScrollViewExtended
import com.zalrotra.weather.base.WeatherUnitUtilities
import com.zalrotra.weather.data.WeatherCurrentConditionV2
import com.zalrotra.weather.data.WeatherDetailedConditionV2
import com.zalrotra.weather.data.WeatherHourlyCondition
import com.zalrotra.weatherinterface.WeatherFutureForecastActivity
import com.zalrotra.widgets.SunMoonOrbit
import app.callbacks.LayoutRunnable
import app.callbacks.ScrollListener
import dagger.hilt.android.AndroidEntryPoint
import java.text.SimpleDateFormat
import java.util.Calendar
import javax.inject.Inject
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import timber.log.Timber

@AndroidEntryPoint(BaseForecastFragment::class)
class FragmentCurrentForecast : Hilt_FragmentCurrentForecast(), View.OnClickListener {
    /**
     * Set in initScrollingLayout. updateForecast reads it to decide whether to copy hourly values
     * into the current condition, and onClick reads it to pick the provider link.
     */
    var weatherServer = 0
    /**
     * Read from a dimension resource. It is added to the bottom edge of the viewport in the
     * visibility checks, so a card counts as visible a little before it actually scrolls into
     * view.
     */
    private var scrollOffset = 0
    /**
     * Set true when the radar render is queued. The next radar check that does not queue a render
     * clears it again.
     */
    var radarShown = false
    /**
     * Shadows the fragment's own getResources(). It is only filled by initScrollingLayout, and
     * onClick reads it with !!.
     */
    private var resources: Resources? = null
    var scrollView: ScrollViewExtended? = null
    private var scrollContent: View? = null
    private var rootView: View? = null
    private var scrollingLayout: ScrollingLayout? = null
    private var sunView: View? = null
    private var moonView: View? = null
    private var radarView: View? = null
    private var newsView: View? = null
    private var placeholderView: View? = null
    /**
     * The sun and moon flags, together with this one, are cleared in onResume. That lets the next
     * scroll check draw those cards again.
     */
    var hourlyRendered = false
    private var sunRendered = false
    private var moonRendered = false
    private var newsRendered = false
    /**
     * Saved and restored across recreation. It is cleared by onForecastReady once the map child
     * fragment has been removed.
     */
    var radarRendered = false
    /**
     * Zero means the scroll view height has not been read yet. The first visibility check that
     * runs stores the height here, and all later checks reuse it.
     */
    private var scrollHeightCache = 0
    private var screenHeight = 0
    private var backgroundColor = 0
    private var animationDuration = 0
    /**
     * Computed in onViewCreated from the theme id.
     */
    var isVisibleOnStart = true
    /**
     * Shared with ScrollingLayout. onResume points its activity and fragment back at the current
     * instances.
     */
    private var renderData: RenderData? = null
    private val scrollListener = ScrollListener(this)

    @Inject
    lateinit var rcHelper: RcHelper

    @Inject
    lateinit var gaHelper: GaHelper

    @Inject
    lateinit var adHelper: AdHelper

    @Inject
    lateinit var iabUtils: IABUtils

    /**
     * Overwrites the current condition in place with the hourly entry for the current hour of the
     * given detailed condition. If the hour index lookup throws or no entry exists, the current
     * condition is left untouched.
     */
    private fun copyHourlyToCurrent(cc: WeatherCurrentConditionV2, dc: WeatherDetailedConditionV2) {
        val hc: WeatherHourlyCondition = try {
            dc.getHourlyCondition(WeatherUtilities.getCurrentHourIndex(requireContext(), prefs, weatherData, clampedLocationIndex)) ?: return
        } catch (e: Exception) {
            return
        }
        // The date comes from the device clock as a six-digit two-year/month/day string, not from
        // the location's own calendar.
        cc.localDate = SimpleDateFormat("yyMMdd").format(Calendar.getInstance().time)
        // The value is rounded to a whole degree, so 21.6 becomes 22.0 and 21.4 becomes 21.0.
        cc.tempCelsius = hc.tempCelsius.toDouble().roundToInt().toFloat()
        cc.dayofWeek = ""
        cc.humidity = hc.humidity
        cc.pressureMb = hc.pressureMb
        // The hourly entry carries a single pressure value, so the city-level pressure is set
        // equal to it.
        cc.pressureCityLevelMb = cc.pressureMb
        cc.feelsLikeCelsius = hc.feelsLikeCelsius
        cc.dewPointCelsius = hc.dewPointCelsius
        cc.windSpeedKmph = hc.windSpeedKmph
        // The text is built from the speed just copied plus the short direction, for example "12.0
        // kmph NW" when the speed is 12.0.
        cc.windConditionKmph = "${cc.windSpeedKmph} kmph ${hc.windShort}"
        cc.windDir = hc.windDir
        cc.windShort = hc.windShort
        // Only the short wind direction is available from the hourly entry, so the long form
        // repeats it.
        cc.windLong = cc.windShort
        cc.sky = ""
        cc.precipitationMM = hc.precipitationMM
        cc.precipitationProb = hc.precipitationProb
        cc.description = hc.description
        cc.conditionId = hc.conditionId
        // The icon URL field receives the description text.
        cc.iconURL = cc.description
    }

    /**
     * Needs rootView to be set first. Without it, scrollView and scrollContent keep their previous
     * values. The last child of the scroll view becomes the scroll content.
     */
    private fun setupScrollView() {
        try {
            rootView?.let {
                scrollView = it.findViewById(R.id.settings_scrollview)
                scrollView?.let { extView ->
                    extView.scrollViewListener = scrollListener
                    scrollContent = extView.getChildAt(extView.childCount - 1)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds RenderData and ScrollingLayout from the settings, theme and weather data of
     * clampedLocationIndex. Nothing is built when there is no activity or the activity is
     * finishing. In that case renderData and scrollingLayout keep their previous values.
     */
    private fun initScrollingLayout() {
        val currentTheme = WeatherThemeUtilities.loadTheme(activity, appConfig, prefs)
        val currentCondition = WeatherUtilities.getCurrentCondition(activity, prefs, clampedLocationIndex)
        appConfig.clearCache()
        // When the "weather_toolbar" preference is unset, the default of false makes this true.
        val allow24Bars = !prefs.getBoolean("weather_toolbar", false)
        val pressureUnit = WeatherUnitUtilities.toPressureUnit(ApplicationUtilities.getPressureUnit(prefs))
        val pressureUnitFromServer = ApplicationUtilities.isPressureUnitCompatible(
            weatherServer, prefs, pressureUnit
        )
        val displayMyLocationInfo = prefs.getBoolean("useMyLocation", false)
        val isPremiumIconsTheme = WeatherIconUtilities.isPremiumIconsTheme(appConfig, prefs)
        val currentLocation = manualLocation
        // The server is chosen from the manual location, remote config and preferences. It is
        // stored in the field so that later update and click handling use the same value.
        weatherServer = WeatherUtilities.getWeatherServer(
            currentLocation, rcHelper, prefs
        )
        val is24HourTime = ApplicationUtilities.is24HourTime(prefs)
        val typefaceRegular = FontCache.getTypeface(activity, "roboto-regular.ttf")
        val typefaceMedium = FontCache.getTypeface(activity, "roboto-medium.ttf")
        val typefaceThin = FontCache.getTypeface(activity, "roboto-thin.ttf")
        resources = getResources()

        activity?.let {
            screenHeight = GraphicsUtils.getScreenHeight(it)
        }
        scrollOffset = getResources().getDimension(R.dimen.scroll_offset).toInt()
        // In the onCreateView path this runs before the root view is inflated. The scroll view is
        // then wired later, in onViewCreated.
        setupScrollView()

        // setup scrolling layout
        if (activity != null) {
            if ( requireActivity().isFinishing ) {
                return
            }

            // Everything the cards need to draw is bundled here, including the day/night flag for
            // this location, the screen height and the pager event callback.
            renderData = RenderData(
                currentForecastViewModel,
                activity as AppCompatActivity,
                this, imageView, typefaceRegular, typefaceMedium, typefaceThin,
                weatherServer,
                currentTheme,
                currentCondition,
                allow24Bars,
                isPremiumIconsTheme,
                pressureUnitFromServer,
                clampedLocationIndex,
                isLocationDay(clampedLocationIndex),
                manualLocation,
                weatherData,
                this,
                screenHeight,
                fragmentEvents
            )

            // In the onCreateView path, rootView is still unset when the layout is built. The root
            // is passed again on each render call.
            scrollingLayout = ScrollingLayout(rcHelper,
                gaHelper,
                adHelper,
                iabUtils,
                appConfig,
                isNativeAdsEnabled,
                renderData!!,
                rootView
            )
        }
    }

    /**
     * This is the same layout that onCreateView inflates directly when no stub is used.
     */
    override val viewStubLayoutResource: Int
        get() = R.layout.fragment_forecast_scrollable

    /**
     * Only runs on the stub path. The inflated stub becomes the root, then the layout is built and
     * rendered in that order, because render needs scrollingLayout.
     */
    override fun onStubInflated(inflated: View) {
        if (!hasViewStub) {
            return
        }

        rootView = inflated
        initScrollingLayout()
        updateForecast()
    }

    override fun onViewsReset() {
        // do nothing here...
    }

    /**
     * Every step sits inside one try, so a failure in an early step skips the later ones,
     * including the non-stub render.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Timber.d("[fcf] [mapf] onViewCreated")
        super.onViewCreated(view, savedInstanceState)

        try {
            backgroundColor = renderData!!.resources.getColor(R.color.colorBgTranslucent, null)
            animationDuration = renderData!!.resources.getInteger(2131427336)

            // True when the theme id is 0 or is at least appConfig.refreshInterval.
            isVisibleOnStart = renderData!!.theme.themeId == 0 ||
                renderData!!.theme.themeId >= appConfig.refreshInterval

            // Without a stub the created view is the root, so the scroll listener is wired here
            // before the first render.
            if (!hasViewStub) {
                rootView = view
                setupScrollView()
                updateForecast()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stops early, and only writes a log entry, when weather data or the root view is missing.
     * Otherwise it asks ScrollingLayout to render with the shared RenderData.
     */
    fun updateForecast() {
        try {
            if (weatherData == null || rootView == null) {
                Utilities.writeLogAsync(
                    activity, "[fcf] [bff] [scl] data is null..."
                )
                return
            }

            // for this weather source, copy the current hour's condition into the current condition
            if ( weatherServer == 6) {
                weatherData?.let { weatherData ->
                    val c = weatherData.currentCondition
                    val d = weatherData.getDetailedCondition(0)
                    copyHourlyToCurrent(c,d)
                }
            }

            // Location 0 renders directly on the calling thread. Other locations render inside a
            // coroutine in the fragment's lifecycleScope, which is cancelled with the lifecycle.
            // Exceptions thrown there are not caught by the surrounding try.
            if ( clampedLocationIndex == 0) {
                scrollingLayout?.render(prefs, renderData!!, rootView)
            } else{
                lifecycleScope.launch {
                    scrollingLayout?.render(prefs, renderData!!, rootView)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Provider views open an external link. Other views either switch the pager page or open the
     * future forecast for a day, and may then trigger an ad through the pager events.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.sourceLabelTextView || view.id == R.id.weatherProviderImageView) {
            // link to the provider of the current weather server
            var newLink = ""
            // The link string resource depends on the server. Servers without a case keep the
            // initial value.
            when (weatherServer) {
                2 -> newLink =
                    resources!!.getString(2131951619)

                16 -> newLink =
                    resources!!.getString(2131951698)

                6 -> newLink =
                    resources!!.getString(2131951621)

                7 -> newLink =
                    resources!!.getString(2131951617)

                11 -> newLink =
                    resources!!.getString(2131951620)

                12 -> newLink =
                    resources!!.getString(2131951618)
            }

            val i =
                Intent(Intent.ACTION_VIEW).setData(Uri.parse(newLink))
            startActivity(i)

        } else {
            // Each listed view maps to a fixed page number passed to the pager events.
            if (view.id == R.id.conditionImageView || view.id == R.id.mainLayout) {
                fragmentEvents?.onPageChanged(3)
            } else if (view.id == R.id.warningsImageView) {
                fragmentEvents?.onPageChanged(8)
            } else if (view.id == R.id.detailedTempTextView || view.id == R.id.tempTextView) {
                fragmentEvents?.onPageChanged(5)
            } else if (view.id == R.id.hourlyImageView) {
                fragmentEvents?.onPageChanged(6)
            } else if (view.id == R.id.snippetTextView) {
                fragmentEvents?.onPageChanged(4)
            } else if (view.id == R.id.nextImageView) {
                fragmentEvents?.onPageChanged(7)
            } else if (view.id == R.id.prevImageView) {
                fragmentEvents?.onPageChanged(2)
            } else if (view.id == R.id.addImageView) {
                fragmentEvents?.onPageChanged(9)
            } else if (view.id >= 0 && view.id < 10) {
                val forecastDay = view.id
                val bundle = Bundle()
                bundle.putInt("location_index", clampedLocationIndex)
                bundle.putInt("forecast_day", forecastDay)
                val nextActivity = Intent(activity, WeatherFutureForecastActivity::class.java)
                nextActivity.putExtras(bundle)
                startActivity(nextActivity)
            }

            // Reached after any non-provider click, including ids that match none of the branches
            // above.
            if (rcHelper.remoteConfig.getBoolean("ad_is_show_at_start_of_action")) {
                fragmentEvents?.showAd()
            }
        }
    }

    /**
     * Does nothing unless the radar was rendered and the fragment is attached to a live activity.
     * In that case it removes the map child fragment and clears radarRendered, so the next radar
     * check renders it again.
     */
    override fun onForecastReady() {
        Timber.d(
            "[fcf] [mapf] checkChildFragments %s",
            clampedLocationIndex
        )
        if (!radarRendered) {
            return
        }

        // check if fragment is active, if so, remove
        if (activity == null || requireActivity().isFinishing || !isAdded) {
            return
        }

        val manager = this.childFragmentManager
        val fragment = manager.findFragmentById(R.id.setLocationMap)
        if (fragment != null) {
            Timber.d( "[fcf] [mapf] removing fragment...")
            manager.beginTransaction().remove(fragment).commit()
            // Runs the removal now, instead of leaving it queued, so the map fragment is gone
            // before the next radar render.
            manager.executePendingTransactions()
        }

        radarRendered = false
    }

    //region lifecycle hooks
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Timber.d( "[fcf] [mapf] onCreate %s", clampedLocationIndex)

        // retrieve any saved instance state bundle, empty otherwise.
        if (savedInstanceState != null) {
            Timber.d("[fcf] [mapf] get from instance")
            // The restored flag makes onResume queue the radar render again after recreation.
            radarRendered = savedInstanceState.getBoolean("radarIsRendered")
        }
    }

    /**
     * On the stub path the base class supplies the view. Otherwise pull-to-refresh is enabled and
     * the layout is built before the root is inflated.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        if (hasViewStub) {
            return super.onCreateView(inflater, container, savedInstanceState)
        }

        pullToRefreshEnabled = true
        initScrollingLayout()

        rootView = inflater.inflate(
            R.layout.fragment_forecast_scrollable,
            container, false
        )

        return rootView
    }

    override fun onDestroyView() {
        Utilities.writeLogAsync( activity, "[fcf] [mapf] destroy view")
        // The layout is paused and its three holders are dropped before the root is detached from
        // its parent.
        scrollingLayout?.pause()

        scrollingLayout?.let {
            // clear scrolling layout
            it.primaryHolder = null
            it.secondaryHolder  = null
            it.tertiaryHolder  = null
        }

        (rootView?.parent as ViewGroup).removeAllViews()
        super.onDestroyView()
    }

    override fun onStart() {
        Timber.d( "[fcf] [mapf] onStart")
        super.onStart()
    }

    /**
     * Clears the hourly, sun and moon flags so those cards redraw on the next scroll check. The
     * news flag is kept, so a news view is logged only once per instance.
     */
    override fun onResume() {
        Timber.d( "[fcf] [mapf] onResume")

        scrollingLayout?.mainCard?.onPause()
        hourlyRendered = false
        sunRendered = false
        moonRendered = false

        if (activity != null) {
            // RenderData outlives the views, so it is repointed at the current activity and
            // fragment before anything draws.
            renderData?.let {
                it.activity = requireActivity() as AppCompatActivity
                it.fragment = this
            }
        }

        // re-render the radar image
        if (radarRendered) {
            scrollingLayout?.let {
                val renderRunnable = LayoutRunnable(it, 0)
                activity?.let { activity ->
                    if ( activity.isFinishing == false) {
                        activity.runOnUiThread(renderRunnable)
                    }
                }
            }
        }

        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Timber.d( "[fcf] [mapf] onSaveInstanceState")
        super.onSaveInstanceState(outState)

        // Stored under the key that onCreate reads back.
        outState.putBoolean("radarIsRendered", radarRendered)
    }

    override fun onPause() {
        super.onPause()
        Timber.d( "[fcf] [mapf] onPause")
        scrollingLayout?.pause()
    }
    //endregion

    fun checkSunCardVisibility(scrollViewY: Int) {
        // A card's position in the scroll content is its own top plus its grandparent's top. It
        // counts as visible when its bottom is not above scrollViewY and its three-quarter point
        // is above the viewport bottom plus scrollOffset. For example, with top 1000, offset 200,
        // height 400, scroll 500, viewport 1000 and scrollOffset 50, the bottom is 1600, which is
        // at least 500, and the three-quarter point is 1500, which is below 1550, so the card is
        // visible.
        rootView?.let { root ->
            if (sunView == null) sunView = root.findViewById(R.id.sunCardLayout)
            sunView?.let { view ->
                val viewTop = view.top
                val parent = view.parent.parent as View
                val offset = parent.top
                val cardHeight = view.height

                if (scrollHeightCache == 0) scrollHeightCache = scrollView!!.height
                if (viewTop + offset + cardHeight >= scrollViewY &&
                    viewTop + offset + cardHeight * 3 / 4 < scrollViewY + scrollHeightCache + scrollOffset &&
                    !sunRendered
                ) {
                    // check for null
                    scrollingLayout?.let { layout ->
                        layout.sunCard?.let {
                            if (it.renderData.activity.isFinishing) {
                                // don't execute the rest if the activity was finishing
                                return@let
                            }

                            val cardView = it.view ?: return@let

                            it.renderData.weatherData?.let { weatherData ->

                                try {
                                    Utilities.writeLogAsync( it.renderData.activity, "[ani] start sun")

                                    val sunRise =
                                        BaseCard.getTruncatedMillis(
                                            weatherData.currentCondition.sunrise
                                        )
                                    val sunSet =
                                        BaseCard.getTruncatedMillis(
                                            weatherData.currentCondition.sunset
                                        )
                                    val dayDuration = ((sunSet - sunRise) / 60000).toFloat()
                                    val calendar = it.getLocalCalendar(
                                        it.renderData.locationIndex
                                    )
                                    val currentDayDuration =
                                        ((calendar.timeInMillis - sunRise) / 60000).toFloat()
                                    val currentTime = BaseCard.getTruncatedMillis(calendar)
                                    // The orbit position is -10 before sunrise, 0 at sunrise, 180
                                    // at sunset and 200 after. Between those it is scaled by
                                    // minutes. For example, with sunrise at 6:00 and sunset at
                                    // 18:00 the day is 720 minutes long, and at 12:00 it is 360
                                    // minutes in, giving a position of 90.
                                    val currentTimeForce: Int = when {
                                        currentTime < sunRise -> -10
                                        currentTime == sunRise -> 0
                                        currentTime < sunSet -> (currentDayDuration * 180 / dayDuration).toInt()
                                        currentTime == sunSet -> 180
                                        else -> 200
                                    }

                                    val orbit = cardView.findViewById<SunMoonOrbit>(R.id.sunMoonOrbit)
                                    orbit.setIcon(
                                        GraphicsUtils.getDrawable(
                                            R.drawable.weather_sunny, it.renderData.activity
                                        )
                                    )

                                    orbit.orbitColor = GraphicsUtils.getColor( 2131101135,
                                        it.renderData.activity
                                    )
                                    orbit.orbitPaint.setColor(
                                        orbit.orbitColor
                                    )
                                    orbit.invalidate()
                                    orbit.setPosition(currentTimeForce)

                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                    // Set even when nothing was drawn, for example when the activity is finishing,
                    // weather data is missing or drawing threw. The card is then not retried until
                    // onResume clears the flag.
                    sunRendered = true
                }
            }
        }
    }

    /**
     * Uses the same visibility test as the sun card, and draws the moon orbit from moonrise and
     * moonset.
     */
    fun checkMoonCardVisibility(scrollViewY: Int) {
        rootView?.let { root ->
            if (moonView == null) moonView = root.findViewById(R.id.moonCardLayout)
            moonView?.let { view ->
                val viewTop = view.top
                val parent = view.parent.parent as View
                val offset = parent.top
                val cardHeight = view.height

                if (scrollHeightCache == 0) scrollHeightCache = scrollView!!.height
                if (viewTop + offset + cardHeight >= scrollViewY &&
                    viewTop + offset + cardHeight * 3 / 4 < scrollViewY + scrollHeightCache + scrollOffset &&
                    !moonRendered
                ) {
                    scrollingLayout?.let { layout ->
                        layout.moonCard?.let {
                            val renderData = it.renderData
                            val cardView = it.view
                            if (renderData.activity.isFinishing || cardView == null) {
                                return@let
                            }

                            renderData.weatherData?.let { weatherData ->
                                val moonR: Long = if (weatherData.currentCondition.moonrise != null) {
                                    BaseCard.getTruncatedMillis(
                                        weatherData.currentCondition.moonrise
                                    )
                                } else {
                                    0
                                }
                                val moonS: Long = if (weatherData.currentCondition.moonset != null) {
                                    BaseCard.getTruncatedMillis(
                                        weatherData.currentCondition.moonset
                                    )
                                } else {
                                    0
                                }
                                // the moon sets on the next day
                                val moonSS = if (moonS < moonR) {
                                    BaseCard.getTruncatedMillis(
                                        weatherData.getForecastCondition(1).moonset
                                    )
                                } else {
                                    moonS
                                }
                                val calendar =
                                    it.getLocalCalendar(renderData.locationIndex)
                                val moonDayDuration = (moonSS - moonR) / 60000.0f

                                try {
                                    val currentDayDuration =
                                        (calendar.timeInMillis - moonR) / 60000.0f
                                    val currentTime = BaseCard.getTruncatedMillis(calendar)
                                    val currentTimeForce =
                                        when {
                                            currentTime < moonR -> -10
                                            currentTime == moonR -> 0
                                            currentTime < moonSS -> (currentDayDuration * 180 / moonDayDuration).toInt()
                                            currentTime == moonSS -> 180
                                            else -> 200
                                        }

                                    val orbit =
                                        cardView.findViewById<SunMoonOrbit>(
                                            R.id.moonOrbit
                                        )
                                    orbit.setIcon(
                                        GraphicsUtils.getDrawable(
                                            R.drawable.weather_moon,
                                            renderData.activity
                                        )
                                    )
                                    orbit.orbitColor = GraphicsUtils.getColor(2131101132,
                                        renderData.activity
                                    )
                                    orbit.orbitPaint.setColor(
                                        orbit.orbitColor
                                    )
                                    orbit.invalidate()
                                    // The card's moon phase is passed to the orbit, which is drawn
                                    // with the same -10/0/scaled/180/200 positions as the sun.
                                    orbit.moonPhase = it.moonPhase
                                    orbit.setPosition(currentTimeForce)

                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                    // Set whether or not drawing happened, as with the sun card.
                    moonRendered = true
                }
            }
        }
    }

    /**
     * Uses the same visibility test as the other cards. On the first visible check it sets both
     * flags and posts the layout's render runnable with argument 0 to the UI thread.
     */
    fun checkRadarVisibility(scrollViewY: Int) {
        rootView?.let { root ->
            if (radarView == null) radarView = root.findViewById(R.id.radarCardLayout)
            radarView?.let { view ->
                val viewTop = view.top
                val parent = view.parent.parent as View
                val offset = parent.top
                val cardHeight = view.height

                if (scrollHeightCache == 0) scrollHeightCache = scrollView!!.height
                if (viewTop + offset + cardHeight >= scrollViewY &&
                    viewTop + offset + cardHeight * 3 / 4 < scrollViewY + scrollHeightCache + scrollOffset &&
                    !radarRendered
                ) {
                    if (!radarShown) {
                        radarShown = true
                        radarRendered = true

                        scrollingLayout?.let {
                            val renderRunnable = LayoutRunnable(it, 0)

                            if ( activity != null && !requireActivity().isFinishing) {
                                requireActivity().runOnUiThread(renderRunnable)
                            }

                        }
                    }
                } else {
                    if (radarShown) {
                        radarShown = false
                    }
                }
            }
        }
    }

    /**
     * Logs one analytics event the first time the news card passes the visibility test. The flag
     * is never cleared afterwards.
     */
    fun checkNewsCardVisibility(scrollViewY: Int) {
        rootView?.let { root ->
            if (newsView == null) newsView = root.findViewById(R.id.newsCardLayout)
            newsView?.let { view ->
                val viewTop = view.top
                val parent = view.parent.parent as View
                val offset = parent.top
                val cardHeight = view.height

                if (scrollHeightCache == 0) scrollHeightCache = scrollView!!.height
                if (viewTop + offset + cardHeight >= scrollViewY &&
                    viewTop + offset + cardHeight * 3 / 4 < scrollViewY + scrollHeightCache + scrollOffset &&
                    !newsRendered
                ) {
                    newsRendered = true
                    gaHelper.logEvent("news", "action", "View news card")
                }
            }
        }
    }

}
