package com.zalrotra.common.location.geocoding.reverse

import com.zalrotra.common.network.WebService
import com.zalrotra.domain.base.UseCase
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

/** fromWhere tells which part of the app asks; unitOfSpeed is the user's wind unit. */
data class GetLocationAddressUseCaseParams(
    val fromWhere: Int,
    val latitude: Double,
    val longitude: Double,
    val unitOfSpeed: String
)

/**
 * Names a position by reverse geocoding (an OpenStreetMap Nominatim answer): the place's name, its
 * full name, its country code and its country name; an empty list when the service has no name.
 */
class GetLocationAddressUseCase(private val webService: WebService) :
    UseCase<GetLocationAddressUseCaseParams, List<String>>(Dispatchers.IO) {

    public override suspend fun execute(parameters: GetLocationAddressUseCaseParams): List<String> {
        val url = String.format(
            Locale.US, "https://nominatim.openstreetmap.org/reverse?format=jsonv2&lat=%.5f&lon=%.5f",
            parameters.latitude, parameters.longitude
        )
        val body = webService.getResponse(url, 24 * 60 * 60L, "network_geocoding", "nominatim", false, mapOf("User-Agent" to "weather"))
            ?.takeIf { it.isSuccessful }?.body()?.string() ?: return emptyList()
        val address = JSONObject(body).optJSONObject("address") ?: return emptyList()
        val name = listOf("city", "town", "village", "hamlet").firstNotNullOfOrNull { address.optString(it).ifEmpty { null } }
            ?: return emptyList()
        val full = listOf(name, address.optString("state"), address.optString("country")).filter { it.isNotEmpty() }
        return listOf(name, full.joinToString(", "), address.optString("country_code").uppercase(Locale.ROOT), address.optString("country"))
    }
}
