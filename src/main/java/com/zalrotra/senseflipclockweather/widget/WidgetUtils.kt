/*
 * Sends refresh broadcasts to the app's flip-clock widget providers. broadcastToAllWidgets asks
 * AppWidgetManager for the placed ids of each of eight provider classes and sends one explicit
 * intent per class, tagged with a numeric size code. updateWidget does the reverse: it maps a size
 * code back to its provider class to refresh one widget id. Both paths go through
 * sendWidgetBroadcast, so every provider gets the same set of extras. The code-to-class pairs in
 * the two methods must stay in step.
 */
package com.zalrotra.senseflipclockweather.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent

import com.zalrotra.common.Utilities
import com.zalrotra.senseflipclockweather.Widget
import com.zalrotra.senseflipclockweather.Widget_3x2
import com.zalrotra.senseflipclockweather.Widget_4x1
import com.zalrotra.senseflipclockweather.Widget_4x2_FullHeight
import com.zalrotra.senseflipclockweather.Widget_4x2_center
import com.zalrotra.senseflipclockweather.Widget_4x3
import com.zalrotra.senseflipclockweather.Widget_5x2
import com.zalrotra.senseflipclockweather.Widget_5x3

object WidgetUtils {

    /**
     * The intent names widgetClass explicitly, so only that provider receives it.
     * EXTRA_APPWIDGET_ID is set to INVALID_APPWIDGET_ID so that a receiver reading the single-id
     * extra gets no real widget id; the ids array alone names the targets. customInfo may be null
     * and is put in as is.
     */
    @JvmStatic
    fun sendWidgetBroadcast(
        context: Context,
        widgetClass: Class<*>,
        action: String,
        ids: IntArray,
        size: Int,
        customInfo: String?
    ) {
        Intent(context, widgetClass).apply {
            this.action = action
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            putExtra("customInfo", customInfo)
            putExtra("widget_size", size)
            // Sending from inside apply means the intent is sent only after every extra above has
            // been set.
            context.sendBroadcast(this)
        }
    }

    /**
     * Each provider class gets its broadcast even when getAppWidgetIds returns an empty array, so
     * a receiver can be called with no ids. The size code sent with each class is the same one
     * updateWidget maps back to that class.
     */
    @JvmStatic
    fun broadcastToAllWidgets(context: Context, intentAction: String, customInfo: String?) {
        val widgetManager = AppWidgetManager.getInstance(context)
        
        sendWidgetBroadcast(context, Widget_4x1::class.java, intentAction, widgetManager.getAppWidgetIds(ComponentName(context, Widget_4x1::class.java)), 41, customInfo)
        sendWidgetBroadcast(context, Widget_3x2::class.java, intentAction, widgetManager.getAppWidgetIds(ComponentName(context, Widget_3x2::class.java)), 32, customInfo)
        sendWidgetBroadcast(context, Widget_4x3::class.java, intentAction, widgetManager.getAppWidgetIds(ComponentName(context, Widget_4x3::class.java)), 43, customInfo)
        sendWidgetBroadcast(context, Widget_5x3::class.java, intentAction, widgetManager.getAppWidgetIds(ComponentName(context, Widget_5x3::class.java)), 53, customInfo)
        sendWidgetBroadcast(context, Widget::class.java, intentAction, widgetManager.getAppWidgetIds(ComponentName(context, Widget::class.java)), 42, customInfo)
        sendWidgetBroadcast(context, Widget_4x2_FullHeight::class.java, intentAction, widgetManager.getAppWidgetIds(ComponentName(context, Widget_4x2_FullHeight::class.java)), 422, customInfo)
        sendWidgetBroadcast(context, Widget_4x2_center::class.java, intentAction, widgetManager.getAppWidgetIds(ComponentName(context, Widget_4x2_center::class.java)), 421, customInfo)
        sendWidgetBroadcast(context, Widget_5x2::class.java, intentAction, widgetManager.getAppWidgetIds(ComponentName(context, Widget_5x2::class.java)), 52, customInfo)
    }

    /**
     * The size code picks the provider class that receives the update. For example, 43 selects
     * Widget_4x3, and an unlisted code such as 99 falls through to Widget_5x2. The broadcast
     * always uses ACTION_APPWIDGET_UPDATE with a one-element id array and an empty customInfo.
     */
    @JvmStatic
    fun updateWidget(context: Context, appWidgetId: Int, size: Int) {
        Utilities.writeLogAsync(context, "[wdg] update widget id, starting service")
        val widgetIds = intArrayOf(appWidgetId)
        val widgetClass = when (size) {
            41 -> Widget_4x1::class.java
            32 -> Widget_3x2::class.java
            42 -> Widget::class.java
            43 -> Widget_4x3::class.java
            53 -> Widget_5x3::class.java
            422 -> Widget_4x2_FullHeight::class.java
            421 -> Widget_4x2_center::class.java
            52 -> Widget_5x2::class.java
            else -> Widget_5x2::class.java
        }
        sendWidgetBroadcast(context, widgetClass, AppWidgetManager.ACTION_APPWIDGET_UPDATE, widgetIds, size, "")
    }
}
