/*
 * Writes each field of a WidgetSkin back to preferences, under the keys LoadWidgetSkinUseCase
 * reads. Skins with a themeId below 31 overwrite one shared, unindexed set, so only one such skin
 * is kept at a time. Higher ids go to a set indexed by the theme id, so several can be stored side
 * by side. Nullable image and font names are stored as empty strings. The run executes on
 * Dispatchers.IO through the UseCase base.
 */
package com.zalrotra.senseflipclockweather.skinning.widgetthemes

import android.content.Context
import com.zalrotra.AppConfig
import com.zalrotra.common.Utilities
import com.zalrotra.domain.base.UseCase
import com.zalrotra.utilities.Prefs
import kotlinx.coroutines.Dispatchers

class SaveWidgetSkinUseCase(
    private val context: Context,
    private val appConfig: AppConfig,
    private val prefs: Prefs
) : UseCase<WidgetSkin, Unit>(Dispatchers.IO) {

    override suspend fun run(skin: WidgetSkin) {

        // The id is logged before the config state is restored and before anything is written.
        Utilities.writeLogAsync(context, "[theme] save prefs skin id ${skin.themeId}")
        appConfig.restoreState()

        when {
            // For example, themeId 30 replaces the shared built-in values, while themeId 31 writes
            // its own indexed set and leaves other skins untouched.
            skin.themeId < 31 -> {
                // The id is stored as text because the loader reads it back with Integer.parseInt.
                prefs.putString("tdp_theme", skin.themeId.toString())
                // The value comes before the key here, matching the loader's getInt(default, key)
                // order.
                prefs.putInt(skin.digitsColor, "tdp_themeDigitsColor")
                prefs.putInt(skin.dateColor, "tdp_dateColor")
                prefs.putInt(skin.amPmColor, "tdp_amPmColor")
                prefs.putInt(skin.locationColor, "tdp_locationColor")
                prefs.putInt(skin.batteryColor, "tdp_batteryColor")
                prefs.putInt(skin.weatherConditionColor, "tdp_weatherConditionColor")
                prefs.putInt(skin.temperatureColor, "tdp_temperatureColor")
                // alarmColor is stored under the key tdp_nextAlarmColor, which is the key the
                // loader reads back into alarmColor.
                prefs.putInt(skin.alarmColor, "tdp_nextAlarmColor")
                prefs.putInt(skin.hiColor, "tdp_hiColor")
                prefs.putInt(skin.loColor, "tdp_loColor")
                prefs.putInt(skin.lastUpdateColor, "tdp_lastUpdateColor")
                // A null name is stored as an empty string, so the loader later reads "" rather
                // than falling back to its own default.
                prefs.putString( "tdp_flapsShadowImage", skin.flapsShadowImage ?: "")
                prefs.putString( "tdp_alarmImage", skin.alarmImage ?: "")
                prefs.putString( "tdp_refreshImage", skin.refreshImage ?: "")
                prefs.putString( "tdp_fontname", skin.fontName ?: "")
                prefs.putString( "tdp_batteryImage", skin.batteryImage ?: "")

                prefs.putString( "tdp_themeBackgroundImage", skin.backgroundImage?: "")
                prefs.putString( "tdp_themeFlapsImage", skin.flapsImage ?: "")
                // shadowImage and backFlapsImage are passed without an empty-string fallback.
                prefs.putString( "tdp_themeShadowImage", skin.shadowImage)
                prefs.putString( "tdp_themeBackFlapsImage", skin.backFlapsImage)
                prefs.putBoolean( "tdp_themeIsPremium", skin.isPremium)
                prefs.putBoolean( "tdp_themeIsBuiltIn", skin.isBuiltIn)
            }
            else -> {
                // The theme id is both the index and the stored value, so parsing it on load
                // returns the same id that selected the key set.
                prefs.putIndexedString(skin.themeId, "tdp_theme", skin.themeId.toString())
                prefs.putIndexedInt(skin.themeId, skin.digitsColor, "tdp_themeDigitsColor")
                prefs.putIndexedInt(skin.themeId, skin.dateColor, "tdp_dateColor")
                prefs.putIndexedInt(skin.themeId, skin.amPmColor, "tdp_amPmColor")
                prefs.putIndexedInt(skin.themeId, skin.locationColor, "tdp_locationColor")
                prefs.putIndexedInt(skin.themeId, skin.batteryColor, "tdp_batteryColor")
                prefs.putIndexedInt(skin.themeId, skin.weatherConditionColor, "tdp_weatherConditionColor")
                prefs.putIndexedInt(skin.themeId, skin.temperatureColor, "tdp_temperatureColor")
                prefs.putIndexedInt(skin.themeId, skin.alarmColor, "tdp_nextAlarmColor")
                prefs.putIndexedInt(skin.themeId, skin.hiColor, "tdp_hiColor")
                prefs.putIndexedInt(skin.themeId, skin.loColor, "tdp_loColor")
                prefs.putIndexedInt(skin.themeId, skin.lastUpdateColor, "tdp_lastUpdateColor")
                prefs.putIndexedString(skin.themeId,"tdp_flapsShadowImage", skin.flapsShadowImage ?: "")
                prefs.putIndexedString(skin.themeId,"tdp_alarmImage", skin.alarmImage ?: "")
                prefs.putIndexedString(skin.themeId,"tdp_refreshImage", skin.refreshImage ?: "")
                prefs.putIndexedString(skin.themeId,"tdp_fontname", skin.fontName ?: "")
                prefs.putIndexedString(skin.themeId,"tdp_batteryImage", skin.batteryImage ?: "")

                prefs.putIndexedString(skin.themeId,"tdp_themeBackgroundImage", skin.backgroundImage?: "")
                prefs.putIndexedString(skin.themeId,"tdp_themeFlapsImage", skin.flapsImage ?: "")
                prefs.putIndexedString(skin.themeId,"tdp_themeShadowImage", skin.shadowImage)
                prefs.putIndexedString(skin.themeId,"tdp_themeBackFlapsImage", skin.backFlapsImage)
                prefs.putIndexedString(skin.themeId,"tdp_themeLayoutName", skin.layoutName)
                // The flags are written per id, matching the loader's getIndexedBoolean calls.
                prefs.putIndexedBoolean(skin.themeId,"tdp_themeIsPremium", skin.isPremium)
                prefs.putIndexedBoolean(skin.themeId,"tdp_themeIsBuiltIn", skin.isBuiltIn)
            }
        }
    }
}
