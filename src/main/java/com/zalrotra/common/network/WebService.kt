package com.zalrotra.common.network

import android.content.Context
import com.zalrotra.utilities.Prefs
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Downloads what the weather parsers ask for, through an HTTP cache. The preference
 * "server_base_url" (empty: the providers' own hosts) sends every request to one server instead,
 * with the provider's host as the first path segment: https://host/path becomes base/host/path.
 */
class WebService(context: Context, private val prefs: Prefs) {

    private val client = OkHttpClient.Builder()
        .cache(Cache(File(context.cacheDir, "http"), 20L * 1024 * 1024))
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Returns the response, or null when the request failed; a failure is stored under
     * errorPrefKey with errorLocation (the server). An error answer's body is closed, as no caller
     * reads it, so that it does not hold its connection. A response stays fresh in the cache for
     * timeoutInterval seconds; loadOffline answers from the cache alone (504 when not cached).
     */
    @JvmOverloads
    fun getResponse(
        url: String,
        timeoutInterval: Long,
        errorPrefKey: String,
        errorLocation: String,
        loadOffline: Boolean,
        headers: Map<String, String?> = emptyMap()
    ): Response<ResponseBody>? {
        val request = Request.Builder().url(target(url))
        headers.forEach { (name, value) -> if (value != null) request.header(name, value) }
        request.cacheControl(
            if (loadOffline) CacheControl.FORCE_CACHE
            else CacheControl.Builder().maxAge(timeoutInterval.coerceAtLeast(0).toInt(), TimeUnit.SECONDS).build()
        )
        return try {
            val raw = client.newCall(request.build()).execute()
            val body = raw.body!!
            if (raw.isSuccessful) Response.success(body, raw) else Response.error<ResponseBody>(body, raw).also { body.close() }
        } catch (e: Exception) {
            prefs.putString(errorPrefKey, "$errorLocation: ${e.message}")
            null
        }
    }

    /** The same download as [getResponse]. */
    @JvmOverloads
    fun download(url: String, timeoutInterval: Long, errorPrefKey: String, errorLocation: String, loadOffline: Boolean,
        headers: Map<String, String?> = emptyMap()) = getResponse(url, timeoutInterval, errorPrefKey, errorLocation, loadOffline, headers)

    /** The same download as [getResponse]. */
    fun fetch(url: String, timeoutInterval: Long, errorPrefKey: String, errorLocation: String, loadOffline: Boolean,
        headers: Map<String, String?>) = getResponse(url, timeoutInterval, errorPrefKey, errorLocation, loadOffline, headers)

    private fun target(url: String): String {
        val base = prefs.getString("server_base_url", "")
        return if (base.isEmpty()) url else base.trimEnd('/') + "/" + url.substringAfter("://")
    }
}
