/*
 * Backs the animated radar screen: it picks the radar source (OWM or Foreca) from saved state or
 * remote config, downloads the frame times (capabilities) on creation, and holds map position,
 * zoom, tile size, transparency and playback state as flows seeded from prefs. The activity calls
 * setupControlsLoop, setupLegendLoop and setupAnimationLoop to tie its views to these flows, while
 * setFrame, play and pause drive the animation and downloadTiles fetches one tile image per call.
 * On the Foreca path, downloadCapabilities must obtain the auth token before downloadTiles runs.
 * It also polls hurricanes every 30 seconds while observed and posts map screenshots to
 * resultLiveData.
 */
package com.zalrotra.weatherinterface.radar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import androidx.core.graphics.scale
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalrotra.common.location.Locations
import com.zalrotra.common.location.MyManualLocation
import com.zalrotra.config.RcHelper
import com.zalrotra.domain.base.getOrNull
import com.zalrotra.domain.base.launchSafe
import com.zalrotra.hurricanes.domain.GetHurricanesUseCase
import com.zalrotra.map.MapView
import com.zalrotra.weatherinterface.radar.ui.AnimatedRadarActivity
import com.zalrotra.weatherinterface.radar.ui.PlaybackTimer
import com.zalrotra.weatherinterface.radar.ui.SetupControlsCollector
import com.zalrotra.weatherinterface.radar.ui.collectCapabilities
import kotlin.time.Duration
import com.zalrotra.weatherinterface.radar.ui.LegendVisibilityUpdater
import com.zalrotra.weatherinterface.radar.ui.updateOpacityAndSpeed
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.material.floatingactionbutton.FloatingActionButton
import android.app.Activity
import com.zalrotra.utilities.Prefs
import com.zalrotra.weather.R
import com.zalrotra.weather.parsers.foreca.GetForecaRequestTokenUseCase
import com.zalrotra.weatherinterface.radar.foreca.DownloadCapabilitiesUseCase
import com.zalrotra.weatherinterface.radar.foreca.DownloadCapabilitiesUseCaseParams
import com.zalrotra.weatherinterface.radar.foreca.ForecaDownloadTilesUseCase
import com.zalrotra.weatherinterface.radar.foreca.ForecaDownloadTilesUseCaseParams
import com.zalrotra.weatherinterface.radar.owm.GetOwmCapabilitiesUseCase
import com.zalrotra.weatherinterface.radar.owm.GetOwmCapabilitiesUseCaseParams
import com.zalrotra.weatherinterface.radar.owm.OwmDownloadTilesUseCase
import com.zalrotra.weatherinterface.radar.owm.OwmDownloadTilesUseCaseParams
import com.zalrotra.weatherinterface.radar.utils.Capabilities
import com.zalrotra.weatherinterface.radar.utils.RadarConstants
import com.zalrotra.weatherinterface.radar.utils.UtcTimeUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import timber.log.Timber
import java.text.SimpleDateFormat
import javax.inject.Inject
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.withContext

