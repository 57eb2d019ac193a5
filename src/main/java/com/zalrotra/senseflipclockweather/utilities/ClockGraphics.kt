package com.zalrotra.senseflipclockweather.utilities

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.RemoteViews
import com.zalrotra.AppConfig
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherIconUtilities
import com.zalrotra.utilities.WeatherImages
import timber.log.Timber

object ClockGraphics {

    @Suppress("DEPRECATION")
    fun setClockImage(
        context: Context,
        config: AppConfig,
        prefs: Prefs,
        remoteViews: RemoteViews,
        icon: Int,
        widgetId: Int,
        isDayTime: Boolean
    ) {
        // set widget image
        if (WeatherIconUtilities.isPremiumIconsTheme(config, prefs)) {
            // Both branches pass the stored icon theme minus one to the image loaders.
            val iconTheme = WeatherIconUtilities.getWeatherIconsTheme(
                prefs
            ) - 1
            // Any failure while loading is logged, including a drawable that is not a
            // BitmapDrawable. A null drawable also leaves this null, and null is then set on the
            // view.
            var drawableImage: Bitmap? = null
            try {
                // load the weather icon, with the right theme
                val iconDrawable = WeatherImages.loadIconDrawable(
                    iconTheme,
                    icon,
                    context,
                    config,
                    prefs,
                    isDayTime
                ) as BitmapDrawable?
                if (iconDrawable != null) drawableImage = iconDrawable.bitmap
            } catch (e: Exception) {
                Timber.e(e, "Failed to load weather icon")
            }
            remoteViews.setImageViewBitmap(widgetId, drawableImage)
        } else {
            remoteViews.setImageViewResource(
                widgetId,
                WeatherImages.getIconResourceWithOffset(
                    config,
                    WeatherIconUtilities.getWeatherIconsTheme(prefs) - 1,
                    icon,
                    isDayTime
                )
            )
        }
    }
}
