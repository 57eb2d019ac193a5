package com.zalrotra.widgets

import android.content.Context
import com.zalrotra.common.Utilities
import com.zalrotra.domain.base.UseCase
import com.zalrotra.senseflipclockweather.skinning.widgetthemes.WidgetSkin
import com.zalrotra.utilities.PackageUtilities
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers

/**
 * The widget skins the app offers: the `numSkins` string arrays `skin_NN` from `startId` (name,
 * layout, preview, backdrop, flaps, back flaps, shadow, eight colours, font), read as the skin picker
 * reads them.
 */
class GetWidgetsUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
) : UseCase<Unit, List<WidgetSkin>>(Dispatchers.IO) {

    override suspend fun execute(parameters: Unit): List<WidgetSkin> {
        val packageName = context.packageName
        val res = context.resources
        val count = PackageUtilities.getStringFromPackage(res, "numSkins", packageName).trim().toInt()
        val start = PackageUtilities.getStringFromPackage(res, "startId", packageName).trim().toInt()
        return (start until start + count).mapNotNull { id ->
            val s = PackageUtilities.getStringArrayFromPackage(res, "skin_%02d".format(id), packageName) ?: return@mapNotNull null
            val color = { i: Int -> Utilities.parseColor(s[i]) }
            WidgetSkin(
                themeId = id, packageName = packageName, themeName = s[0].trim(), layoutName = s[1], previewImage = s[2],
                backgroundImage = s[3], flapsImage = s[4], batteryImage = s[5], backFlapsImage = s[5], shadowImage = s[6],
                digitsColor = color(7), dateColor = color(8), amPmColor = color(9), locationColor = color(10),
                weatherConditionColor = color(11), alarmColor = color(12), temperatureColor = color(13), loColor = color(14),
                fontName = s[15].trim(), isBuiltIn = true
            )
        }
    }
}
