/*
 * Fetches a Foreca map-API access token. It builds the authorize URL from the remote-config value
 * foreca_auth_key, requests it through WebService and reads access_token from the JSON body. A
 * missing or unsuccessful response throws instead of returning.
 */
package com.zalrotra.weather.parsers.foreca

import com.zalrotra.common.network.WebService
import com.zalrotra.config.RcHelper
import com.zalrotra.domain.base.UseCase
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

/** A request token for Foreca's map API, given for the app's Foreca key. */
class GetForecaRequestTokenUseCase(private val webService: WebService, private val rcHelper: RcHelper) :
    UseCase<Unit, String>(Dispatchers.IO) {
    override suspend fun execute(parameters: Unit): String {
        val url = "https://pfa.foreca.com/authorize/token?auth=${rcHelper.remoteConfig.getString("foreca_auth_key")}"
        val response = webService.getResponse(url, 0, "radar_error", "foreca token", false)
        // check throws IllegalStateException("no token") when there is no response or it isn't
        // successful.
        check(response != null && response.isSuccessful) { "no token" }
        // JSONObject and getString throw JSONException when the body isn't JSON or has no
        // access_token.
        return JSONObject(response.body()!!.string()).getString("access_token")
    }
}
