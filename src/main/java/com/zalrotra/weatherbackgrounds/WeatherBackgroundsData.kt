package com.zalrotra.weatherbackgrounds

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.zalrotra.config.RcHelper
import com.zalrotra.logger.LogHelper
import com.zalrotra.model.BackgroundInfo
import com.zalrotra.senseflipclockweather.R

/**
 * The weather background packs on offer: the app's own list (raw resource) or the remote one when
 * it is at least as long, as for the icon packs.
 */
object WeatherBackgroundsData {

    @JvmStatic
    fun load(context: Context, rcHelper: RcHelper): List<BackgroundInfo>? = try {
        val type = object : TypeToken<List<BackgroundInfo>>() {}.type
        val local: List<BackgroundInfo> = context.resources.openRawResource(R.raw.weatherbackgroundpacks)
            .bufferedReader().use { Gson().fromJson(it.readText(), type) }
        val remote: List<BackgroundInfo>? = try {
            Gson().fromJson(rcHelper.remoteConfig.getString("weather_backgrounds_json"), type)
        } catch (e: JsonSyntaxException) {
            LogHelper.logException(e)
            null
        }
        if (remote != null && remote.size >= local.size) remote else local
    } catch (e: JsonSyntaxException) {
        LogHelper.logException(e)
        null
    }
}
