package app.callbacks

import android.app.NotificationManager
import android.os.Build
import android.os.VibrationEffect
import androidx.annotation.RequiresApi

object VibrationPatterns {

    /** One 500 ms buzz, the length used before API 26. */
    @JvmStatic
    fun createDefaultEffect(): VibrationEffect = VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE)

    /** Removes the alert channels that older versions created (ids starting "weather_alert"). */
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.O)
    fun deleteLegacyChannelsA(manager: NotificationManager) = deleteChannels(manager) { it.startsWith("weather_alert") }

    /** Removes the message channels of older versions (ids starting "msg_"). */
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.O)
    fun deleteLegacyChannelsB(manager: NotificationManager) = deleteChannels(manager) { it.startsWith("msg_") }

    /** Removes "nc_" channels other than the ongoing and downloads ones this version uses. */
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.O)
    fun deleteLegacyChannelsC(manager: NotificationManager) =
        deleteChannels(manager) { it.startsWith("nc_") && it != "nc_ongoing" && it != "nc_downloads" }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun deleteChannels(manager: NotificationManager, legacy: (String) -> Boolean) {
        for (channel in manager.notificationChannels) {
            if (legacy(channel.id)) manager.deleteNotificationChannel(channel.id)
        }
    }
}