@HiltViewModel
class RadarViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    @ApplicationContext context: Context,
    private val getForecaRequestTokenUseCase: GetForecaRequestTokenUseCase,
    private val downloadCapabilitiesUseCase: DownloadCapabilitiesUseCase,
    private val forecaDownloadTilesUseCase: ForecaDownloadTilesUseCase,
    private val getHurricanesUseCase: GetHurricanesUseCase,
    private val getOwmCapabilitiesUseCase: GetOwmCapabilitiesUseCase,
    private val owmDownloadTilesUseCase: OwmDownloadTilesUseCase,
    val prefs: Prefs,
    rcHelper: RcHelper
) : ViewModel() {
    /**
     * downloadCapabilities fetches this lazily and reuses it afterwards. It stays null on the OWM
     * path and after a failed fetch, so the next downloadCapabilities call tries again.
     */
    private var forecaAuthToken: String? = null
    private val forecaUserName = context.getString(R.string.forecaRadarUserName)

    /**
     * Index into the saved locations; it is 0 when the screen was opened without a "location"
     * argument.
     */
    val locationIndex = savedStateHandle.get<Int>("location") ?: 0
    val location: MyManualLocation = Locations.getInstance(context)[locationIndex]
    /**
     * A "useWOMRadar" argument overrides the remote config flag; true selects OWM for both
     * capabilities and tiles.
     */
    val useOwmRadar = savedStateHandle.get<Boolean>("useWOMRadar") ?: rcHelper.remoteConfig.getBoolean("use_owm_radar")

    /**
     * The saved zoom, 6 by default.
     */
    val zoomFlow = MutableStateFlow(prefs.getInt(6, "radar_user_zoom").toFloat())
    val latitudeFlow = MutableStateFlow(location.latitude)
    val longitudeFlow = MutableStateFlow(location.longitude)
    val tileSizeFlow = MutableStateFlow(RadarConstants.getTileSize(prefs))
    /**
     * Holds the transparency applied to the shown frame: a stored percent p becomes (100 - p) /
     * 100, so the default 100 gives 0f (fully opaque) and p = 70 gives 0.3f.
     */
    val opacityFlow = MutableStateFlow((100 - prefs.getInt(100, "key_radar_opacity")) / 100f)
    val animationSpeedFlow = MutableStateFlow(prefs.getInt(50, "radar_animation_speed"))
    private val displayTimeFormat: SimpleDateFormat

    init {
        // Builds the label pattern from the user's date and clock settings; the defaults give "M/d
        // - h:mm a".
        val dateFormat = prefs.getString("dailyForecastDateFormat", "M/d")
        val hourFormat = if (prefs.getBoolean("display24HourTime", false)) "HH:mm" else "h:mm a"
        displayTimeFormat = SimpleDateFormat("$dateFormat - $hourFormat")
    }

    val utcTimeFormat = UtcTimeUtils.getUtcTimeFormatter()
    val selectedTimeFlow = MutableStateFlow<String?>(null)
    val frameIndexFlow = MutableStateFlow(0)

    /**
     * setFrame and onRadarButtonClick change the overlays inside the current list, and changing
     * that list in place does not emit a new value.
     */
    val framesFlow = MutableStateFlow<MutableList<TileOverlay>>(mutableListOf())

    /** The frames of the source, once downloaded; null until then (set by the download in init below). */
    val capabilitiesFlow = MutableStateFlow<Capabilities?>(null)

    /**
     * The label stays empty until a time is selected. Combining with frameIndexFlow recomputes it
     * whenever the index changes, parsing the UTC time string and reformatting it with
     * displayTimeFormat.
     */
    val displayTime: StateFlow<String> = selectedTimeFlow.filterNotNull()
        .combine(frameIndexFlow) { time, _ ->
            utcTimeFormat.parse(time)?.let { displayTimeFormat.format(it) } ?: ""
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), "")

    init {
        Timber.d("RADAR_MAP useWOMRadar: $useOwmRadar")

        viewModelScope.launchSafe(Dispatchers.IO) {
            // Opening the screen with a "cycloneName" argument turns the hurricane tracker
            // preference on.
            if (savedStateHandle.contains("cycloneName")) {
                prefs.setBoolean("hurricane_tracker", true)
            }
        }

        // Runs once with the starting position and zoom. A failed download leaves the flow null,
        // and nothing here retries it.
        viewModelScope.launchSafe {
            capabilitiesFlow.value = downloadCapabilities(latitudeFlow.value, longitudeFlow.value, zoomFlow.value.toInt())
        }
    }

    /**
     * Refetches every 30 seconds while collected, and a failed fetch emits an empty list instead
     * of ending the flow. WhileSubscribed(5000) keeps polling for 5 seconds after the last
     * collector leaves, then restarts the ticker, with an immediate fetch, on the next
     * subscription.
     */
    val tropicalCyclones: StateFlow<Any?> = flow {
        getTickerFlow(30000).collect {
            emit(getHurricanesUseCase(Unit).getOrNull() ?: emptyList<Any?>())
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList<Any?>())

    /**
     * Receives the screenshot bitmap from takeScreenshot.
     */
    val resultLiveData = MutableLiveData<Any>()

    val isPlayingFlow = MutableStateFlow(false)
    /** Emits when the radar settings were changed. */
    val preferencesUpdated = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /** Shows frame [index] at the chosen opacity and hides the others. */
    fun setFrame(index: Int) {
        // With three overlays, index 1 and transparency 0.3f, the overlays get 1f, 0.3f and 1f, so
        // only frame 1 shows. An index past the known times, or missing capabilities, sets the
        // time to null; displayTime skips that, so the label keeps its last value.
        frameIndexFlow.value = index
        selectedTimeFlow.value = capabilitiesFlow.value?.utcTimes?.getOrNull(index)
        framesFlow.value.forEachIndexed { i, overlay ->
            overlay.transparency = if (i == index) opacityFlow.value else 1f
        }
    }

    /** Starts stepping through the frames ([setupControlsLoop] runs the playback while it plays). */
    fun play() {
        // setupControlsLoop reacts to this flow; setting true while it is already true emits
        // nothing.
        isPlayingFlow.value = true
    }

    /**
     * Turning this false makes collectLatest in setupControlsLoop cancel the running
     * PlaybackTimer.
     */
    fun pause() {
        isPlayingFlow.value = false
    }

    /** A tick at once and then every [period]. */
    fun getTickerFlow(period: Duration) = getTickerFlow(period.inWholeMilliseconds)

    /**
     * Keeps the time label, the seek bar and the play/pause buttons in step with the animation,
     * and runs the playback timer while playing.
     */
    suspend fun setupControlsLoop(activity: AnimatedRadarActivity) = coroutineScope {
        // coroutineScope returns only after all three children end, so this call suspends until
        // the caller's coroutine is cancelled.
        launch { SetupControlsCollector(activity).run(this) }
        launch { frameIndexFlow.collect { activity.binding.controlPanel.seekBar.progress = it } }
        launch {
            // Each change cancels the previous block, so at most one PlaybackTimer runs at a time;
            // the buttons receive !playing.
            isPlayingFlow.collectLatest { playing ->
                activity.updatePlayPauseButtons(!playing)
                if (playing) PlaybackTimer(activity).run(this)
            }
        }
    }

    suspend fun setupLegendLoop(activity: AnimatedRadarActivity) {
        LegendVisibilityUpdater(activity).run()
    }

    /** Adds a tile overlay for each frame once the frames are known, and starts the animation. */
    suspend fun setupAnimationLoop(activity: AnimatedRadarActivity, map: MapView) {
        collectCapabilities(activity)
    }

    /** Rereads opacity, speed and tile size after the radar settings changed. */
    suspend fun handleSettingsResultAsync(activity: AnimatedRadarActivity) = withContext(Dispatchers.Main) {
        // Runs on Main because overlays and views are touched; setFrame applies the reread
        // transparency to the current frame at once.
        updateOpacityAndSpeed(activity)
        setFrame(frameIndexFlow.value)
        if (isPlayingFlow.value) play()
        // tryEmit does not suspend, and the buffer of one holds a value for a collector that is
        // still busy.
        preferencesUpdated.tryEmit(Unit)
    }

    /** Shows or hides the radar frames. */
    fun onRadarButtonClick(activity: Activity, button: FloatingActionButton) {
        // If the first overlay is hidden, all are shown; otherwise all are hidden. With no frames,
        // null == false is false and the loop has nothing to change.
        val visible = framesFlow.value.firstOrNull()?.isVisible == false
        framesFlow.value.forEach { it.isVisible = visible }
    }

    suspend fun downloadTiles(
        offsetX: Int,
        offsetY: Int,
        zoom: Int,
        tileSize: Int,
        timeStamp: String
    ): ByteArray? {
        // Both branches turn a failed use case into null.
        return if (useOwmRadar) {
            val params = OwmDownloadTilesUseCaseParams(
                timeStamp = timeStamp,
                tileSize = tileSize,
                offsetX = offsetX,
                offsetY = offsetY,
                zoom = zoom
            )
            owmDownloadTilesUseCase(params).getOrNull()
        } else {
            val params = ForecaDownloadTilesUseCaseParams(
                requestToken = forecaAuthToken!!,
                tileSize = tileSize,
                timeStamp = timeStamp,
                offsetX = offsetX,
                offsetY = offsetY,
                zoom = zoom
            )
            forecaDownloadTilesUseCase(params).getOrNull()
        }
    }

    suspend fun downloadCapabilities(latitude: Double, longitude: Double, zoom: Int): Capabilities? {

        return if (!useOwmRadar) {
            // The token is fetched once. If that fetch fails, the method returns null before
            // downloading capabilities and leaves the token unset for a later call.
            if (forecaAuthToken.isNullOrEmpty()) {
                Timber.d("RADAR_MAP get capabilities auth Token")
                forecaAuthToken = getForecaRequestTokenUseCase(Unit).getOrNull() ?: return null
            }
            Timber.d("RADAR_MAP download capabilities")
            val downloadCapParams = DownloadCapabilitiesUseCaseParams(
                prefs = prefs,
                userName = forecaUserName,
                latitude = latitude,
                longitude = longitude,
                zoom = zoom,
                authToken = forecaAuthToken!!
            )
            downloadCapabilitiesUseCase(downloadCapParams).getOrNull()
        } else {
            // The OWM path takes only prefs and zoom, with no token or position.
            val downloadCapParams = GetOwmCapabilitiesUseCaseParams(
                prefs = prefs,
                zoom = zoom
            )
            getOwmCapabilitiesUseCase(downloadCapParams).getOrNull()
        }
    }

    fun takeScreenshot(mapView: MapView, attributionText: View, mapProviderId: Int) {
        viewModelScope.launchSafe(Dispatchers.IO) {
            // The snapshot and the view's drawing cache are read on Main, and the resulting bitmap
            // returns to the IO coroutine.
            val bitmap = withContext(Dispatchers.Main) {
                // A null snapshot makes this block return null, and the elvis below ends the
                // coroutine without posting anything.
                val bitmap = mapView.snapshot ?: return@withContext null
                val paint = Paint().apply { isAntiAlias = true }
                val canvas = Canvas(bitmap)
                with(attributionText) {
                    // The attribution view is drawn at its on-screen size in the top-left corner;
                    // a 200 px wide view with scaleX 1.5 is drawn 300 px wide.
                    val actualWidth = getWidth() * scaleX
                    val actualHeight = getHeight() * scaleY
                    val scaledBitmap = getDrawingCache(true).scale(
                        actualWidth.roundToInt(),
                        actualHeight.roundToInt(), true
                    )
                    canvas.drawBitmap(scaledBitmap, 0f, 0f, paint)
                }
                bitmap
            } ?: return@launchSafe

            // postValue is used because this runs off the main thread.
            resultLiveData.postValue(bitmap)
        }
    }

    companion object {
        /**
         * Emits first and then waits, so collectors get a tick at once; the loop ends only when
         * its collector is cancelled.
         */
        private fun getTickerFlow(periodMillis: Long) = flow {
            while (true) {
                emit(Unit)
                delay(periodMillis)
            }
        }
    }
}
