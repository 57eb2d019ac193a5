/*
 * Runs a full-screen animated radar screen that wires a toolbar, an options menu, a seek bar and
 * play and pause buttons to RadarViewModel. The activity passes itself to the view model's
 * controls, legend and animation loops, each tied to a lifecycle state. The MapView is built
 * around the fragment with id map, and the animation loop starts only after the map reference has
 * loaded; onPause cancels it and onResume starts it again. Settings open through an
 * activity-result launcher, and an OK result makes the view model reload on the IO dispatcher.
 * Location and cyclone markers are drawn as bitmaps on a Canvas and then added to the map on the
 * main thread.
 */
package com.zalrotra.weatherinterface.radar.ui

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.vectordrawable.animated.PSW.EJajWzVg
import com.zalrotra.AppConfig
import com.zalrotra.analytics.GaHelper
import com.zalrotra.common.location.MyLocation
import com.zalrotra.domain.base.cancelJob
import com.zalrotra.domain.base.launchOn
import com.zalrotra.hurricanes.model.TropicalCyclone
import com.zalrotra.map.MapView
import com.zalrotra.utilities.AppSettings
import com.zalrotra.utilities.DialogUtils
import com.zalrotra.utilities.MapUtilities
import com.zalrotra.utilities.NetworkUtilities
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherImages
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weather.R
import com.zalrotra.weather.base.WeatherUnits
import com.zalrotra.senseflipclockweather.databinding.RadarActivityBinding
import com.zalrotra.weatherinterface.radar.RadarViewModel
import com.zalrotra.weatherinterface.radar.preference.RadarPreferencesActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

@AndroidEntryPoint(AppCompatActivity::class)
class AnimatedRadarActivity : Hilt_AnimatedRadarActivity() {

    @Inject
    lateinit var prefs: Prefs

    @Inject
    lateinit var appConfig: AppConfig

    @Inject
    lateinit var appSettings: AppSettings

    @Inject
    lateinit var myLocation: MyLocation

    @Inject
    lateinit var gaHelper: GaHelper

    /**
     * Scoped to this activity by viewModels(), so the same RadarViewModel outlives configuration
     * changes.
     */
    val viewModel: RadarViewModel by viewModels()

    /**
     * LazyThreadSafetyMode.NONE skips locking, so the binding must first be built on one thread;
     * setContentView in onCreate is that first access.
     */
    val binding by lazy(LazyThreadSafetyMode.NONE) {
        RadarActivityBinding.inflate(layoutInflater)
    }

    /**
     * Only RESULT_OK triggers the reload; cancelled or other result codes are ignored. The work
     * runs in lifecycleScope, so destroying the activity cancels it.
     */
    private val resultCallback = ActivityResultCallback<ActivityResult> { result ->
        if (result.resultCode == RESULT_OK) {
            lifecycleScope.launchOn(Dispatchers.IO) {
                viewModel.handleSettingsResultAsync(this@AnimatedRadarActivity)
            }
        }
    }

    /**
     * Set in onCreate because registerForActivityResult must be called before the activity reaches
     * STARTED.
     */
    lateinit var activityLauncher: ActivityResultLauncher<Intent>

    /**
     * Holds the animation-loop coroutine; it stays null until the map reference has loaded.
     */
    private var job: Job? = null

    lateinit var map: MapView

    /**
     * Exactly one of the two buttons is visible: true shows Play and hides Pause, and false does
     * the reverse.
     */
    fun updatePlayPauseButtons(showPlayButton: Boolean) {
        binding.controlPanel.btnPlay.visibility = if (showPlayButton) View.VISIBLE else View.GONE
        binding.controlPanel.btnPause.visibility = if (!showPlayButton) View.VISIBLE else View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Flags are set before the content view is attached.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(binding.root)

        // Runs on every onCreate, so a recreated activity logs another page view.
        gaHelper.logEvent("page_view", "source", "pv_ut_radar")

        activityLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(), resultCallback
        )

