/*
 * Talks to Foreca's map API on the IO dispatcher, with the auth token in each URL.
 * DownloadCapabilitiesUseCase reads the list of image layers and returns up to eight frame times
 * of the layer that RadarConstants picks from the settings. ForecaDownloadTilesUseCase fetches one
 * tile of that layer for a frame time, zoom and tile position. The tile call reads the layer from
 * prefs when it runs, so its time strings match only while the setting is unchanged since the
 * capabilities call.
 */
package com.zalrotra.weatherinterface.radar.foreca

import com.zalrotra.common.network.WebService
import com.zalrotra.domain.base.UseCase
import com.zalrotra.utilities.Prefs
import com.zalrotra.weatherinterface.radar.utils.Capabilities
import com.zalrotra.weatherinterface.radar.utils.RadarConstants
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

private const val MAP_API = "https://map-eu.api.foreca.net/api/v1"

class DownloadCapabilitiesUseCaseParams(
    val prefs: Prefs,
    val userName: String,
    val latitude: Double,
    val longitude: Double,
    val zoom: Int,
    val authToken: String
)

/** The frame times of the radar layer the settings select, from Foreca's map capabilities; the last eight. */
class DownloadCapabilitiesUseCase(private val webService: WebService) :
    UseCase<DownloadCapabilitiesUseCaseParams, Capabilities>(Dispatchers.IO) {
    override suspend fun execute(parameters: DownloadCapabilitiesUseCaseParams): Capabilities {
        val response = webService.getResponse("$MAP_API/capabilities?token=${parameters.authToken}", 300,
            "radar_error", "foreca capabilities", false)
        // A failed or missing response throws IllegalStateException.
        check(response != null && response.isSuccessful) { "no capabilities" }
        val images = JSONObject(response.body()!!.string()).getJSONArray("images")
        val layer = RadarConstants.getRadarType(parameters.prefs)
        for (i in 0 until images.length()) {
            val image = images.getJSONObject(i)
            // Layers are matched by numeric id against the selected radar type, and the first
            // match is returned.
            if (image.getInt("id") != layer) continue
            val times = image.getJSONObject("times").getJSONArray("available")
            // takeLast keeps the last eight times in the order the server lists them; with fewer
            // than eight, all are kept.
            return Capabilities((0 until times.length()).map { times.getString(it) }.takeLast(8))
        }
        // When no layer has the selected id, this throws IllegalStateException.
        error("no layer $layer")
    }
}

class ForecaDownloadTilesUseCaseParams(
    val requestToken: String,
    val tileSize: Int,
    val timeStamp: String,
    val offsetX: Int,
    val offsetY: Int,
    val zoom: Int
)

/** One radar tile of Foreca's map API at the frame's time; a PNG. */
class ForecaDownloadTilesUseCase(private val webService: WebService, private val prefs: Prefs) :
    UseCase<ForecaDownloadTilesUseCaseParams, ByteArray>(Dispatchers.IO) {
    override suspend fun execute(parameters: ForecaDownloadTilesUseCaseParams): ByteArray {
        // The path order is zoom, x, y, time, layer; tile_size goes in the query.
        val url = "$MAP_API/image/tile/${parameters.zoom}/${parameters.offsetX}/${parameters.offsetY}/" +
            "${parameters.timeStamp}/${RadarConstants.getRadarType(prefs)}?token=${parameters.requestToken}&tile_size=${parameters.tileSize}"
        val response = webService.getResponse(url, 600, "radar_error", "foreca tile", false)
        check(response != null && response.isSuccessful) { "no tile" }
        return response.body()!!.bytes()
    }
}
