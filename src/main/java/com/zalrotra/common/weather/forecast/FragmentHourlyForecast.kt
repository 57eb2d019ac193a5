/*
 * Shows a single-column hourly forecast list for one location in a fragment whose layout comes
 * either from the base class's view stub or from direct inflation, chosen by hasViewStub.
 * Whichever path delivers the view stores it in rootView and calls setupViews, which styles the
 * title and then builds the RecyclerView. The adapter receives the settings, the injected helpers,
 * a native ad loader and the location's weather data. rootView is shared by every setup step, and
 * its parent is emptied in onDestroyView.
 */
package com.zalrotra.common.weather.forecast

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalrotra.ads.AdHelper
import com.zalrotra.config.RcHelper
import com.zalrotra.iab.IABUtils
import com.zalrotra.utilities.AppSettings
import com.zalrotra.utilities.FontCache
import com.zalrotra.utilities.GraphicsUtils
import com.zalrotra.weather.base.SimpleListItemDecoration
import com.zalrotra.senseflipclockweather.R

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import net.elrilin.ads.NadStyleParser
import net.elrilin.ads.share.AdOptions

@AndroidEntryPoint(BaseForecastFragment::class)
class FragmentHourlyForecast : Hilt_FragmentHourlyForecast(), View.OnClickListener {

    /**
     * Root of the inflated layout, set in onViewCreated or onStubInflated; until then it is null
     * and every setup step does nothing.
     */
    private var rootView: View? = null

    @Inject
    lateinit var appSettings: AppSettings

    @Inject
    lateinit var rcHelper: RcHelper

    @Inject
    lateinit var adHelper: AdHelper

    @Inject
    lateinit var iabUtils: IABUtils

    // Read from remote config on first use
    private var nadCustomColors: String? = null

    /**
     * Layout that is either inflated into the stub by the base class or inflated directly by
     * onCreateView.
     */
    override val viewStubLayoutResource: Int
        get() = 2131558685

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
        // Removes every child of the parent that holds rootView, rootView included, before the
        // base class tears the view down.
        rootView?.let {
            (it.parent as ViewGroup).removeAllViews()
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Exactly one of onViewCreated and bindView runs setupViews, chosen by hasViewStub, so
        // the list is never built twice for one view.
        if (hasViewStub) return

        rootView = view
        setupViews()
    }

    override fun onClick(v: View) {
    }

    override fun onStubInflated(view: View) {
        // Mirrors the check in onViewCreated, so setup runs here only on the stub path.
        if (!hasViewStub) return

        rootView = view
        setupViews()
    }

    private fun setupViews() {
        try {
            // Without weather data neither the title nor the list is built, and the view stays as
            // inflated.
            if (weatherData == null) {
                return
            }

                // Title styling has its own catch, so a failure there is only logged and the list
                // is still set up.
                try {
                    val context = activity
                    if (context != null) {
                        rootView?.let {
                            // isAdded is checked because resources throws once the fragment is no
                            // longer attached to its activity.
                            if (isAdded) {
                                val applicationContext = context.applicationContext
                                val tvTitle = it.findViewById<TextView>(R.id.tv_title)
                                tvTitle.typeface = FontCache.getTypeface(applicationContext, "roboto-regular.ttf")
                                tvTitle.text = resources.getString(2131952330)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            setupRecyclerView()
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
                // weather data and clampedLocationIndex rather than the weatherData checked in
                // setupViews.
                val hourlyForecastAdapter = HourlyForecastAdapter(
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
                    rcHelper,
                    iabUtils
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
