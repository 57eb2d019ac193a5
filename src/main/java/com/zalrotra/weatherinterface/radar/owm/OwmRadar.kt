/*
 * Supplies OpenWeatherMap radar frames without asking the server which ones exist.
 * GetOwmCapabilitiesUseCase computes the last eight ten-minute marks up to now and formats them as
 * strings with UtcTimeUtils' formatter. OwmDownloadTilesUseCase parses such a string back with the
 * same kind of formatter, turns it into seconds for the tile URL's date parameter and downloads
 * the PNG on the IO dispatcher. A failed tile request throws IllegalStateException.
 */
package com.zalrotra.weatherinterface.radar.owm

import com.zalrotra.common.network.WebService
import com.zalrotra.config.RcHelper
import com.zalrotra.domain.base.UseCase
import com.zalrotra.utilities.Prefs
import com.zalrotra.weatherinterface.radar.utils.Capabilities
import com.zalrotra.weatherinterface.radar.utils.UtcTimeUtils
import java.util.Date
import kotlinx.coroutines.Dispatchers

class GetOwmCapabilitiesUseCaseParams(val prefs: Prefs, val zoom: Int)

/** OpenWeatherMap keeps a precipitation frame every 10 minutes: the last eight up to now. */
class GetOwmCapabilitiesUseCase : UseCase<GetOwmCapabilitiesUseCaseParams, Capabilities>(Dispatchers.Default) {
    override suspend fun execute(parameters: GetOwmCapabilitiesUseCaseParams): Capabilities {
        val step = 10 * 60 * 1000L
        // Integer division rounds now down to a ten-minute boundary since the epoch: 12:37:45
        // gives 12:30:00.
        val last = System.currentTimeMillis() / step * step
        val format = UtcTimeUtils.getUtcTimeFormatter()
        // 7 downTo 0 lists the oldest frame first: with last at 12:30, the frames run 11:20, 11:30
        // and so on up to 12:30.
        return Capabilities((7 downTo 0).map { format.format(Date(last - it * step)) })
    }
}

class OwmDownloadTilesUseCaseParams(val timeStamp: String, val tileSize: Int, val offsetX: Int, val offsetY: Int, val zoom: Int)

/** One precipitation tile of OpenWeatherMap's weather maps 2.0 at the frame's time; a PNG. */
class OwmDownloadTilesUseCase(private val webService: WebService, private val rcHelper: RcHelper) :
    UseCase<OwmDownloadTilesUseCaseParams, ByteArray>(Dispatchers.IO) {
    override suspend fun execute(parameters: OwmDownloadTilesUseCaseParams): ByteArray {
        // parse throws ParseException for a string the formatter cannot read. Milliseconds divided
        // by 1000 give the seconds passed as date.
        val date = UtcTimeUtils.getUtcTimeFormatter().parse(parameters.timeStamp)!!.time / 1000
        val url = "https://maps.openweathermap.org/maps/2.0/weather/PR0/${parameters.zoom}/${parameters.offsetX}/${parameters.offsetY}" +
            "?date=$date&appid=${rcHelper.remoteConfig.getString("owm_api_key")}"
        val response = webService.getResponse(url, 600, "radar_error", "owm tile", false)
        check(response != null && response.isSuccessful) { "no tile" }
        return response.body()!!.bytes()
    }
}
