/*
 * Posts weather alert notifications on one shared high-importance channel, which is created the
 * first time it is needed on Android 8 and later. Callers pass finished text and a notification
 * id. Posting again with the same id replaces the earlier alert. A tap opens the caller's intent,
 * or else the app's launch screen with the location index.
 */
package com.zalrotra.alerts

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.core.app.NotificationCompat
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.utilities.GraphicsUtils

/** The alert notifications: their channel, and the per-condition alert settings. */
object WeatherAlertUtilities {

    private const val CHANNEL = "nc_weather_alerts"

    /** The setting that turns on alerts for the weather condition [conditionId]. */
    @JvmStatic
    fun getPrefKey(conditionId: Int): String = "weather_alert_condition_$conditionId"

    /**
     * Posts alert [notificationId] for the location of [locationIndex]; a tap opens [intent], or
     * the app when it is null.
     */
    @JvmStatic
    fun showNotification(
        context: Context,
        locationIndex: Int,
        icon: Drawable?,
        title: String?,
        text: String?,
        notificationId: Int,
        priority: Int,
        intent: PendingIntent?,
        bigText: String?
    ) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android 8 on. Older systems ignore the channel id and use the
        // priority passed to the builder instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL) == null) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL, context.getString(R.string.alerts_notification_channel), NotificationManager.IMPORTANCE_HIGH)
            )
        }
        // If the package has no launch intent, the result is null and the notification is posted
        // with no tap action.
        val open = intent ?: context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            it.putExtra("location_index", locationIndex)
            // The notification id doubles as the request code, so each alert id keeps its own
            // pending intent. FLAG_UPDATE_CURRENT puts the latest location index into it.
            PendingIntent.getActivity(context, notificationId, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }
        val builder = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_alert)
            .setContentTitle(title)
            .setContentText(text)
            .setPriority(priority)
            .setAutoCancel(true)
            .setContentIntent(open)
        // The drawable becomes a bitmap at size 96, because the large icon takes a bitmap.
        icon?.let { builder.setLargeIcon(GraphicsUtils.drawableToBitmap(it, 96)) }
        bigText?.let { builder.setStyle(NotificationCompat.BigTextStyle().bigText(it)) }
        manager.notify(notificationId, builder.build())
    }
}
