/*
 * Runs place searches and weather downloads for the add-location screens. findLocations calls the
 * Nominatim search on the IO dispatcher inside viewModelScope. It publishes either the matches or
 * the caught exception to findLocationsLiveData. syncWeatherData runs the weather use case in a
 * separate scope that is not cancelled with the view model, and posts the outcome to
 * weatherDataResult.
 */
package com.zalrotra.weatherinterface

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalrotra.common.location.Locations
import com.zalrotra.common.location.MyManualLocation
import com.zalrotra.common.network.WebService
import com.zalrotra.common.weather.UpdateWeatherDataUseCase
import com.zalrotra.common.weather.UpdateWeatherDataUseCaseParams
import com.zalrotra.domain.base.Result
import dagger.hilt.android.lifecycle.HiltViewModel
import java.net.URLEncoder
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import timber.log.Timber

/**
 * Finds the places matching a typed name (OpenStreetMap Nominatim search) and downloads the weather
 * of a picked one.
 */
@HiltViewModel
class AddLocationViewModel @Inject constructor(
    private val webService: WebService,
    private val updateWeatherDataUseCase: UpdateWeatherDataUseCase
) : ViewModel() {

    private val findLocationsResult = MutableLiveData<Result<Locations?>>()
    private val weatherData = MutableLiveData<Result<Locations?>>()

    /** The matches of the last search, in the order the service ranks them. */
    val findLocationsLiveData: LiveData<Result<Locations?>> get() = findLocationsResult

    /** The locations after the last weather download. */
    val weatherDataResult: LiveData<Result<Locations?>> get() = weatherData

    fun findLocations(languageCode: String, query: String) {
        viewModelScope.launch {
            // The assignment runs back on the main dispatcher after withContext returns, so
            // setting value directly is allowed here.
            findLocationsResult.value = try {
                Result.Success(withContext(Dispatchers.IO) { search(languageCode, query) })
            } catch (e: Exception) {
                Timber.e(e, "[loc] search failed")
                Result.Error(e)
            }
        }
    }

    /** The downloads outlive the screen, which closes as soon as a place is added. */
    private val downloadScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    fun syncWeatherData(locationIndex: Int, source: String, manual: Boolean) {
        Timber.d("[wea] sync %d from %s", locationIndex, source)
        downloadScope.launch {
            // postValue is used because this coroutine runs on an IO thread.
            weatherData.postValue(updateWeatherDataUseCase(UpdateWeatherDataUseCaseParams(locationIndex, manual)))
        }
    }

    /**
     * Throws on a null or unsuccessful response and on JSON it cannot read. findLocations turns
     * each of these into Result.Error.
     */
    private fun search(languageCode: String, query: String): Locations {
        // The query is trimmed and URL-encoded, and limit=10 caps the matches at ten.
        val url = "https://nominatim.openstreetmap.org/search?format=jsonv2&addressdetails=1&limit=10" +
            "&accept-language=$languageCode&q=" + URLEncoder.encode(query.trim(), "UTF-8")
        val response = webService.getResponse(url, 0L, "network_geocoding", "nominatim", false, mapOf("User-Agent" to "weather"))
        // With a null response the message shows the code as null.
        if (response == null || !response.isSuccessful) throw IllegalStateException("search answered ${response?.code()}")
        val places = JSONArray(response.body()!!.string())
        val locations = Locations()
        for (i in 0 until places.length()) {
            val place = places.getJSONObject(i)
            val address = place.optJSONObject("address")
            locations.add(MyManualLocation().apply {
                latitude = place.getString("lat").toDouble()
                longitude = place.getString("lon").toDouble()
                locationName = place.optString("name")
                fullLocationName = place.optString("display_name")
                locationSearchId = place.optString("place_id")
                // The country code is upper-cased. A missing address leaves the country code,
                // country and state empty.
                countryCode = address?.optString("country_code")?.uppercase() ?: ""
                countryName = address?.optString("country") ?: ""
                state = address?.optString("state") ?: ""
            })
        }
        return locations
    }
}
