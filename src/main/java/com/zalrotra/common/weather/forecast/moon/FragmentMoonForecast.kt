/*
 * Shows a moon detail screen for one location: a header with the date, phase icon and name,
 * illumination, age, moonrise and moonset, and below it a list of upcoming phases. The view is
 * either inflated here or built by the base class through a view stub. Both paths store the root
 * in rootView and call drawDetails once a manualLocation exists. drawDetails observes moonDataLive
 * from MoonForecastViewModel. Each successful result fills the header and then calls
 * drawMoonForecast, which puts a new MoonPhaseAdapter on the recycler view and feeds it from the
 * moonPhases live data.
 */
package com.zalrotra.common.weather.forecast.moon

import com.zalrotra.common.weather.forecast.BaseForecastFragment
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.CallbackAdapter
import app.callbacks.SwitchClickListener
import com.zalrotra.common.Utilities
import com.zalrotra.config.RcHelper
import com.zalrotra.domain.base.Result
import com.zalrotra.iab.IABUtils
import com.zalrotra.moon.domain.MoonData
import com.zalrotra.common.weather.BaseWeatherUtilities
import com.zalrotra.sunmoon.MoonPhaseExt
import com.zalrotra.sunmoon.MoonPhaseUtilities
import com.zalrotra.utilities.ApplicationUtilities
import com.zalrotra.utilities.CalendarUtilities
import com.zalrotra.utilities.FontCache
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.senseflipclockweather.R
import dagger.hilt.android.AndroidEntryPoint
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject
import kotlin.math.abs

@AndroidEntryPoint(BaseForecastFragment::class)
class FragmentMoonForecast : Hilt_FragmentMoonForecast(), View.OnClickListener {

    /**
     * Filled in by Hilt before the fragment's views exist; it is returned by getPremiumHelper and
     * handed to every MoonPhaseAdapter built in drawMoonForecast.
     */
    @Inject lateinit var iabUtils: IABUtils
    @Inject lateinit var rcHelper: RcHelper

    /** The billing state, which also knows whether a free trial can still be taken. */
    fun getPremiumHelper(): IABUtils = iabUtils

    private var rootView: View? = null
    val viewModelLazy = viewModels<MoonForecastViewModel>()

    /**
     * Passed to each MoonPhaseAdapter, which exposes it as its clickListener.
     */
    private val tryClickListener = SwitchClickListener(this, 4)

