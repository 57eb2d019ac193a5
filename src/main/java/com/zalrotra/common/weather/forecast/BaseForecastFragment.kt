/*
 * Base class for one forecast page in a pager, tied to one entry in Locations by locationIndex,
 * which is read from the fragment arguments. Each view creation inflates a shared frame layout,
 * inflates the subclass layout (viewStubLayoutResource) into its ViewStub and hands the result to
 * onStubInflated. The stubInflated flag gates that inflation; it is set after inflating and
 * cleared by onPause, onDestroyView and invalidateData. The host must implement IFragmentEvents,
 * because onAttach throws otherwise, and the page reports its location to it on every resume.
 * Location lookups clamp the index to the last stored location, and the icon and background
 * helpers read the injected prefs and appConfig.
 */
package com.zalrotra.common.weather.forecast

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.zalrotra.ActivityBase
import com.zalrotra.AppConfig
import com.zalrotra.common.location.Locations
import com.zalrotra.common.location.MyLocation
import com.zalrotra.common.location.MyManualLocation
import com.zalrotra.utilities.GraphicsUtils
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherIconUtilities
import com.zalrotra.utilities.WeatherImages
import com.zalrotra.utilities.WeatherThemeUtilities
import com.zalrotra.weather.data.WeatherDataV2
import com.zalrotra.weather.forecast.current.CurrentForecastViewModel
import androidx.fragment.app.Fragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import timber.log.Timber

@AndroidEntryPoint(Fragment::class)
open class BaseForecastFragment : Hilt_BaseForecastFragment() {
    /**
     * Host callbacks, set in onAttach; notifyLocationSelected does nothing while this is null.
     */
    protected var fragmentEvents: IFragmentEvents? = null
    /**
     * Position in Locations taken from the arguments; the weatherData and manualLocation getters
     * overwrite it when they clamp it.
     */
    var locationIndex: Int = 0
    protected lateinit var currentForecastViewModel: CurrentForecastViewModel

    /** The host's background image, which the page may redraw. */
    var backgroundView: ImageView? = null

    /**
     * onRefresh and showAd have empty defaults, so a host only has to implement the other three
     * methods.
     */
    interface IFragmentEvents {
        fun onRefresh() {}
        fun onPageChanged(pagerIndex: Int)
        fun onLocationSelected(pagerIndex: Int)
        fun onTitleChanged(title: String)
        fun showAd() {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        currentForecastViewModel = ViewModelProvider(this)[CurrentForecastViewModel::class.java]

        locationIndex = arguments?.getInt(LOCATION_INDEX) ?: 0
        // Native ads stay enabled when there are no arguments or the "enable_native_ads" key is
        // absent.
        isNativeAdsEnabled = arguments?.getBoolean("enable_native_ads", true) ?: true
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {

        Timber.i("[bff] [scl] onCreateView, $clampedLocationIndex")

        val root = inflater.inflate(R.layout.fragment_forecast, parent, false)

        if (!hasViewStub) {
            return super.onCreateView(inflater, parent, savedInstanceState)
        }

        viewStub = root.findViewById(R.id.viewStub)
        // The layout resource must be set before inflate; a subclass that does not override
        // viewStubLayoutResource fails here with the exception from its getter.
        viewStub?.layoutResource = viewStubLayoutResource

        // If the flag is still set from an earlier view, this new root keeps its stub uninflated
        // and its loading view visible.
        if (!stubInflated) {
            viewStub?.inflate()?.let { onStubInflated(it) }
            if (hasViewStub) {
                stubInflated = true
                // Hides the frame's loading view once the page content is in place.
                root.findViewById<View>(R.id.loadingView).visibility = View.GONE
            }
        }

        return root
    }

    @Inject
    lateinit var prefs: Prefs
    @Inject
    lateinit var appConfig: AppConfig
    protected var imageView: ImageView? = null
    private var stubInflated = false
    private var viewStub: ViewStub? = null
    protected val hasViewStub = true
    var pullToRefreshEnabled = true
    protected var isNativeAdsEnabled = true

    @get:LayoutRes
    protected open val viewStubLayoutResource: Int
        get() {
            // Subclasses must override this property, since onCreateView reads it on every view
            // creation.
            throw Exception("View layout resource not specified - please override getViewStubLayoutResource")
        }

    @Inject
    lateinit var myLocation: MyLocation

    override fun onDestroyView() {
        // Clearing the flag lets the next onCreateView inflate the stub into its fresh root.
        stubInflated = false
        viewStub?.let {
            try {
                val parent = viewStub?.parent as? ViewGroup
                // Clears the container that held the stub, together with its inflated content; any
                // exception from this is swallowed.
                parent?.removeAllViews()
                viewStub = null
            } catch (_: Exception) {
            }
        }

        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Pausing also forces the stub to be inflated again the next time a view is created.
        stubInflated = false
    }

    override fun onResume() {
        super.onResume()
        // Reports the clamped index to the host every time the page comes back to the foreground.
        notifyLocationSelected()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under "ptrState" and restored in onViewCreated, so a recreated page keeps its
        // pull-to-refresh setting.
        outState.putBoolean("ptrState", pullToRefreshEnabled)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null) {
            pullToRefreshEnabled = savedInstanceState.getBoolean("ptrState")
        }
    }

