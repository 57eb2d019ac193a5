/*
 * Shows the minute forecast list for one saved location, picked by the intent's locationIndex. In
 * onCreate, the screen size is stored in the view model and the download starts before the layout
 * is built. Observers are then attached for playback state, forecast results and the current
 * index. The current index drives the background redraw through updateBackground. Playback is
 * owned by the view model: it starts when data arrives, stops in onPause and resumes in onResume
 * when data is present. The local isRunning flag mirrors the view model's flag so the play/pause
 * button can toggle it.
 */
package com.zalrotra.weatherinterface.minuteforecast

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.zalrotra.common.location.Locations
import com.zalrotra.common.location.MyManualLocation
import com.zalrotra.domain.base.Result
import com.zalrotra.domain.base.launchAndRepeatWithViewLifecycle
import com.zalrotra.utilities.GraphicsUtils
import com.zalrotra.utilities.WeatherIconUtilities
import com.zalrotra.weather.R
import com.zalrotra.senseflipclockweather.databinding.MinuteForecastActivityBinding
import com.zalrotra.ActivityBase
import dagger.hilt.android.AndroidEntryPoint
import timber.log.Timber

/**
 * Display a list of minute forecasts based on a location
 */
@AndroidEntryPoint(ActivityBase::class)
class MinuteForecastActivity : Hilt_MinuteForecastActivity() {

    /**
     * Shared with the adapter and updateBackground, which read forecastData, currentIndex and
     * screen size from it.
     */
    val viewModel: MinuteForecastViewModel by viewModels()
    lateinit var adapter: MinuteForecastAdapter
    /**
     * Defaults to 0 when the intent has no locationIndex extra, so the first saved location is
     * shown.
     */
    private var locationIndex = 0
    private var location: MyManualLocation? = null
    var isRunning = false
    /**
     * Assigned in onCreate before any observer is registered, because the observers and
     * updateBackground all touch its views.
     */
    internal lateinit var binding: MinuteForecastActivityBinding

    /**
     * Placeholder size that getScreenSize replaces in onCreate before the view model is given it.
     */
    private var screenSize = intArrayOf(480, 800)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent?.getIntExtra("locationIndex", 0)?.let {
            locationIndex = it
        }
        location = Locations.getInstance(this).get(locationIndex)


        WeatherIconUtilities.isPremiumIconsTheme(appConfig, prefs)

        screenSize = GraphicsUtils.getScreenSize(this)
        // Set before downloadData and before any background is drawn, since updateBackground reads
        // these values as the bitmap size.
        viewModel.screenWidth = screenSize[0]
        viewModel.screenHeight = screenSize[1]

        Timber.d("[mfc] initializing view model")

        viewModel.downloadData(locationIndex)

        binding = MinuteForecastActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        setToolbarTitle(resources.getString(R.string.menu_minute_forecast))
        setDisplayHomeAsUp(true)
        binding.toolbar.setNavigationOnClickListener {
            finish()
        }

        val drawableColor = ResourcesCompat.getColor(resources, R.color.colorPrimaryDark, null)
        val drawableAlpha = resources.getInteger(R.integer.alpha)
        // Keeps the RGB of colorPrimaryDark but replaces its alpha with the integer resource,
        // giving a translucent header.
        val bgC = Color.argb(
            drawableAlpha,
            Color.red(drawableColor),
            Color.green(drawableColor),
            Color.blue(drawableColor)
        )
        binding.headerLayout.setBackgroundColor(bgC)
        // Null when no location exists at the index, leaving the location text empty.
        binding.txtLocation.text = location?.locationName
        binding.txtTitle.text = getString(R.string.menu_minute_forecast)

        adapter = MinuteForecastAdapter(viewModel, this, prefs)

        val llm = LinearLayoutManager(this)
        binding.recyclerView.layoutManager = llm
        binding.recyclerView.adapter = adapter
        viewModel.run {
            val animator = binding.recyclerView.itemAnimator
            (animator as SimpleItemAnimator).supportsChangeAnimations = false
        }

        // Shows only the progress bar until the forecastData observer reports success or error.
        setLoading(true)

        // Keeps the button icon and the local flag in step with the view model's playback state.
        viewModel.isRunning.observe(this) { isRefreshing ->
            if (isRefreshing) {
                binding.playPauseButton.setImageResource(R.drawable.ic_toolbar_pause)
                isRunning = true
            } else {
                binding.playPauseButton.setImageResource(R.drawable.ic_toolbar_play)
                isRunning = false
            }
        }

        binding.playPauseButton.setOnClickListener {
            if (isRunning) viewModel.stopPlayback() else viewModel.startPlayback()
        }

        Timber.d("[mfc] observing data")
        viewModel.forecastData.observe(this) { result ->
            when (result) {
                is Result.Loading -> {
                    Timber.d("[mfc] onReceivedData, loading...")
                }
                is Result.Success -> {
                    // Successful data fills the list, reveals content and starts playback at once.
                    adapter.submitList(result.data)
                    setLoading(false)
                    viewModel.startPlayback()
                    isRunning = true
                }
                else -> {
                    Timber.d("[mfc] onReceivedData, error...")
                    binding.progressBar.visibility = View.GONE
                    binding.errorLayout.visibility = View.VISIBLE
                    binding.contentLayout.visibility = View.GONE
                }
            }
        }

        // Each emitted index redraws the background while the lifecycle is at least CREATED.
        launchAndRepeatWithViewLifecycle(Lifecycle.State.CREATED) {
            viewModel.currentIndex.collect { position ->
                updateBackground(this@MinuteForecastActivity, position)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        viewModel.stopPlayback()
    }

    override fun onResume() {
        super.onResume()
        // Size defaults to 0 for loading, error or empty results, so playback restarts only with
        // at least one entry.
        if ((viewModel.forecastData.value as? Result.Success)?.data?.size ?: 0 > 0) {
            viewModel.startPlayback()
        }
    }

    /**
     * Always hides the error layout first; true shows the spinner, false shows the content.
     */
    fun setLoading(b: Boolean) {
        binding.errorLayout.visibility = View.GONE
        if (b) {
            binding.progressBar.visibility = View.VISIBLE
            binding.contentLayout.visibility = View.GONE
        } else {
            binding.progressBar.visibility = View.GONE
            binding.contentLayout.visibility = View.VISIBLE
        }
    }

    companion object {
        private const val defaultState = 0
    }
}