        // Without a network the rest of onCreate still runs; the shown dialog cannot be cancelled
        // and closes the screen only when OK is pressed.
        if (!NetworkUtilities.isNetworkAvailable(applicationContext)) {
            val messageView = TextView(this)
            messageView.textSize = 15.0f
            messageView.setPadding(25, 10, 25, 35)
            messageView.setTextColor(getColor(R.color.dialog_message_text))
            val builder = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialogTheme))
            val dialog = builder.create()
            dialog.setCanceledOnTouchOutside(false)
            builder.setCancelable(false)
            builder.setTitle(resources.getString(R.string.no_connection_title))
            messageView.text = resources.getString(R.string.no_connection_message)
            builder.setView(messageView)
            builder.setNeutralButton(resources.getString(R.string.ok)) { _, _ -> finish() }
            builder.show()
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }

        binding.toolbar.title = getString(R.string.radar_title)
        binding.toolbar.setBackgroundColor(Color.BLACK)
        binding.toolbar.setTitleTextColor(Color.WHITE)
        setSupportActionBar(binding.toolbar)
        // Keeps toolbarContent wrapped to its own size and pinned to the top end of the toolbar.
        val params = Toolbar.LayoutParams(
            Toolbar.LayoutParams.WRAP_CONTENT,
            Toolbar.LayoutParams.WRAP_CONTENT,
            Gravity.TOP or Gravity.END
        )
        binding.toolbarContent.layoutParams = params
        binding.toolbar.setNavigationIcon(R.drawable.ic_back)
        binding.toolbar.setNavigationOnClickListener { finish() }

        // Progress runs from 0 through 7, so the bar gives setFrame eight positions.
        binding.controlPanel.seekBar.max = 7
        binding.controlPanel.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // User drags and the playback's ticks (TimerTickHandler) move the frame; other
                // progress set from code is not sent back to the view model.
                if (fromUser || viewModel.isPlayingFlow.value) {
                    viewModel.setFrame(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        binding.controlPanel.btnPlay.setOnClickListener { viewModel.play() }
        binding.controlPanel.btnPause.setOnClickListener { viewModel.pause() }

        // repeatOnLifecycle with CREATED keeps the controls loop running from creation until
        // destroy, then cancels it.
        lifecycleScope.launchOn(Dispatchers.Main) {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.setupControlsLoop(this@AnimatedRadarActivity)
            }
        }

        // The fab is looked up as nullable; if the layout has no fab, nothing is set up for it.
        val radarButton: FloatingActionButton? = findViewById(R.id.fab)
        if (radarButton != null) {
            if (appConfig.isRadarFabEnabled()) {
                radarButton.visibility = View.VISIBLE
                radarButton.setOnClickListener {
                    viewModel.onRadarButtonClick(this, radarButton)
                }
            } else {
                radarButton.visibility = View.GONE
            }
        }

        // The legend loop runs only while RESUMED; it is cancelled on pause and started fresh on
        // every resume.
        lifecycleScope.launchOn(Dispatchers.Main) {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.setupLegendLoop(this@AnimatedRadarActivity)
            }
        }

        // With no map fragment the activity finishes and returns, so map and every later step in
        // onCreate are skipped.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map)
        if (mapFragment == null) {
            finish()
            return
        }
        map = MapView(mapFragment,
            object : MapView.MapViewCallback {
            // The stored zoom is applied before the first camera move. Each camera-idle event then
            // launches its own coroutine in lifecycleScope that calls onCameraIdle with the idle
            // target.
            override fun onMapReferenceLoaded() {
                map.zoom = viewModel.zoomFlow.value
                map.onCameraIdle = { target -> lifecycleScope.launch { onCameraIdle(this@AnimatedRadarActivity, target) } }
                map.moveCamera(
                    viewModel.location.latitude.toDouble(),
                    viewModel.location.longitude.toDouble(),
                    1000.0f,
                    true
                )
                // Started here, so setupAnimationLoop never gets a map whose reference has not
                // loaded.
                startAnimationLoop()
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_radar, menu)
        // Item id 3, in group 5 with order 1, is the id that onOptionsItemSelected matches to
        // recentre the map.
        menu.add(5, 3, 1, resources.getString(R.string.center_map))
            .setIcon(R.drawable.ic_center_map)
        menu.findItem(3).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Recentres with the same arguments used on first load, then falls through to the
            // super call.
            3 -> {
                map.moveCamera(
                    viewModel.location.latitude.toDouble(),
                    viewModel.location.longitude.toDouble(),
                    1000.0f, true
                )
            }

            // Returns true right away; the outcome arrives later through resultCallback.
            R.id.menu_item_settings -> {
                val useOwmRadar = viewModel.useOwmRadar
                val preferencesIntent = Intent(this, RadarPreferencesActivity::class.java)
                preferencesIntent.putExtra("useWOMRadar", useOwmRadar)
                activityLauncher.launch(preferencesIntent)
                return true
            }

            R.id.menu_item_save_map -> {
                // show the progress dialog
                val progressDialog = DialogUtils.showProgressDialog(this, getString(R.string.msg_please_wait))
                findViewById<View>(R.id.drawing_view).visibility = View.INVISIBLE
                findViewById<View>(R.id.weatherLayoutNow).visibility = View.INVISIBLE

                // The progress dialog closes when resultLiveData emits after this save; a result
                // stored by an earlier save, delivered at once on observe, is skipped.
                var awaitingResult = false
                viewModel.resultLiveData.observe(this) {
                    if (awaitingResult) {
                        progressDialog.dismiss()
                        // Removes every observer this activity holds on resultLiveData, so each
                        // save adds one observer and later removes it.
                        viewModel.resultLiveData.removeObservers(this@AnimatedRadarActivity)
                    }
                }
                // The flag is set only after observe returns, so a value delivered at once during
                // observe still sees false.
                awaitingResult = true
                val topView = findViewById<View>(R.id.mainLayout)
                viewModel.takeScreenshot(map, topView, binding.toolbar.height)
            }
        }
        // The recentre and save items reach this call too; only the settings item returns true
        // itself.
        return super.onOptionsItemSelected(item)
    }

    /**
     * The animation loop stops whenever the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        job.cancelJob()
    }

    override fun onResume() {
        super.onResume()
        // The animation loop cancelled in onPause is started again once the map has loaded.
        if (job?.isCancelled == true) {
            startAnimationLoop()
        }
    }

    private fun startAnimationLoop() {
        // The new job replaces the old reference. With CREATED the block does not restart on
        // resume, which is why onResume relaunches it.
        job = lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.setupAnimationLoop(this@AnimatedRadarActivity, map)
            }
        }
    }

    /** Resolves a color resource; 0 stands for no color. */
    fun getColorFromRes(colorResId: Int): Int {
        // Zero is never a valid resource id, so it is returned as is instead of being looked up.
        // This keeps 0 available as the "no tint" value.
        return if (colorResId == 0) 0 else ContextCompat.getColor(this, colorResId)
    }

    /**
     * Places a marker at the selected location on the map, made of the current
     * weather condition icon with the temperature drawn below it in black text
     * with a white shadow.
     */
    fun drawLocationMarker() {
        // Each call launches a new coroutine. It returns early, adding no marker, when the
        // preference is off (its default is true) or there is no current condition.
        lifecycleScope.launchOn(Dispatchers.Main) {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                if (!prefs.getBoolean("key_radar_display_weather_icon", true)) {
                    return@repeatOnLifecycle
                }

                val now = WeatherUtilities.getCurrentCondition(
                    this@AnimatedRadarActivity,
                    prefs,
                    viewModel.locationIndex
                ) ?: return@repeatOnLifecycle

                val tmpTemp = WeatherUtilities.convertTemperature(
                    now.tempCelsius,
                    appSettings.isCelsius
                ).roundToInt()
                val isDaylight = myLocation.isDaylight(
                    viewModel.locationIndex,
                    this@AnimatedRadarActivity
                )

                val iconId = WeatherImages.getIconResourceWithOffset(
                    appConfig,
                    appConfig.themeColor - 1,
                    now.conditionId,
                    isDaylight,
                )
                // The same isCelsius flag picks both the conversion and the unit letter, for
                // example 21.6 rounds to 22 and gives "22°C".
                val temp = "$tmpTemp" + "°" + if (appSettings.isCelsius) "C" else "F"

                // Worked example at density 3.0: size is 120 px, textSize is 42 px and the canvas
                // is 132 by 174 px. The icon is drawn at the top left, and the text baseline sits
                // at 126, centred over the icon width. A text width of 60 gives x = 30. Any
                // exception leaves the bitmap null, but the marker is still added.
                val markerBitmap: Bitmap? = try {
                    val scale: Float = resources.displayMetrics.density
                    val originalBitmap: Bitmap = BitmapFactory.decodeResource(resources, iconId)
                    val size = (120 * scale / 3.0f).toInt()
                    val scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, size, size, false)
                    val bitmapConfig = scaledBitmap.config
                    // A mutable copy is made; a null config makes the !! throw, which the catch
                    // turns into a null bitmap.
                    val myBitmap = scaledBitmap.copy(bitmapConfig!!, true)
                    val textSize = (14 * scale)
                    val newBitmap = Bitmap.createBitmap(
                        size + 12,
                        textSize.toInt() + size + 12,
                        bitmapConfig
                    )
                    val canvas = Canvas(newBitmap)
                    val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                    canvas.drawBitmap(myBitmap, 0f, 0f, null)
                    myBitmap.recycle()
                    originalBitmap.recycle()
                    mPaint.color = Color.BLACK
                    mPaint.textSize = textSize
                    mPaint.strokeWidth = 0f
                    mPaint.isAntiAlias = true
                    mPaint.style = Paint.Style.FILL
                    mPaint.setShadowLayer(5f, 0f, 0f, Color.WHITE)
                    val bounds = Rect()
                    mPaint.getTextBounds(temp, 0, temp.length, bounds)
                    val tw: Int = bounds.width()
                    canvas.drawText(temp, ((size - tw) / 2).toFloat(), (size + 6).toFloat(), mPaint)
                    newBitmap
                } catch (e: Exception) {
                    null
                }

                // The marker uses the location name as its title and has no snippet.
                withContext(Dispatchers.Main) {
                    map.addMarker(
                        viewModel.location.latitude.toDouble(),
                        viewModel.location.longitude.toDouble(),
                        viewModel.location.locationName,
                        null,
                        markerBitmap
                    )
                }
            }
        }
    }

    /**
     * Adds a map marker for a cyclone, titled with its name and with its distance from the
     * selected location as the snippet. For example, 321868 m becomes 321.868 km, which shows as
     * 321 km or as 200 mi (321.868 / 1.60934); toInt truncates both values.
     */
    private suspend fun drawTropicalCycloneLocationMarker(
        cyclone: TropicalCyclone,
        tint: Int,
        resId: Int,
        imageSizePx: Int,
        distanceUnit: WeatherUnits.VisibilityUnit
    ) {

        val distance = MapUtilities.getDistance(
            viewModel.location.latitude,
            viewModel.location.longitude,
            cyclone.locationLat,
            cyclone.locationLon
        ) / 1000
        val distanceText =
            if (distanceUnit == WeatherUnits.VisibilityUnit.mi) {
                val distanceInMiles = (distance / 1.60934).toInt()
                getString(R.string.distance_miles_away).format("$distanceInMiles")
            } else {
                getString(R.string.distance_kilometers_away).format("${distance.toInt()}")
            }

        // Names longer than 25 characters keep their first 24 characters with EJajWzVg.LFp
        // appended; a name of exactly 25 characters stays whole.
        val cycloneName =
            if (cyclone.stormName.length > 25)
                cyclone.stormName.substring(0, 24) + EJajWzVg.LFp
            else cyclone.stormName

        val drawable = resId.let { ResourcesCompat.getDrawable(resources, it, null) }

        // The height keeps the drawable's aspect ratio using integer math, so imageSizePx 48 with
        // an intrinsic size of 64 by 80 gives 60. A tint of 0 leaves the drawable untinted, and a
        // missing drawable gives a marker with a null bitmap.
        val markerBitmap = drawable?.let {
            val bitmap = Bitmap.createBitmap(
                imageSizePx,
                imageSizePx * it.intrinsicHeight / it.intrinsicWidth, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            it.setBounds(0, 0, canvas.width, canvas.height)
            if (tint != 0) {
                DrawableCompat.setTint(it, tint)
            }
            it.draw(canvas)
            bitmap
        }
        withContext(Dispatchers.Main) {
            map.addMarker(
                cyclone.locationLat,
                cyclone.locationLon,
                cycloneName,
                distanceText,
                markerBitmap
            )
        }
    }
}
