/*
 * Builds a WidgetSkin from stored preferences, choosing one of two key sets by the requested id.
 * Ids of 31 and above read keys indexed by that id, so each such skin keeps its own values; lower
 * ids read one shared, unindexed set. Most values fall back to a default when nothing is stored.
 * Layout, preview image, font size and version are fixed rather than stored. The run executes on
 * Dispatchers.IO through the UseCase base and reads the same keys, with the same 31 threshold,
 * that SaveWidgetSkinUseCase writes.
 */
package com.zalrotra.senseflipclockweather.skinning.widgetthemes

import android.content.Context
import android.graphics.Color
import com.zalrotra.AppConfig
import com.zalrotra.common.Utilities
import com.zalrotra.domain.base.UseCase
import com.zalrotra.utilities.Prefs
import kotlinx.coroutines.Dispatchers

class LoadWidgetSkinUseCase(
    private val context: Context,
    private val appConfig: AppConfig,
    private val prefs: Prefs
) : UseCase<Int, WidgetSkin>(Dispatchers.IO) {

    override suspend fun run(id: Int): WidgetSkin {
        // Config state is restored before any preference is read, in both branches.
        appConfig.restoreState()
        val skin: WidgetSkin
        // The running app's package name goes into the skin in both branches, whatever the skin's
        // origin.
        val packageName = context.packageName

        // For example, id 31 reads the key set indexed by 31, while id 30 reads the global keys
        // and the id plays no further part.
        if (id >= 31) {
            // for external theme
            Utilities.writeLogAsync(context, "[theme] loading external skin")
            var td1 = 1
            try {
                // The default "01" parses to 1, and a non-numeric stored value is printed and
                // leaves td1 at 1. The saver writes the theme id itself under this indexed key, so
                // a saved skin gets its own id back.
                td1 = Integer.parseInt(prefs.getIndexedString(id, "tdp_theme", "01"))
                Utilities.writeLogAsync(context, "[theme] loaded theme $td1")
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
            // The calls take the index, then the default colour, then the key. Digits, am/pm and
            // battery default to black and the rest to white.
            val tdd1 = prefs.getIndexedInt(id, Color.BLACK, "tdp_themeDigitsColor")
            val tmc1 = prefs.getIndexedInt(id, Color.WHITE, "tdp_dateColor")
            val tpmc1 = prefs.getIndexedInt(id, Color.BLACK, "tdp_amPmColor")
            val tilc1 = prefs.getIndexedInt(id, Color.WHITE, "tdp_locationColor")
            val tjc1 = prefs.getIndexedInt(id, Color.BLACK, "tdp_batteryColor")
            val twcc1 = prefs.getIndexedInt(id, Color.WHITE, "tdp_weatherConditionColor")
            val ttc1 = prefs.getIndexedInt(id, Color.WHITE, "tdp_temperatureColor")
            val tnxtAlarmColor1 = prefs.getIndexedInt(id, Color.WHITE, "tdp_nextAlarmColor")
            val hiColor1 = prefs.getIndexedInt(id, Color.WHITE, "tdp_hiColor")
            val loColor1 = prefs.getIndexedInt(id, Color.WHITE, "tdp_loColor")
            val ttuc1 = prefs.getIndexedInt(id, Color.WHITE, "tdp_lastUpdateColor")
            // These three keep the getter's result type without !!, so unlike the strings below
            // they can reach WidgetSkin as null.
            val flapsShadowImage1 = prefs.getIndexedString(id, "tdp_flapsShadowImage", "")
            val alarmImage1 = prefs.getIndexedString(id, "tdp_alarmImage", "")
            val refreshImage1 = prefs.getIndexedString(id, "tdp_refreshImage", "")
            val tdf1 = prefs.getIndexedString(id, "tdp_fontname", "font_01.ttf")
            // !! turns a null result into a NullPointerException that ends run instead of
            // producing a skin.
            val tsd1 = prefs.getIndexedString(id, "tdp_batteryImage", "battery_white_01")!!

            val background1 = prefs.getIndexedString(id, "tdp_themeBackgroundImage", "lp_back_01")!!
            val flaps1 = prefs.getIndexedString(id, "tdp_themeFlapsImage", "flip_white_00")!!
            val shadow1 = prefs.getIndexedString(id, "tdp_themeShadowImage", "digit_shadow_white_00")!!
            val backFlaps1 = prefs.getIndexedString(id, "tdp_themeBackFlapsImage", "lp_back_flaps_white")!!
            // An empty string is the fallback when no layout name was saved for this id.
            val layoutName1 = prefs.getIndexedString(id, "tdp_themeLayoutName", "")!!
            // No default is passed for these booleans, so the fallback is whatever Prefs uses for
            // indexed booleans.
            val isPremium1 = prefs.getIndexedBoolean(id, "tdp_themeIsPremium")
            val isBuiltIn1 = prefs.getIndexedBoolean(id, "tdp_themeIsBuiltIn")
            // layout, previewImage, fontSize (70) and version (1) are fixed
            // here and never read from preferences.
            skin = WidgetSkin(
                themeId = td1,
                packageName = packageName,
                layout = 0,
                layoutName = layoutName1,
                previewImage = null,
                backgroundImage = background1,
                flapsImage = flaps1,
                batteryImage = tsd1,
                digitsColor = tdd1,
                fontSize = 70,
                dateColor = tmc1,
                amPmColor = tpmc1,
                locationColor = tilc1,
                batteryColor = tjc1,
                weatherConditionColor = twcc1,
                temperatureColor = ttc1,
                hiColor = hiColor1,
                loColor = loColor1,
                alarmColor = tnxtAlarmColor1,
                lastUpdateColor = ttuc1,
                flapsShadowImage = flapsShadowImage1,
                alarmImage = alarmImage1,
                refreshImage = refreshImage1,
                fontName = tdf1,
                version = 1,
                backFlapsImage = backFlaps1,
                shadowImage = shadow1,
                isPremium = isPremium1,
                isBuiltIn = isBuiltIn1
            )
        } else  {
            Utilities.writeLogAsync(context, "[theme] loading built-in skin")
            // load prefs for built-in themes
            var td1 = 0
            try {
                // The fallback here is "0", so with nothing saved this branch yields theme 0,
                // whereas the indexed branch falls back to 1.
                td1 = Integer.parseInt(prefs.getString("tdp_theme", "0"))
                Utilities.writeLogAsync(context, "[theme] loaded theme $td1")
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
            // These are the same keys as the indexed branch, unindexed, and with the same black
            // and white defaults.
            val tdd1 = prefs.getInt(Color.BLACK, "tdp_themeDigitsColor")
            val tmc1 = prefs.getInt(Color.WHITE, "tdp_dateColor")
            val tpmc1 = prefs.getInt(Color.BLACK, "tdp_amPmColor")
            val tilc1 = prefs.getInt(Color.WHITE, "tdp_locationColor")
            val tjc1 = prefs.getInt(Color.BLACK, "tdp_batteryColor")
            val twcc1 = prefs.getInt(Color.WHITE, "tdp_weatherConditionColor")
            val ttc1 = prefs.getInt(Color.WHITE, "tdp_temperatureColor")
            val tnxtAlarmColor1 = prefs.getInt(Color.WHITE, "tdp_nextAlarmColor")
            val hiColor1 = prefs.getInt(Color.WHITE, "tdp_hiColor")
            val loColor1 = prefs.getInt(Color.WHITE, "tdp_loColor")
            val ttuc1 = prefs.getInt(Color.WHITE, "tdp_lastUpdateColor")
            // Unlike the indexed branch, every string here is forced non-null with !!, including
            // the three image names.
            val flapsShadowImage1 = prefs.getString("tdp_flapsShadowImage", "")!!
            val alarmImage1 = prefs.getString("tdp_alarmImage", "")!!
            val refreshImage1 = prefs.getString("tdp_refreshImage", "")!!
            val tdf1 = prefs.getString("tdp_fontname", "font_01.ttf")!!
            val tsd1 = prefs.getString("tdp_batteryImage", "battery_white_01")!!
            Utilities.writeLogAsync(context, "[theme] loaded battery $tsd1")

            val background1 = prefs.getString("tdp_themeBackgroundImage", "lp_back_01")!!
            val flaps1 = prefs.getString("tdp_themeFlapsImage", "flip_white_00")!!
            val shadow1 = prefs.getString("tdp_themeShadowImage", "digit_shadow_white_00")!!
            val backFlaps1 = prefs.getString("tdp_themeBackFlapsImage", "lp_back_flaps_white")!!
            val layoutName1 = prefs.getString("tdp_themeLayoutName", "")!!
            // The flags default to false when the shared set has never been written.
            val isPremium1 = prefs.getBoolean("tdp_themeIsPremium", false)
            val isBuiltIn1 = prefs.getBoolean("tdp_themeIsBuiltIn", false)

            skin = WidgetSkin(
                themeId = td1,
                packageName = packageName,
                layout = 0,
                layoutName = layoutName1,
                previewImage = null,
                backgroundImage = background1,
                flapsImage = flaps1,
                batteryImage = tsd1,
                fontSize = 70,
                digitsColor = tdd1,
                dateColor = tmc1,
                amPmColor = tpmc1,
                locationColor = tilc1,
                batteryColor = tjc1,
                weatherConditionColor = twcc1,
                temperatureColor = ttc1,
                hiColor = hiColor1,
                loColor = loColor1,
                alarmColor = tnxtAlarmColor1,
                lastUpdateColor = ttuc1,
                flapsShadowImage = flapsShadowImage1,
                alarmImage = alarmImage1,
                refreshImage = refreshImage1,
                fontName = tdf1,
                version = 1,
                backFlapsImage = backFlaps1,
                shadowImage = shadow1,
                isPremium = isPremium1,
                isBuiltIn = isBuiltIn1
            )
        }

        // Exactly one of the two branches has assigned skin, so it is always initialised here.
        return skin
    }
}
