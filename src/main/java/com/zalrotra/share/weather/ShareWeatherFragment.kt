/*
 * Builds a shareable weather card. It inflates a layout whose id comes from the fragment arguments
 * into the binding's content container, hides that layout's top bar and recolors parts of it with
 * the loaded theme. Three coroutines tied to the view lifecycle then fill it from the
 * activity-scoped view model: the timestamp, the forecast lists and the current conditions. The
 * last of these also swaps the progress bar for the content. The share button hides the photo
 * buttons, calls TakeScreenshotHelper on the card view, logs analytics when a source argument
 * exists and finishes the activity.
 */
package com.zalrotra.share.weather

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrotra.weather.R
import com.zalrotra.AppConfig
import com.zalrotra.analytics.GaHelper
import com.zalrotra.common.formatDate
import com.zalrotra.domain.base.FragmentViewBindingDelegate
import com.zalrotra.domain.base.launchCoroutine
import com.zalrotra.share.TakeScreenshotHelper
import com.zalrotra.utilities.ApplicationUtilities
import com.zalrotra.utilities.FontCache
import com.zalrotra.utilities.GraphicsUtils
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherIconUtilities
import com.zalrotra.utilities.WeatherImages
import com.zalrotra.utilities.WeatherThemeUtilities
import com.zalrotra.weather.WeatherConditions
import com.zalrotra.weather.databinding.ShareScreenshotTemplateBinding
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import javax.inject.Inject
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint(Fragment::class)
class ShareWeatherFragment : Hilt_ShareWeatherFragment(R.layout.share_screenshot_template) {
    /**
     * Binds the fragment's root view through FragmentViewBindingDelegate; mainLayout, content,
     * cardView, the buttons, progressBar and the text views used below all come from this binding.
     */
    private val mainBinding by FragmentViewBindingDelegate(this, ShareScreenshotTemplateBinding::bind)

    /**
     * Scoped to the activity, so this fragment reads the same instance the activity holds; it
     * supplies the location name, the three forecast flows and the icon and filter flags.
     */
    private val viewModel: ShareWeatherViewModel by activityViewModels()

    @Inject
    lateinit var gaHelper: GaHelper

    @Inject
    lateinit var appConfig: AppConfig

    @Inject
    lateinit var prefs: Prefs

    /**
     * One fixed name under cacheDir/screenshots, so every camera capture targets the same path.
     */
    private val tempImageName = "image_temp.jpg"

    /**
     * Registered as property initializers, which run during construction, before the fragment is
     * created, as the Activity Result API requires.
     */
    private val pickImageLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { }

    private val takePicture = registerForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { }

