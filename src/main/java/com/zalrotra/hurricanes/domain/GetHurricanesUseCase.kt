/*
 * Fetches the current storms list on the IO dispatcher and maps each entry of its activeStorms
 * array to a name and centre coordinates. Any exception thrown here reaches the caller as
 * Result.Error.
 */
package com.zalrotra.hurricanes.domain

import com.zalrotra.common.network.WebService
import com.zalrotra.domain.base.UseCase
import com.zalrotra.hurricanes.model.TropicalCyclone
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

/** The active tropical storms, from the US National Hurricane Center's current storms list. */
class GetHurricanesUseCase(private val webService: WebService) : UseCase<Unit, List<TropicalCyclone>>(Dispatchers.IO) {
    override suspend fun execute(parameters: Unit): List<TropicalCyclone> {
        val response = webService.getResponse("https://www.nhc.noaa.gov/CurrentStorms.json", 1800,
            "hurricanes_error", "current storms", false)
        // A null or unsuccessful response throws IllegalStateException here.
        check(response != null && response.isSuccessful) { "no storms" }
        val storms = JSONObject(response.body()!!.string()).getJSONArray("activeStorms")
        // An empty array yields an empty list.
        return (0 until storms.length()).map {
            val storm = storms.getJSONObject(it)
            TropicalCyclone(storm.getString("name"), storm.getDouble("latitudeNumeric"), storm.getDouble("longitudeNumeric"))
        }
    }
}
