/*
 * Shows one kind of forecast for one saved location, chosen by a forecast type and location index,
 * inside a single fragment under a toolbar and an ad banner. onCreate reads the type and index,
 * builds the matching fragment with its arguments, and sets up the backdrop: either an animated
 * weather view or a static image with a shade. The backdrop setup runs before the fragment
 * transaction is committed, and the fragment is added even if that setup stops early. onPause and
 * onResume share the animationStarted and animationPaused flags so that only an animation that
 * really ran is restarted.
 */
package com.zalrotra.weatherinterface

import com.zalrotra.ActivityBase
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import com.zalrotra.ads.AdHelper
import com.zalrotra.animations.WeatherAnimationHelper
import com.zalrotra.common.Utilities
import com.zalrotra.common.location.Locations
import com.zalrotra.common.location.MyLocation
import com.zalrotra.common.weather.forecast.BaseForecastFragment
import com.zalrotra.common.weather.forecast.FragmentDailyForecast
import com.zalrotra.common.weather.forecast.FragmentHourlyForecast
import com.zalrotra.common.weather.forecast.FragmentHourlyWindForecast
import com.zalrotra.common.weather.forecast.moon.FragmentMoonForecast
import com.zalrotra.graphs.FragmentWeatherGraphsDaily
import com.zalrotra.graphs.FragmentWeatherGraphsHourly
import com.zalrotra.indices.list.FragmentIndices
import com.zalrotra.platform.OnDemandModulesManager
import com.zalrotra.tomorrow.ui.FragmentTomorrowForecast
import com.zalrotra.utilities.ApplicationUtilities
import com.zalrotra.utilities.GraphicsUtils
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherThemeUtilities
import com.zalrotra.utilities.WeatherUtilities
import dagger.hilt.android.AndroidEntryPoint
import java.lang.ref.WeakReference
import javax.inject.Inject
import net.elrilin.ads.share.AdOptions
import net.elrilin.weather.animation.ui.AnimatedWeatherView