    /**
     * Activity result launchers must be registered before the fragment is started, so both
     * registrations run at construction, as a field initializer and in init.
     */
    val activityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), CallbackAdapter(this, 5))

    init {
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), CallbackAdapter(this, 21))
    }

    /**
     * Layout resource supplied to the base class for the view-stub path; it is the same layout
     * that onCreateView inflates directly.
     */
    override val viewStubLayoutResource: Int
        get() = R.layout.fragment_moon_forecast

    override fun onClick(v: View) {
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With hasViewStub the base class builds the view and drawing waits for
        // onViewReady; otherwise the layout is inflated here and drawn from onViewCreated. Exactly
        // one of the two paths runs.
        if (hasViewStub) {
            return super.onCreateView(inflater, container, savedInstanceState)
        }

        super.onCreateView(inflater, container, savedInstanceState)

        // Paints a view that belongs to the host activity, not to this fragment; if the activity
        // or the view is missing, the safe calls make this a no-op.
        try {
            val v = activity?.findViewById<ImageView>(R.id.level_above_background)
            v?.setBackgroundColor(Color.BLACK)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_moon_forecast, container, false)
    }

    override fun onDestroyView() {
        val idx = clampedLocationIndex
        Utilities.writeLogAsync(activity, "[wfa] fragment.onDestroyView $idx")
        // Empties the container that holds rootView, so views drawn for this fragment are not left
        // in it after the view is destroyed.
        rootView?.let {
            (it.parent as ViewGroup).removeAllViews()
        }

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // On the stub path, drawing is left to onStubInflated, which runs once the stub's layout
        // exists.
        if (hasViewStub) {
            super.onViewCreated(view, savedInstanceState)
            return
        }
        super.onViewCreated(view, savedInstanceState)
        // Must be set before drawDetails, which returns without drawing when rootView is null.
        rootView = view

        try {
            // Nothing is drawn without a location, because manualLocation is read throughout
            // drawDetails.
            if (manualLocation == null) return

            drawDetails()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStubInflated(view: View) {
        // Mirror of onViewCreated: only the stub path draws here, so the same view is never drawn
        // twice.
        if (!hasViewStub) return

        rootView = view

        try {
            if (manualLocation == null) return

            drawDetails()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun drawDetails() {
        try {
            // Both guards skip drawing silently when the view or the activity is already gone.
            val rootView = rootView ?: return
            val ctx = activity ?: return
            val moonDateTextView = rootView.findViewById<TextView>(R.id.moon_date_tv)
            val moonPhaseTextView = rootView.findViewById<TextView>(R.id.moon_phase_tv)
            val moonAgeTextView = rootView.findViewById<TextView>(R.id.moon_age_tv)
            val moonPhaseValueTextView = rootView.findViewById<TextView>(R.id.moon_phase_value_tv)
            val moonIlluminationValueTextView =
                rootView.findViewById<TextView>(R.id.moon_illumination_value_tv)
            val moonriseTextView = rootView.findViewById<TextView>(R.id.moonrise_tv)
            val moonriseValueTextView = rootView.findViewById<TextView>(R.id.moonrise_value_tv)
            val moonsetTextView = rootView.findViewById<TextView>(R.id.moonset_tv)
            val moonsetValueTextView = rootView.findViewById<TextView>(R.id.moonset_value_tv)
            val moonphaseImageView = rootView.findViewById<ImageView>(R.id.moon_phase_iv)

            val appCtx = ctx.applicationContext
            moonDateTextView.typeface = FontCache.getTypeface(appCtx, "roboto-regular.ttf")
            moonPhaseTextView.typeface = FontCache.getTypeface(appCtx, "roboto-regular.ttf")
            moonAgeTextView.typeface = FontCache.getTypeface(appCtx, "roboto-regular.ttf")
            moonPhaseValueTextView.typeface = FontCache.getTypeface(appCtx, "roboto-regular.ttf")
            moonIlluminationValueTextView.typeface = FontCache.getTypeface(appCtx, "roboto-regular.ttf")
            moonriseTextView.typeface = FontCache.getTypeface(appCtx, "roboto-regular.ttf")
            moonriseValueTextView.typeface = FontCache.getTypeface(appCtx, "roboto-regular.ttf")
            moonsetTextView.typeface = FontCache.getTypeface(appCtx, "roboto-regular.ttf")
            moonsetValueTextView.typeface = FontCache.getTypeface(appCtx, "roboto-regular.ttf")

            val viewModel = viewModelLazy.value ?: return
            // The observer is bound to viewLifecycleOwner, so it is dropped with the view. Every
            // Success emission redraws the header, then builds a new adapter and replaces the
            // moonPhases observer.
            viewModel.moonDataLive?.observe(viewLifecycleOwner) { result ->
                if (result is Result.Success) {
                    // A Success with null data ends this emission only; the observer stays
                    // registered for the next one.
                    val moonData = result.data ?: return@observe
                    var calendar = Calendar.getInstance()

                    // let's use the remote time
                    if (clampedLocationIndex != 0 || !prefs.getBoolean("useMyLocation", false)) {
                        // The device clock's zone is kept only when the first location is shown
                        // and useMyLocation is on. For example, location index 2 always switches
                        // to manualLocation.timezone.
                        calendar = CalendarUtilities.withTimezone(calendar, manualLocation.timezone)
                    }

                    // The formatter gets the same zone as calendar, so the printed date agrees
                    // with the weekday taken from calendar below.
                    val dateFormat = SimpleDateFormat(
                        ApplicationUtilities.getDailyForecastDateFormat(
                            prefs
                        )
                    ).apply { timeZone = calendar.timeZone }

                    val day = WeatherUtilities.getDayName(calendar[Calendar.DAY_OF_WEEK], ctx)
                        .uppercase(Locale.getDefault())

                    val todayDateString = day + " " + dateFormat.format(calendar.time)
                    moonDateTextView.text = todayDateString

                    val data = result.data as MoonData
                    // Illumination and age come from MoonPhaseExt for the current moment in the
                    // location's zone, while the icon and phase name come from data.phase.
                    val moonExt = MoonPhaseExt(CalendarUtilities.getCalendarForTimezone(manualLocation.timezone))

                    val moonImage = MoonPhaseUtilities.getMoonIcon(
                        R.drawable.moon_unknown,
                        data.phase,
                        manualLocation.latitude
                    )
                    moonphaseImageView.setImageResource(moonImage)
                    moonphaseImageView.visibility = View.VISIBLE

                    val phaseName = MoonPhaseUtilities.getMoonPhaseName(
                        ctx,
                        data.phase
                    )

                    moonPhaseTextView.text = phaseName
                    // abs makes a negative illumination print as positive, and one decimal is
                    // kept, e.g. -45.26 is shown as "45.3%".
                    moonIlluminationValueTextView.text = DecimalFormat("0.0")
                        .format(abs(moonExt.illumination)) + "%"

                    // Moonrise and moonset are times of day, in the time pattern of the settings and
                    // the zone of the date above.
                    val moonriseText = SimpleDateFormat(ApplicationUtilities.getTimeFormat(prefs))
                        .apply { timeZone = calendar.timeZone }.format(data.moonrise)
                    moonriseValueTextView.text = moonriseText

                    val moonsetText = SimpleDateFormat(ApplicationUtilities.getTimeFormat(prefs))
                        .apply { timeZone = calendar.timeZone }.format(data.moonset)
                    moonsetValueTextView.text = moonsetText

                    // The age is formatted with one decimal and inserted into the
                    // moon_age_placeholder string resource.
                    val ageText = resources.getString(
                        R.string.moon_age_placeholder,
                        DecimalFormat("0.0").format(moonExt.moonAge)
                    )
                    moonAgeTextView.text = ageText

                    // Build moon forecast via MoonForecastViewModel and list observer
                    drawMoonForecast()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs after every successful header draw, so each call replaces the recycler view's adapter
     * with a freshly built one.
     */
    fun drawMoonForecast() {
        val rootView = rootView ?: return
        val ctx = activity ?: return
        val viewModel = viewModelLazy.value ?: return
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recycler_view) ?: return

        // Tells RecyclerView that item changes do not resize the list itself, so it can skip
        // re-measuring on updates.
        recyclerView.setHasFixedSize(true)

        val adapter = MoonPhaseAdapter(
            ctx,
            appConfig,
            prefs,
            manualLocation.timezone,
            manualLocation.latitude,
            tryClickListener,
            iabUtils,
            viewModel.daysCount
        )

        // A span count of 1 gives a single-column list.
        recyclerView.layoutManager = GridLayoutManager(ctx, 1)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter

        // removeObservers drops every moonPhases observer tied to viewLifecycleOwner, so only the
        // newest adapter receives lists and older adapters stop being fed.
        viewModel.moonPhases.removeObservers(viewLifecycleOwner)
        viewModel.moonPhases.observe(viewLifecycleOwner) { phases ->
            adapter.submitList(phases)
        }
    }

    companion object {
        const val UNSET_VALUE = 0
    }
}