    // call back interfaces
    protected open fun onStubInflated(inflatedStub: View) {}

    protected open fun onViewsReset() {}

    protected open fun notifyLocationSelected() {
        // Sends the clamped index, not the raw one, so the host is never given an index past the
        // last location.
        fragmentEvents?.onLocationSelected(clampedLocationIndex)
    }

    /** The activity that shows this page. */
    fun hostActivity(): ActivityBase = requireActivity() as ActivityBase

    /** An app-open ad is about to cover the page. */
    open fun onAppOpenAd() {}

    /** The page's data changed: its content is inflated again when its view is next created. */
    fun invalidateData() {
        stubInflated = false
    }

    protected open fun onForecastReady() {

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The context passed to onAttach is the host activity, which must implement
        // IFragmentEvents.
        if (context is IFragmentEvents) {
            fragmentEvents = context
        } else {
            throw ClassCastException("$context must implement iFragmentEvents")
        }
    }

    /**
     * Clamps the index from above and writes it back; for example, index 5 with 3 stored locations
     * becomes 2 and stays 2 after this call.
     */
    protected val weatherData: WeatherDataV2?
        get() {
            val locations = Locations.getInstance(activity)
            var locationIndex = locationIndex
            if (locationIndex >= locations.count()) {
                // clamp the index to the last existing location
                locationIndex = locations.count() - 1
            }
            this.locationIndex = locationIndex
            return locations[locationIndex].weatherData
        }

    /**
     * Same clamp as weatherData, but it writes the index back only when it changed.
     */
    protected val manualLocation: MyManualLocation
        get() {
            val locations = Locations.getInstance(activity)
            var currentLocationIndex = locationIndex
            if (currentLocationIndex >= locations.count()) {
                // clamp the index to the last existing location
                currentLocationIndex = locations.count() - 1
                locationIndex = currentLocationIndex
            }
            return locations[currentLocationIndex]
        }

    /**
     * Applies the same clamp without changing locationIndex, so reading it has no side effect.
     */
    val clampedLocationIndex: Int
        get() {
            val locations = Locations.getInstance(activity)
            var currentLocationIndex = locationIndex
            if (currentLocationIndex >= locations.count()) {
                // clamp the index to the last existing location
                currentLocationIndex = locations.count() - 1
            }
            return currentLocationIndex
        }

    protected fun isLocationDay(locationIndex: Int): Boolean {
        val activity = activity
        // A detached page has no activity, so it reports night.
        return if (activity != null) {
            // fails fast when the location helper was not injected
            myLocation
            MyLocation.isDay(locationIndex, activity)
        } else {
            false
        }
    }

    /**
     * Resolves the icon through the user's prefs and the app config, so the result can differ for
     * the same weather code.
     */
    protected fun getWeatherIconRes(weatherCode: Int, isDay: Boolean): Int {
        return WeatherIconUtilities.getWeatherIconResId(appConfig, prefs, weatherCode, isDay)
    }

    protected fun getWeatherIcon(
        activity: FragmentActivity,
        config: AppConfig,
        weatherCode: Int,
        isDay: Boolean
    ): Drawable? {
        return WeatherIconUtilities.getWeatherIconDrawable(activity, config, prefs, weatherCode, isDay)
    }

    fun createBackgroundDrawable(
        context: Context,
        config: AppConfig,
        positionOffsetPixels: Int,
        conditionCode: Int,
        imageWidth: Int,
        imageHeight: Int
    ): BitmapDrawable? {
        // Any exception from loading or decoding is printed and ends with a null result.
        var bm: Bitmap?
        var bd: BitmapDrawable? = null

        try {
            // From config.refreshInterval upward, the bitmap is drawn from the loaded icon theme
            // at imageWidth; below it, the bundled icon resource is decoded at imageWidth by
            // imageHeight.
            if (positionOffsetPixels >= config.refreshInterval) {
                val iconTheme =
                    WeatherThemeUtilities.loadTheme(context, config, prefs)
                val source = WeatherImages.getIconDrawable(
                    context,
                    iconTheme.packageName, conditionCode
                )
                bm = GraphicsUtils.drawableToBitmap(source, imageWidth)
            } else {
                WeatherImages.getInstance()
                val iconRes =
                    WeatherImages.getIconResource(conditionCode)
                bm = GraphicsUtils.decodeSampledBitmap(
                    context.resources,
                    iconRes,
                    imageWidth,
                    imageHeight
                )
            }
            // Wraps the bitmap with the context's resources so the drawable is scaled for the
            // screen density.
            bd = BitmapDrawable(context.resources, bm)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bd
    }

    companion object {
        /**
         * Arguments key that onCreate reads locationIndex from; a missing key gives index 0.
         */
        private const val LOCATION_INDEX = "location_index"
    }
}