@AndroidEntryPoint(ActivityBase::class)
class WeatherDetailActivity : Hilt_WeatherDetailActivity(),
    BaseForecastFragment.IFragmentEvents {

    @Inject
    lateinit var myLocation: MyLocation

    @Inject
    lateinit var adHelper: AdHelper

    @Inject
    lateinit var modulesInstaller: OnDemandModulesManager

    /**
     * Holds one of the ForecastType constants; any value that is not one of them, including 0,
     * falls through to the hourly fragment in the when below.
     */
    private var forecastType = ForecastType.HOURLY
    private var locationIndex = 0
    /**
     * Set only when the backdrop uses an animated theme; it stays null for the Tomorrow type, so
     * the lifecycle methods use safe calls.
     */
    private var animatedWeatherView : AnimatedWeatherView? = null
    private var maxBackgroundSize = 480
    /**
     * animationStarted is set only after start() succeeds in onCreate, and onPause turns it into
     * animationPaused, which onResume then consumes.
     */
    private var animationStarted = false
    private var animationPaused = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_daily_hourly)
        setDisplayHomeAsUp(true)
        val builder = AdOptions.Builder(this)
        // The banner gets the activity only through a weak reference, so the ad request does not
        // hold the activity in memory.
        builder.activityRef = WeakReference(this)
        builder.containerId = R.id.banner_container
        builder.placement = "BANNER_GENERAL"
        adHelper.loadBanner(AdOptions(builder), null)

        val intent = getIntent()

        // Saved state wins over intent extras. A missing key reads as 0 from either source, which
        // selects the hourly fragment and the first location.
        if (savedInstanceState == null && intent == null) {
            forecastType = ForecastType.HOURLY
            locationIndex = 0
        } else if (savedInstanceState != null) {
            try {
                forecastType = savedInstanceState.getInt("forecast_type")
                locationIndex = savedInstanceState.getInt("location_index")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            try {
                forecastType = intent.getIntExtra("forecast_type", 0)
                locationIndex = intent.getIntExtra("location_index", 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Sends the launching intent back unchanged with RESULT_OK, whatever the user does here.
        setResult(RESULT_OK, getIntent())

        try {
            // An index that is out of range for the saved locations throws here; the catch leaves
            // the toolbar title unset.
            toolbar.title = (Locations.getInstance(applicationContext)[locationIndex].locationName)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // draw under a translucent status bar, keeping the toolbar below it
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )
        if (toolbar != null) {
            // h stays 0 in full-screen mode, or when the platform has no status_bar_height
            // dimension (identifier 0). Otherwise it pushes the toolbar below the translucent
            // status bar.
            var h = 0
            if (!isFullScreen) {
                val id: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
                if (id > 0) {
                    h = resources.getDimensionPixelSize(id)
                }
            }
            val lp = toolbar.layoutParams as LinearLayout.LayoutParams
            lp.setMargins(0, h, 0, 0)
            toolbar.layoutParams = lp
            setSupportActionBar(toolbar)
        }

        // limit bitmap sizes
        maxBackgroundSize = GraphicsUtils.getScreenWidth(this)
        val screenHeight = GraphicsUtils.getScreenHeight(this)
        // In landscape, a width above 800 is clamped to 800. In portrait, a height above 800
        // scales the width down: 1080 wide by 2400 high gives 1080*800/2400 = 360.
        if (maxBackgroundSize > screenHeight) {
            if (maxBackgroundSize > 800) {
                val aspectRatio = screenHeight * 800 / maxBackgroundSize
                maxBackgroundSize = 800
            }
        } else {
            if (screenHeight > 800) {
                val aspectRatio = maxBackgroundSize * 800 / screenHeight
                maxBackgroundSize = aspectRatio
            }
        }

        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        val frag: BaseForecastFragment = when (forecastType) {
            ForecastType.DAILY -> FragmentDailyForecast()
            ForecastType.HOURLY -> FragmentHourlyForecast()
            ForecastType.HOURLY_WIND -> FragmentHourlyWindForecast()
            ForecastType.GRAPHS_HOURLY -> FragmentWeatherGraphsHourly()
            ForecastType.GRAPHS_DAILY -> FragmentWeatherGraphsDaily()
            ForecastType.MOON -> FragmentMoonForecast()
            ForecastType.INDICES -> FragmentIndices()
            ForecastType.TOMORROW -> FragmentTomorrowForecast()
            else -> FragmentHourlyForecast()
        }
        // The fragment's locationIndex is assigned only when its clampedLocationIndex differs from
        // the requested index.
        if (frag.clampedLocationIndex != locationIndex) {
            frag.locationIndex = (locationIndex)
        }

        // set up the arguments
        val args = Bundle()
        // Passes 10 daily records and Int.MAX_VALUE hourly records; the fragment reads these from
        // its arguments.
        args.putInt("location_index", locationIndex)
        args.putInt("daily_number_of_records", 10)
        args.putInt("hourly_number_of_records", 2147483647)
        frag.setArguments(args)

        // The run block lets return@run leave the backdrop setup early while still reaching the
        // fragment transaction after it.
        run {
            if (forecastType == ForecastType.TOMORROW) {
                (findViewById<View>(R.id.bg) as ImageView)
                    .setImageResource(R.drawable.bg_210)
            } else {

                // get weather theme
                var theme = 0
                try {
                    // A stored value that is not numeric throws NumberFormatException, and theme
                    // keeps its default of 0.
                    theme = prefs.getString("weatherTheme", "0").toInt()
                } catch (e: NumberFormatException) {
                }

                // reset the theme if its package is not available
                try {
                    // For theme values at or above appConfig.refreshInterval, this checks that the
                    // theme's background package or on-demand module is present. It resets the
                    // theme to 0 only when both are missing.
                    if (theme >= appConfig.refreshInterval) {
                        val itemName = prefs.getString("weatherBackgroundModuleName", "")
                        val packageName = WeatherThemeUtilities.loadTheme(
                            this,
                            appConfig,
                            prefs
                        ).packageName
                        if (ApplicationUtilities.hasBackground(this, packageName)) {
                            // package exists, do nothing
                        } else {
                            if (!modulesInstaller.isModuleInstalled(itemName)) {
                                Utilities.writeLogAsync(
                                    this,
                                    "[wda] [wbg] package " + WeatherThemeUtilities.loadTheme(
                                        this,
                                        appConfig,
                                        prefs
                                    ).packageName + " does not exist, resetting theme"
                                )
                                WeatherThemeUtilities.resetTheme(this, prefs)
                                theme = 0
                            }
                        }
                    }
                    Utilities.writeLogAsync(this, "[wfa] [wbg] bg theme = $theme")
                    animatedWeatherView = findViewById(R.id.weatherView)
                    // The animated path applies only when isHighIndex accepts the theme and the
                    // layout has a weatherView. It replaces the static bg image with a solid
                    // window colour underneath the animation.
                    if (WeatherThemeUtilities.isHighIndex(theme) && animatedWeatherView != null) {
                        window.setBackgroundDrawableResource(R.color.material_light_blue_500)

                        animatedWeatherView!!.visibility = View.VISIBLE

                        // This theme shadows the Int above and holds the theme's package name,
                        // which is passed both to setAnimation and to createAnimation.
                        val theme = WeatherThemeUtilities.loadTheme(this, appConfig, prefs).packageName
                        findViewById<View>(R.id.bg).visibility = View.GONE
                        // With no current condition for the location, the block is left here. The
                        // view stays visible but not started, animationStarted stays false, and
                        // the shade below is not set up.
                        val conditionInfo =
                            WeatherUtilities.getCurrentCondition(this, prefs, locationIndex)
                                ?: return@run
                        val weatherIcon = conditionInfo.conditionId
                        val weatherWindDir = conditionInfo.windDir.toInt()
                        val weatherWindSpeed = conditionInfo.windSpeedKmph.toFloat()
                        val day = MyLocation.isDay(
                            locationIndex,
                            this
                        )

                        val scr = GraphicsUtils.getScreenSize(this)
                        animatedWeatherView!!.setAnimation(
                            theme,
                            WeatherAnimationHelper.createAnimation(
                                applicationContext,
                                prefs,
                                theme,
                                weatherIcon,
                                true,
                                weatherWindSpeed,
                                (if (weatherWindDir < 180) 1 else 0),
                                day,
                                scr[0],
                                scr[1]
                            )
                        )
                        animatedWeatherView!!.start(
                            prefs.getBoolean("animation_sounds", false)
                        )
                        animationStarted = true
                    } else {
                        // On the static path any animation is stopped and hidden, the bg image is
                        // shown, and the window background is cleared before applyBackground
                        // colours it.
                        if (animatedWeatherView != null) {
                            animatedWeatherView!!.stop()
                            animatedWeatherView!!.visibility = View.GONE
                        }

                        findViewById<View>(R.id.bg).visibility = View.VISIBLE
                        window.setBackgroundDrawable(null)
                        applyBackground(frag, theme)
                    }
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    // If a NumberFormatException is thrown inside this block, the window falls
                    // back to a solid light-blue background and the remaining steps of the block
                    // are skipped.
                    window.setBackgroundDrawableResource(R.color.material_light_blue_500)
                }
                val shadow = findViewById<ImageView>(R.id.shade)
                if (shadow != null) {
                    shadow.visibility = View.VISIBLE
                    // The hourly type always gets the graphs shade, a black tint whose alpha comes
                    // from a resource. The other types get the skyline overlay tint only when
                    // theme is 0 or at or above refreshInterval; otherwise the shade is shown
                    // without a colour set here.
                    if (forecastType == ForecastType.HOURLY) {
                        val startColor = resources.getColor(R.color.fullBlack, null)
                        shadow.setBackgroundColor(
                            Color.argb(
                                resources.getInteger(R.integer.bitmap_shadow_graphs_alpha),
                                Color.red(startColor),
                                Color.green(startColor),
                                Color.blue(startColor)
                            )
                        )
                    } else {
                        if (theme == 0 || theme >= appConfig.refreshInterval) {
                            val startColor =
                                resources.getColor(R.color.main_screen_skyline_overlay_color, null)
                            shadow.setBackgroundColor(
                                Color.argb(
                                    resources.getInteger(R.integer.bitmap_solid_shadow_alpha),
                                    Color.red(startColor),
                                    Color.green(startColor),
                                    Color.blue(startColor)
                                )
                            )
                        }
                    }
                }
            }
        }
        // The fragment is added to the holder under the tag "fragment" only after the backdrop
        // work above, whether or not that work finished.
        ft.add(R.id.holder, frag, "fragment")
        ft.commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        // Every menu item is reported as handled; only Home closes the activity.
        return true
    }

    /**
     * Each of these IFragmentEvents callbacks has an empty body, so fragment events cause no
     * change in this activity.
     */
    override fun onPageChanged(leftIndex: Int) {
    }

    override fun onLocationSelected(index: Int) {
    }

    override fun onRefresh() {
    }

    override fun onTitleChanged(title: String) {
    }

    override fun onPause() {
        // Stops any animation, but records a pause only if onCreate actually started one, so
        // onResume never starts an animation that was never set up.
        animatedWeatherView?.stop()
        if (animationStarted) {
            animationPaused = true
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (animationPaused) {
            animationPaused = false
            // Restarts the animation with the current animation_sounds preference, which may have
            // changed while the activity was paused.
            animatedWeatherView?.start(prefs.getBoolean("animation_sounds", false))
        }
    }

    /**
     * Clears the appConfig cache and paints the bg view with a plain colour. If anything throws,
     * it logs the error and shows the bg_210 drawable instead.
     */
    fun applyBackground(frag: BaseForecastFragment, theme: Int) {
        try {
            appConfig.clearCache()
            val bg = findViewById<View>(R.id.bg) as ImageView
            bg.setBackgroundColor(resources.getColor(R.color.defaultHourlyForecastDayTypeColor))
        } catch (e: Exception) {
            Utilities.writeLogAsync(this, "[wda] [wbg] error loading back")
            val bg = findViewById<View>(R.id.bg) as ImageView
            bg.setImageResource(R.drawable.bg_210)
            e.printStackTrace()
        }
    }

    /**
     * Integer codes carried in the forecast_type extra and in saved state; no value 3 is defined,
     * so 3 selects the hourly fragment.
     */
    private class ForecastType {
        companion object {
            const val HOURLY = 1
            const val DAILY = 2
            const val HOURLY_WIND = 4
            const val GRAPHS_HOURLY = 5
            const val GRAPHS_DAILY = 6
            const val MOON = 7
            const val INDICES = 8
            const val TOMORROW = 9
        }
    }

}
