package com.zalrotra.weatherinterface.radar

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.internal.maps.zzah
import com.google.android.gms.internal.maps.zzau
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.gms.maps.model.TileProvider
import com.zalrotra.WeatherFixtures
import com.zalrotra.common.location.Locations
import com.zalrotra.utilities.Prefs
import com.zalrotra.weather.R
import com.zalrotra.weatherinterface.radar.ui.AnimatedRadarActivity
import java.lang.reflect.Proxy
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.fakes.RoboMenuItem
import standin.WeatherStandIn

/**
 * instrumentedPackages lets Robolectric instrument the maps package, so the shadow below can
 * replace SupportMapFragment's methods.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RadarTest.MapFragmentWithFakeMap::class], instrumentedPackages = ["com.google.android.gms.maps"])
class RadarTest {

    /**
     * Google Maps draws through Google Play services, which Robolectric lacks: here the map
     * fragment hands over a map that records what the radar puts on it.
     */
    @Implements(SupportMapFragment::class)
    class MapFragmentWithFakeMap {
        /**
         * A bare FrameLayout stands in for the map view, so nothing from Play services is
         * inflated.
         */
        @Implementation
        fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View = FrameLayout(inflater.context)

        /** As the real fragment does, the map comes later, on the main thread. */
        @Implementation
        fun getMapAsync(callback: OnMapReadyCallback) {
            // Because the callback is posted, the map exists only after the main looper is idled,
            // as open() does through idleUntil.
            Handler(Looper.getMainLooper()).post { callback.onMapReady(FakeMap.create()) }
        }
    }

    /**
     * A singleton, so its state outlives each activity and each test. setUp and the second opening
     * in the playback test clear it first.
     */
    object FakeMap {
        var camera: LatLng? = null
        var zoom = 0f
        val markers = mutableListOf<LatLng>()
        val overlays = mutableListOf<TileOverlayOptions>()

        fun clear() {
            camera = null
            zoom = 0f
            markers.clear()
            overlays.clear()
        }

        /**
         * Builds a java.lang.reflect.Proxy for interface T. answer receives the method name and
         * the arguments, or an empty array when there are none. A null answer becomes the zero
         * value for float, boolean and int return types, because a proxy returning null for a
         * primitive throws NullPointerException.
         */
        private inline fun <reified T> fake(crossinline answer: (String, Array<Any?>) -> Any?): T =
            Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
                answer(method.name, args ?: emptyArray()) ?: when (method.returnType) {
                    java.lang.Float.TYPE -> 0f
                    java.lang.Boolean.TYPE -> false
                    Integer.TYPE -> 0
                    else -> null
                }
            } as T

        fun create(): GoogleMap {
            // newLatLngZoom answers with the LatLng itself, wrapped, and records the zoom. The
            // map's moveCamera branch can therefore unwrap the camera update straight back to a
            // LatLng.
            CameraUpdateFactory.zza(fake<ICameraUpdateFactoryDelegate> { name, args ->
                if (name == "newLatLngZoom") ObjectWrapper.wrap(args[0] as LatLng).also { zoom = args[1] as Float } else null
            })
            // getCameraPosition reports the recorded camera, or 0,0 before any move, at the
            // recorded zoom. addMarker returns an inert zzah and keeps only the marker's position.
            return GoogleMap(fake<IGoogleMapDelegate> { name, args ->
                when (name) {
                    "moveCamera", "animateCameraWithDurationAndCallback" -> camera = ObjectWrapper.unwrap(args[0] as IObjectWrapper) as LatLng
                    "getMaxZoomLevel" -> 20f
                    "getCameraPosition" -> CameraPosition(camera ?: LatLng(0.0, 0.0), zoom, 0f, 0f)
                    "addMarker" -> fake<zzah> { _, _ -> null }.also { markers += (args[0] as MarkerOptions).position }
                    "addTileOverlay" -> overlay(args[0] as TileOverlayOptions)
                    else -> null
                }
            })
        }

        /** A tile overlay keeping its transparency (zzd/zzk) and visibility (zzp/zzl) as TileOverlay reads and sets them. */
        private fun overlay(options: TileOverlayOptions): zzau {
            overlays += options
            // Starts from the options' values, and the closure below then holds the latest values
            // set.
            var transparency = options.transparency
            var visible = options.isVisible
            return fake { name, args ->
                when (name) {
                    "zzd" -> transparency
                    "zzk" -> { transparency = args[0] as Float; Unit }
                    "zzp" -> visible
                    "zzl" -> { visible = args[0] as Boolean; Unit }
                    else -> null
                }
            }
        }
    }

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Started at construction, so each test instance gets its own server, which tearDown stops.
     */
    private val standIn = WeatherStandIn().start()

    @Before
    fun setUp() {
        FakeMap.clear()
        Prefs(context).putString("server_base_url", standIn.baseUrl)
        WeatherFixtures.goOnline(context)
        // Leaves exactly one manual location, so the "location" extra 0 means Oslo at 59.91,
        // 10.75.
        Locations.getInstance(context).myManualLocations.apply {
            clear()
            add(WeatherFixtures.location("Oslo", 59.91, 10.75))
        }
    }

    @After
    fun tearDown() = standIn.stop()

    private fun open(intent: Intent): AnimatedRadarActivity {
        // setup() runs the lifecycle through resume, and visible() attaches the window so the map
        // fragment's view is laid out.
        val activity = Robolectric.buildActivity(AnimatedRadarActivity::class.java, intent).setup().visible().get()
        WeatherFixtures.idleUntil { activity.viewModel.framesFlow.value.size == 8 }
        // Fails the test if the wait ended without all eight frames.
        assertEquals(8, activity.viewModel.framesFlow.value.size)
        return activity
    }

    @Test
    fun withoutTheOtherSourceTheRadarTakesForecasFramesAndTilesWithItsToken() {
        // No "useWOMRadar" extra is given here, unlike the other test.
        val activity = open(Intent(context, AnimatedRadarActivity::class.java).putExtra("location", 0))
        val times = activity.viewModel.capabilitiesFlow.value!!.utcTimes
        // the stand-in's last eight 15-minute frames, up to now
        val step = 15 * 60 * 1000L
        val format = com.zalrotra.weatherinterface.radar.utils.UtcTimeUtils.getUtcTimeFormatter()
        // The newest frame must be between zero and one step plus a minute old.
        assertTrue(System.currentTimeMillis() - format.parse(times.last())!!.time in 0 until step + 60_000)
        // Eight frames 15 minutes apart span seven steps, 7 × 900,000 = 6,300,000 ms.
        assertEquals(step * 7, format.parse(times.last())!!.time - format.parse(times.first())!!.time)
        // Tile x 33, y 18 at zoom 6 is fetched from the eighth overlay's provider. Bytes 1 to 3 of
        // a PNG signature spell "PNG".
        val tile = FakeMap.overlays[7].tileProvider!!.getTile(33, 18, 6)!!
        assertTrue(tile !== TileProvider.NO_TILE && String(tile.data!!, 1, 3) == "PNG")
    }

    @Test
    fun theRadarOpensOnTheLocationAndPlaysTheStandInsFramesAtTheChosenOpacityAndSpeed() {
        // as the main screen opens it for unpaid users: OpenWeatherMap's frames
        val activity = open(Intent(context, AnimatedRadarActivity::class.java).putExtra("location", 0).putExtra("useWOMRadar", true))
        val viewModel = activity.viewModel
        val frames = { viewModel.framesFlow.value }
        // The camera, zoom 6 and the single marker all come from location 0.
        assertEquals(LatLng(59.91, 10.75), FakeMap.camera)
        assertEquals(6f, FakeMap.zoom)
        assertEquals(listOf(LatLng(59.91, 10.75)), FakeMap.markers)

        // a frame's tiles come from the stand-in as PNGs
        val tile = FakeMap.overlays[0].tileProvider!!.getTile(33, 18, 6)!!
        assertTrue(tile !== TileProvider.NO_TILE && tile.width == 256 && String(tile.data!!, 1, 3) == "PNG")

        val controls = activity.binding.controlPanel
        // Pausing must swap in the play button before the seek bar is moved.
        controls.btnPause.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, controls.btnPlay.visibility)
        // A user seek to frame 5 makes that frame fully opaque (transparency 0) and hides every
        // other frame (transparency 1).
        shadowOf(controls.seekBar).onSeekBarChangeListener.onProgressChanged(controls.seekBar, 5, true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(0f), frames().map { it.transparency }.filterIndexed { i, _ -> i == 5 })
        assertTrue(frames().filterIndexed { i, _ -> i != 5 }.all { it.transparency == 1f })
        assertEquals(5, controls.seekBar.progress)

        // radar settings: 70% opacity, speed 90 (a frame every 300 ms)
        Prefs(context).putInt(70, "key_radar_opacity")
        Prefs(context).putInt(90, "radar_animation_speed")
        // Opening settings starts an activity, and returning RESULT_OK from it makes the radar
        // reread its preferences. The wait ends once frame 5's transparency changes.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.menu_item_settings))
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK, null)
        WeatherFixtures.idleUntil { frames()[5].transparency != 0f }
        // 70% opacity gives transparency 1 − 0.70 = 0.3.
        assertEquals(0.3f, frames()[5].transparency, 0.001f)

        controls.btnPlay.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Play advances from the paused frame 5 to 6 at once, then one frame per 300 ms. After
        // frame 7 it wraps to 0.
        assertEquals(6, viewModel.frameIndexFlow.value)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(7, viewModel.frameIndexFlow.value)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(0, viewModel.frameIndexFlow.value)
        assertFalse(controls.btnPause.visibility == View.GONE)

        // the camera comes to rest at the user's zoom: the next opening starts there
        FakeMap.zoom = 9f
        activity.map.onCameraIdle!!(FakeMap.camera!!)
        FakeMap.clear()
        open(Intent(context, AnimatedRadarActivity::class.java).putExtra("location", 0).putExtra("useWOMRadar", true))
        assertEquals(9f, FakeMap.zoom)
    }
}
