package com.zalrotra.alerts.domain

import com.zalrotra.alerts.model.AlertData
import com.zalrotra.common.location.MyManualLocation
import com.zalrotra.common.network.WebService
import com.zalrotra.common.weather.WeatherServers
import com.zalrotra.domain.base.UseCase
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

/** [provider] is the location's weather server id, [unitSystem] "si" or "us". */
class GetWeatherAlertsUseCaseParams(val provider: Int, val unitSystem: String, val location: MyManualLocation)

/**
 * The official alerts in force at the location, newest first. The US National Weather Service
 * publishes them; for a location served by another provider there are none.
 */
class GetWeatherAlertsUseCase(private val webService: WebService) :
    UseCase<GetWeatherAlertsUseCaseParams, List<AlertData>>(Dispatchers.IO) {

    override suspend fun execute(parameters: GetWeatherAlertsUseCaseParams): List<AlertData> {
        if (WeatherServers.getServerName(parameters.provider) != "nws") return emptyList()
        val location = parameters.location
        val url = "https://api.weather.gov/alerts/active?point=${location.latitude},${location.longitude}"
        val response = webService.getResponse(url, 600, "alerts_error", "alerts", false)
        check(response != null && response.isSuccessful) { "no alerts" }
        val features = JSONObject(response.body()!!.string()).getJSONArray("features")
        return (0 until features.length()).map {
            val properties = features.getJSONObject(it).getJSONObject("properties")
            AlertData(properties.optString("headline"), properties.optString("description"))
        }
    }
}
