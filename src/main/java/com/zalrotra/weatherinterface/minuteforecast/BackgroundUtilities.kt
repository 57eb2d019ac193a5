/*
 * Builds a full-screen background bitmap drawable from the fourth argument. The argument selects
 * either a themed icon drawable or a resource image. Any failure during loading or decoding yields
 * null instead of an exception.
 */
package com.zalrotra.weatherinterface.minuteforecast

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import com.zalrotra.AppConfig
import com.zalrotra.utilities.GraphicsUtils
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherImages
import com.zalrotra.utilities.WeatherThemeUtilities

class BackgroundUtilities {
    companion object {
        fun createBackgroundDrawable(
            context: Context,
            appConfig: AppConfig,
            prefs: Prefs,
            isNight: Int,
            w: Int,
            h: Int,
        ) : BitmapDrawable? {
            // Stays null unless every step below succeeds, so callers must handle null.
            var drawable: BitmapDrawable? = null
            try {
                val bitmap: Bitmap
                // without a configured background type the themed image is used, otherwise the resource image
                if (appConfig.backgroundType() <= 0) {
                    // The icon comes from the package of the currently loaded weather theme and is
                    // rasterised at the screen width only.
                    val iconDrawable = WeatherImages.getIconDrawable(
                        context,
                        WeatherThemeUtilities.loadTheme(context,appConfig,prefs).packageName,
                        isNight)
                    bitmap = GraphicsUtils.drawableToBitmap(iconDrawable, w)
                } else {
                    val imgId = WeatherImages.getIconResource(isNight)
                    // A null decode throws here via !!, is caught below, and makes the method
                    // return null.
                    bitmap = GraphicsUtils.decodeBitmapFromResource(context.resources, imgId, w, h)!!
                }
                drawable = BitmapDrawable(context.resources, bitmap)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return drawable
        }
    }
}
