/*
 * Fills one daily-forecast cell of a widget's RemoteViews from a single forecast. It sets the
 * condition image through ClockGraphics, writes the day name and a "max/min" temperature string
 * into two caller-chosen label ids, and colors them from the skin. The caller passes those ids, so
 * one routine can fill any cell, and the caller must still push the RemoteViews for anything to
 * show.
 */
package com.zalrotra.senseflipclockweather.widget

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import com.zalrotra.common.weather.BaseWeatherUtilities
import com.zalrotra.AppConfig
import com.zalrotra.senseflipclockweather.skinning.widgetthemes.WidgetSkin
import com.zalrotra.senseflipclockweather.utilities.ClockGraphics
import com.zalrotra.utilities.ApplicationUtilities
import com.zalrotra.utilities.GraphicsUtils
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weather.data.WeatherForecastConditionV2

object WidgetDailyForecastUpdater {
    @JvmStatic
    fun bindDailyForecast(
        context: Context,
        appConfig: AppConfig,
        prefs: Prefs,
        views: RemoteViews,
        skin: WidgetSkin,
        dailyForecast: WeatherForecastConditionV2?,
        widgetSize: Int,
        dayOfWeekResId: Int,
        tempResId: Int,
        removeBounds: Boolean
    ) {
        // Every step sits inside this try, so an exception prints its stack trace and stops the
        // remaining steps without reaching the caller.
        try {
            // Hiding both labels first means a missing forecast, or one without a day of week (the
            // early return below), leaves this cell empty rather than keeping text from an earlier bind.
            views.setViewVisibility(dayOfWeekResId, View.GONE)
            views.setViewVisibility(tempResId, View.GONE)

            // The safe call sends both a null forecast and one with a null dayofWeek to this
            // return, before the image is set.
            if (dailyForecast?.dayofWeek == null) {
                return
            }

            // The condition id picks the image; widgetSize and the false flag are passed through
            // unchanged.
            ClockGraphics.setClockImage(
                context, appConfig, prefs, views,
                dailyForecast.conditionId, widgetSize, false
            )

            // Max and min use the same unit flag, read once from prefs.
            val isCelsius = ApplicationUtilities.isCelsius(prefs)
            val max = WeatherUtilities.formatTemperature(
                dailyForecast.tempMaxCelsius, isCelsius, false
            )
            val min = WeatherUtilities.formatTemperature(
                dailyForecast.tempMinCelsius, isCelsius, false
            )
            // Max comes first, so a formatted max of 21 and min of 12 give "21/12", plus whatever
            // unit marks the formatter adds.
            val temp = "$max/$min"

            // both labels use the same dimension resource
            val dateSize = context.resources.getDimension(2131167594)
            val tempSize = context.resources.getDimension(2131167594)

            // Each pixel offset is added to its label's dimension below.
            val dateOffset = GraphicsUtils.getScaledOffset(context, 0)
            val tempOffset = GraphicsUtils.getScaledOffset(context, 0)

            val adjustedDateSize = dateSize + dateOffset
            val adjustedTempSize = tempSize + tempOffset

            // When removeBounds is true, the labels keep their layout text size. Otherwise each
            // size is cut to whole pixels, so 13.7 px becomes 13 px.
            if (!removeBounds) {
                views.setTextViewTextSize(
                    dayOfWeekResId,
                    TypedValue.COMPLEX_UNIT_PX,
                    adjustedDateSize.toInt().toFloat()
                )
                views.setTextViewTextSize(
                    tempResId,
                    TypedValue.COMPLEX_UNIT_PX,
                    adjustedTempSize.toInt().toFloat()
                )
            }

            // The labels become visible again only on the path that passed the null check.
            views.setViewVisibility(dayOfWeekResId, View.VISIBLE)
            views.setTextColor(dayOfWeekResId, skin.dateColor)
            views.setTextViewText(
                dayOfWeekResId,
                WeatherUtilities.getDayOfWeekName(dailyForecast.dayofWeekInt, context)
            )
            views.setViewVisibility(tempResId, View.VISIBLE)
            views.setTextColor(tempResId, skin.temperatureColor)
            views.setTextViewText(tempResId, temp)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
