/*
 * Shows current wind conditions and an hourly wind forecast list for one location in a fragment
 * whose layout comes either from the base class's view stub or from direct inflation, chosen by
 * hasViewStub. Whichever path delivers the view stores it in rootView and, when weather data
 * exists, runs updateWindInfo and then setupRecyclerView. updateWindInfo fills the title, a speed
 * line and a direction icon from the stored current condition. setupRecyclerView builds a
 * single-column list whose adapter gets the settings, the helpers, a native ad loader and the
 * location's weather data. A failure in either step is caught and logged, and the view stays
 * partly filled.
 */
package com.zalrotra.common.weather.forecast

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.zalrotra.ads.AdHelper
import com.zalrotra.common.Utilities
import com.zalrotra.config.RcHelper
import com.zalrotra.utilities.AppSettings
import com.zalrotra.utilities.FontCache
import com.zalrotra.utilities.GraphicsUtils
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weather.base.SimpleListItemDecoration
import com.zalrotra.senseflipclockweather.R

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import net.elrilin.ads.NadStyleParser
import net.elrilin.ads.share.AdOptions

@AndroidEntryPoint(BaseForecastFragment::class)
class FragmentHourlyWindForecast : Hilt_FragmentHourlyWindForecast(), View.OnClickListener {

    /**
     * Root of the inflated layout, set in onViewCreated or onStubInflated; while it is null, both
     * fill steps do nothing.
     */
    private var rootView: View? = null

    @Inject
    lateinit var appSettings: AppSettings

    @Inject
    lateinit var rcHelper: RcHelper

    @Inject
    lateinit var adHelper: AdHelper

    // Read from remote config on first use
    private var nadCustomColors: String? = null

    /**
     * Layout that is either inflated into the stub by the base class or inflated directly by
     * onCreateView.
     */
    override val viewStubLayoutResource: Int
        get() = 2131558686

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With async inflation the base class provides the view and calls bindView()
        if (hasViewStub) {
            return super.onCreateView(inflater, container, savedInstanceState)
        }
        super.onCreateView(inflater, container, savedInstanceState)
        // Without a stub the base result is discarded and the layout is inflated unattached,
        // because the fragment attaches the returned view itself.
        return inflater.inflate(viewStubLayoutResource, container, false)
    }

    override fun onDestroyView() {
        // Logs the location index asynchronously before the parent of rootView loses all its
        // children and the base class tears the view down.
        Utilities.writeLogAsync(activity, "[wfa] fragment.onDestroyView $clampedLocationIndex")
        rootView?.let {
            (it.parent as ViewGroup).removeAllViews()
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Exactly one of onViewCreated and bindView fills the views, chosen by hasViewStub.
        if (hasViewStub) return

        rootView = view

        try {
            // Wind info is filled before the list, and an exception in it skips setupRecyclerView
            // because both calls share this try.
            if (weatherData != null) {
                updateWindInfo()
                setupRecyclerView()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Here the base onViewCreated runs after the views are filled, not before.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onClick(v: View) {
    }

    override fun onStubInflated(view: View) {
        // Mirrors the check in onViewCreated, so on the stub path the views are filled here
        // instead.
        if (!hasViewStub) return

        rootView = view

        try {
            if (weatherData != null) {
                updateWindInfo()
                setupRecyclerView()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateWindInfo() {
        try {
            val activity = activity
            if (activity != null) {
                rootView?.let {
                    // This return leaves updateWindInfo itself, so a detached fragment gets no
                    // text, since resources would throw.
                    if (!isAdded) return
                    val tvTitle = it.findViewById<TextView>(R.id.tv_title)
                    val tvSpeed = it.findViewById<TextView>(R.id.tv_speed)
                    val ivWindDir = it.findViewById<ImageView>(R.id.iv_wind_dir)
                    tvTitle.typeface = FontCache.getTypeface(activity.applicationContext, "roboto-regular.ttf")
                    tvTitle.text = resources.getString(2131952334)
                    tvSpeed.typeface =
                        FontCache.getTypeface(activity, "roboto-medium.ttf")
                    // With no stored condition the method stops after setting the title and the
                    // speed typeface, leaving the speed text and the direction icon as inflated.
                    val cc =
                        WeatherUtilities.getCurrentCondition(activity, prefs, clampedLocationIndex)
                            ?: return
                    // speedIndex is added to the base id of the descriptions, so index 0 picks the
                    // first description and index 2 the third, joined with the formatted speed as
                    // "description, units".
                    val speedIndex = WeatherUtilities.getWindSpeedIndex(cc.windSpeedKmph)
                    val speedUnits = WeatherUtilities.formatWindSpeed(
                        activity,
                        cc.windConditionKmph,
                        appSettings.windSpeedUnit,
                        true,
                        false
                    )
                    // Wind speed descriptions are consecutive string resources
                    tvSpeed.text = (resources.getString(2131951873 + speedIndex)
                            + ", " + speedUnits)
                    // Glide binds the image request to the activity's lifecycle and sets the
                    // drawable chosen for the wind direction into ivWindDir.
                    Glide.with(activity)
                        .load(WeatherUtilities.getWindDirectionDrawable(cc.windDir))
                        .into(ivWindDir)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupRecyclerView() {
        val activity = activity
        if (activity != null) {
            rootView?.let {
                // A layout without recycler_view ends setup here, with no list.
                val mRecyclerView = it.findViewById<RecyclerView>(R.id.recycler_view) ?: return

                mRecyclerView.setHasFixedSize(true)
                // Cached per fragment instance so remote config is read once; if rcHelper returns
                // null, it is read again on the next setup.
                if (nadCustomColors == null) {
                    nadCustomColors = rcHelper.getNadCustomColors()
                }
                // Each setup builds a fresh adapter and ad loader, fed with manualLocation's
                // weather data and clampedLocationIndex rather than the weatherData checked by the
                // callers.
                val hourlyForecastAdapter = HourlyWindForecastAdapter(
                    activity,
                    appConfig,
                    appSettings,
                    prefs,
                    adHelper.createNativeAdLoader(
                        AdOptions.Builder(this)
                            .setActivity(activity)
                            .setAdPlacement("LIST")
                            .setIsLandscape(rcHelper.isNadLandscape())
                            .setStyleOptions(
                                NadStyleParser.createStyleOptions(nadCustomColors)
                            )
                            .build()
                    ),
                    manualLocation.weatherData, clampedLocationIndex,
                    rcHelper
                )

                // A span count of 1 turns the grid into a plain vertical list with one item per
                // row.
                mRecyclerView.layoutManager = GridLayoutManager(activity, 1)

                val dividerColor = GraphicsUtils.getColor(2131101269, activity)
                // Item decorations accumulate, so the hasViewStub split that limits setup to once
                // per view also keeps the dividers from being drawn twice.
                mRecyclerView.addItemDecoration(SimpleListItemDecoration(activity, dividerColor))
                mRecyclerView.itemAnimator = DefaultItemAnimator()
                mRecyclerView.adapter = hourlyForecastAdapter
            }
        }
    }
}
