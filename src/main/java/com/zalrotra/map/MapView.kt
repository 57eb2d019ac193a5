package com.zalrotra.map

import android.graphics.Bitmap
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.gms.maps.model.TileProvider
import com.zalrotra.weatherinterface.radar.RadarViewModel
import kotlinx.coroutines.runBlocking

/**
 * The radar's map, drawn by the map fragment [fragment]: [callback] hears when the map is ready;
 * radar frames are tile overlays whose tiles the view model downloads.
 */
class MapView(val fragment: Fragment, private val callback: MapViewCallback) {

    fun interface MapViewCallback {
        fun onMapReferenceLoaded()
    }

    var googleMap: GoogleMap? = null
        private set

    /** Hears where the camera came to rest after each move. */
    var onCameraIdle: ((LatLng) -> Unit)? = null

    /** The map as last drawn; null until the map has been drawn once. */
    var snapshot: Bitmap? = null
        private set

    init {
        (fragment as? SupportMapFragment)?.getMapAsync { map ->
            googleMap = map
            map.setOnMapLoadedCallback { map.snapshot { snapshot = it } }
            map.setOnCameraIdleListener {
                map.snapshot { snapshot = it }
                onCameraIdle?.invoke(map.cameraPosition.target)
            }
            callback.onMapReferenceLoaded()
        }
    }

    /** The zoom the camera shows: the radar's, which the screen gives it. */
    var zoom = 6f

    /** Centres the map on the position at [zoom] (capped by the map) over [durationMs], with a marker there if [addMarker]. */
    fun moveCamera(latitude: Double, longitude: Double, durationMs: Float, addMarker: Boolean) {
        val map = googleMap ?: return
        val position = LatLng(latitude, longitude)
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, zoom.coerceAtMost(map.maxZoomLevel)), durationMs.toInt(), null)
        if (addMarker) map.addMarker(MarkerOptions().position(position))
    }

    fun addMarker(latitude: Double, longitude: Double, title: String?, snippet: String?, icon: Bitmap?) {
        val options = MarkerOptions().position(LatLng(latitude, longitude)).title(title).snippet(snippet)
        if (icon != null) options.icon(BitmapDescriptorFactory.fromBitmap(icon))
        googleMap?.addMarker(options)
    }

    /** The radar frame at [time] ([index] in the animation), its tiles of [tileSize] pixels downloaded by [viewModel]. */
    fun addTileOverlay(tileSize: Int, time: String, index: Int, viewModel: RadarViewModel): TileOverlay? {
        val provider = TileProvider { x, y, zoom ->
            runBlocking { viewModel.downloadTiles(x, y, zoom, tileSize, time) }
                ?.let { Tile(tileSize, tileSize, it) } ?: TileProvider.NO_TILE
        }
        return googleMap?.addTileOverlay(TileOverlayOptions().tileProvider(provider).zIndex(index.toFloat()))
    }
}