    /**
     * On grant, the capture URI is built on the IO dispatcher because it may create the
     * screenshots directory, then handed to takePicture; a denial does nothing.
     */
    private val requestCameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            lifecycleScope.launch {
                val cacheImagePathUri = withContext(Dispatchers.IO) {
                    getCacheImageUri(requireContext(), tempImageName)
                }
                takePicture.launch(cacheImagePathUri)
            }
        }
    }

    /**
     * Horizontal, non-reversed layout manager that both forecast RecyclerView setups below assign.
     */
    val lm = object : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {}

    /*
    Gets a uri for a cached image file, using the file provider.
     */
    private fun getCacheImageUri(context: Context, fileName: String): Uri {
        // Creates cacheDir/screenshots on first use; later calls find it and skip mkdirs.
        val imagesFolder = File(context.cacheDir, "screenshots")
        if (!imagesFolder.exists()) {
            imagesFolder.mkdirs()
        }
        // Only a File path is built here; nothing in this method creates the image file itself.
        val image = File(imagesFolder, fileName)
        // The authority is the package name plus .provider, which must match a FileProvider
        // declared in the manifest whose paths cover this cache folder, or getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(
            context,
            context.packageName + ".provider", image
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // get fonts
        val latoRegularFont = FontCache.getTypeface(activity, "roboto-regular.ttf")
        // The bold typeface goes to both forecast adapters; the regular one is applied to the
        // current temperature, unit and condition texts.
        val latoBoldFont = FontCache.getTypeface(activity, "roboto-medium.ttf")

        // The theme is loaded once per view creation; only its backgroundColor is used, on the
        // divider and relativeLayout.
        val theme = WeatherThemeUtilities.loadTheme(activity, appConfig, prefs)

        // requireArguments throws when no arguments were set, and getInt returns 0 for a missing
        // layoutId, which inflate cannot resolve.
        val contentView = LayoutInflater.from(requireContext())
            .inflate(requireArguments().getInt("layoutId"), null, false)

        // clear screenshot background
        mainBinding.mainLayout.setBackgroundColor(Color.TRANSPARENT)

        // load the layout
        mainBinding.content.addView(contentView.rootView)
        // hide the top bar
        contentView.findViewById<ConstraintLayout>(R.id.topBarLayout).apply {
            // appConfig.stopSync runs here, once per view creation, alongside hiding the top bar.
            appConfig.stopSync()
            this.visibility = View.GONE
        }

        // apply the current theme to the screenshot layout
        contentView.findViewById<View>(R.id.dividerView).setBackgroundColor(theme.backgroundColor)
        contentView.findViewById<View>(R.id.relativeLayout)
            .setBackgroundColor(theme.backgroundColor)

        // add event handlers to buttons
        contentView.findViewById<TextView>(R.id.btnPicture).setOnClickListener {
            pickImageLauncher.launch("image/*")
        }
        contentView.findViewById<TextView>(R.id.btnCamera).setOnClickListener {
            // The camera is never launched directly; takePicture starts only from the permission
            // callback after a grant.
            requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }

        // Read once rather than collected, so a later change to locationName is not shown.
        mainBinding.locationTextView.text = viewModel.locationName

        // add callback listeners
        mainBinding.shareButton.setOnClickListener {
            // Order matters: the photo buttons are hidden before the screenshot so they are absent
            // from the captured card, and the activity finishes only after takeScreenshot returns.
            launchCoroutine(lifecycleScope) {
                // hide the photo buttons
                contentView.findViewById<TextView>(R.id.btnCamera).isVisible = false
                contentView.findViewById<TextView>(R.id.btnPicture).isVisible = false

                // take screenshot
                TakeScreenshotHelper.takeScreenshot(mainBinding.cardView)

                // analytics
                val source = arguments?.getString("arg_source")
                // Logged only when the caller passed arg_source; without it no event is sent.
                if (source != null) {
                    gaHelper.logEvent("app_engagement", "onClick", source)
                }

                activity?.finish()
            }
        }
        // Closes without taking a screenshot or logging anything.
        mainBinding.closeButton.setOnClickListener {
            activity?.finish()
        }

        // set date/time for the screenshot
        launchCoroutine(
            viewLifecycleOwner.lifecycleScope,
            Dispatchers.Main
        ) {
            // repeatOnLifecycle restarts this block each time the view lifecycle reaches CREATED
            // and cancels it when the view is destroyed.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                // Both formats are read from Prefs off the main thread and returned as a Pair:
                // first is the date pattern, second the time format.
                val formats = withContext(Dispatchers.IO) {
                    val dailyForecastDateFormat =
                        ApplicationUtilities.getDailyForecastDateFormat(prefs)
                    val timeFormat = ApplicationUtilities.getTimeFormat(prefs)
                    dailyForecastDateFormat to timeFormat
                }

                // Built with the default locale; the SuppressLint only silences lint's warning
                // about that.
                @SuppressLint("SimpleDateFormat")
                val df = SimpleDateFormat(formats.first)
                val c = Date()

                // The text is the formatted time, one space, then the formatted date, both from
                // the same Date instance, so the two parts always describe one moment.
                mainBinding.updatedTextView.text =
                    "${formatDate(c, formats.second)} ${
                        df.format(
                            c
                        )
                    }"
            }
        }

        // add hourly and daily forecasts
        launchCoroutine(viewLifecycleOwner.lifecycleScope, Dispatchers.Main) {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                // Each emission builds a fresh adapter and assigns it, with the shared layout
                // manager, before submitting that emission's list.
                viewModel.hourlyForecasts.onEach { forecasts ->
                    val adapter = ShareWeatherHourlyAdapter(appConfig, prefs, latoBoldFont, viewModel.useIconDrawables)
                    view.findViewById<RecyclerView>(R.id.recyclerView).apply {
                        this.adapter = adapter
                        this.layoutManager = this@ShareWeatherFragment.lm
                    }
                    adapter.submitList(forecasts)
                }.launchIn(this)

                viewModel.dailyForecasts.onEach { forecasts ->
                    val adapter = ShareWeatherDailyAdapter(appConfig, prefs, latoBoldFont, viewModel.useIconDrawables)
                    view.findViewById<RecyclerView>(R.id.recyclerView).apply {
                        this.adapter = adapter
                        this.layoutManager = this@ShareWeatherFragment.lm
                    }
                    adapter.submitList(forecasts)
                }.launchIn(this)
            }
        }

        // add current weather
        val screenSize = GraphicsUtils.getScreenSize(requireActivity())
        launchCoroutine(
            viewLifecycleOwner.lifecycleScope,
            Dispatchers.Main
        ) {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                // Each emission redraws the icon, temperature, unit, condition text and symbol,
                // then reveals the content.
                viewModel.currentForecast.collect { forecast ->
                    val weatherIconImageView = view.findViewById<ImageView>(R.id.weatherCurrentIconImageView)
                    val iconResId: Int =
                        WeatherImages.getIconResource(forecast.hourlyForecast.conditionId)
                    // The !! turns a null result into a NullPointerException that ends this
                    // collector.
                    val bitmap = GraphicsUtils.getResizedBitmap(
                        weatherIconImageView.context.resources,
                        iconResId,
                        screenSize[0],
                        screenSize[1]
                    )!!
                    // With the filter, the bitmap is drawn at 0,0 through a Paint holding
                    // nightColorFilter into a new ARGB_8888 bitmap of the same size, baking the
                    // filter into the pixels; otherwise the decoded bitmap is wrapped as is.
                    if (viewModel.useColorFilter) {
                        val p = Paint()
                        val cf = GraphicsUtils.nightColorFilter()
                        p.colorFilter = cf
                        val drawableBitmap = Bitmap.createBitmap(
                            bitmap.width,
                            bitmap.height, Bitmap.Config.ARGB_8888
                        )
                        val canvas = Canvas(drawableBitmap)
                        canvas.drawBitmap(bitmap, 0.0f, 0.0f, p)
                        val drawable = BitmapDrawable(
                            weatherIconImageView.context.resources,
                            drawableBitmap
                        )
                        weatherIconImageView.setImageDrawable(drawable)
                    } else {
                        val drawable = BitmapDrawable(
                            weatherIconImageView.context.resources,
                            bitmap
                        )
                        weatherIconImageView.setImageDrawable(drawable)
                    }
                    val textView = view.findViewById<TextView>(R.id.currentTempTextView)
                    textView.typeface = latoRegularFont
                    // roundToInt rounds to the nearest whole number, with ties going up, so 21.5
                    // shows as 22 and -2.5 as -2.
                    textView.text = "${forecast.hourlyForecast.temperature.value.roundToInt()}"
                    val highTextView = view.findViewById<TextView>(R.id.currentHighTextView)
                    highTextView.typeface = latoRegularFont
                    // This view shows the temperature unit, not a high value.
                    highTextView.text = forecast.hourlyForecast.temperature.unit
                    val conditionTextView = view.findViewById<TextView>(R.id.currentConditionTextView)
                    conditionTextView.typeface = latoRegularFont

                    val weatherCode = forecast.hourlyForecast.conditionId
                    val isNight = forecast.hourlyForecast.isNight
                    val condition = forecast.conditionText
                    // A non-empty conditionText wins; null or empty falls back to text looked up
                    // from the condition id and night flag.
                    conditionTextView.text =
                        if (condition.isNullOrEmpty()) WeatherConditions.getConditionText(
                            requireContext(),
                            weatherCode,
                            isNight
                        )
                        else condition

                    // useIconDrawables picks between setting a resource id and a drawable built
                    // with the context; both lookups use the same condition id and night flag.
                    if (!viewModel.useIconDrawables) {
                        WeatherIconUtilities.getWeatherIconResId(appConfig, prefs, weatherCode, isNight)
                            .apply {
                                view.findViewById<ImageView>(R.id.weatherSymbolImageView)
                                    .setImageResource(this)
                            }
                    } else {
                        view.findViewById<ImageView>(R.id.weatherSymbolImageView)
                            .setImageDrawable(
                                WeatherIconUtilities.getWeatherIconDrawable(
                                    requireContext(),
                                    appConfig,
                                    prefs,
                                    weatherCode,
                                    isNight
                                )
                            )
                    }

                    // Runs on every emission; the first one switches the screen from the progress
                    // bar to the filled card.
                    mainBinding.progressBar.isVisible = false
                    mainBinding.content.isVisible = true
                }
            }
        }
    }
}
