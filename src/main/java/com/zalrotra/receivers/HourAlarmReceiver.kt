/*
 * Plays a chime on each hour-alarm broadcast when the ringer is in normal mode and the current
 * hour falls inside a configured window, then arms the next alarm. onReceive calls the companion's
 * playHourSoundIfAllowed. That method reads the start and end times from Prefs, decides whether
 * the hour is allowed, and starts playback on a separate thread. The receiver then reschedules
 * through HourAlarmUtilities only while the "playHourSound" preference is still on.
 */
package com.zalrotra.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import androidx.customview.poolingcontainer.rmc.MixedStringConstants
import com.zalrotra.common.Utilities
import com.zalrotra.logger.LogHelper
import com.zalrotra.utilities.Prefs
import dagger.hilt.android.AndroidEntryPoint
import java.util.Calendar
import javax.inject.Inject

@AndroidEntryPoint(BroadcastReceiver::class)
open class HourAlarmReceiver : Hilt_HourAlarmReceiver() {
    @Inject
    lateinit var prefs: Prefs

    companion object {
        fun playHourSoundIfAllowed(
            context: Context,
            prefs: Prefs,
        ) {
            val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Silent and vibrate modes do nothing; only the else branch, normal ringing, can reach
            // playback.
            when (audio.ringerMode) {
                AudioManager.RINGER_MODE_SILENT -> {
                }
                AudioManager.RINGER_MODE_VIBRATE -> {
                }
                else -> {
                    var startHour = 0
                    var endHour = 0

                    // Only the part before the colon is used and minutes are ignored, so "7:30"
                    // counts as hour 7. A non-numeric hour leaves the value at 0.
                    val arrStart = prefs.getString("hourSoundStartTime", "7:0").split(":")
                    try {
                        startHour = arrStart[0].toInt()
                    } catch (e: NumberFormatException) {
                    }

                    val arrEnd = prefs.getString("hourSoundEndTime", "23:0").split(":")
                    try {
                        endHour = arrEnd[0].toInt()
                    } catch (e: NumberFormatException) {
                    }

                    val cal = Calendar.getInstance()
                    val hour = cal.get(Calendar.HOUR_OF_DAY)

                    // adjust 00:00 to 24:00
                    if (endHour == 0) {
                        Utilities.writeLogAsync(
                            context,
                            "[hal] Adjusting end hour to 24"
                        )
                        // With end 24 and the default start of 7, the window 7..24 covers every
                        // hour from 07 through 23, because HOUR_OF_DAY never reaches 24.
                        endHour = 24
                    }
                    Utilities.writeLogAsync(
                        context,
                        "${MixedStringConstants.hourAlarmLogPrefix}$startHour >= $hour <= $endHour"
                    )

                    // Equal start and end hours allow the sound all day. Both bounds are
                    // inclusive, so start 7 and end 22 still chime at 22:xx. When start is later
                    // than end, the window wraps past midnight: start 22 and end 6 allows hours 23
                    // and 3 but not 12.
                    var allowSound = startHour == endHour
                    if (!allowSound) {
                        allowSound = if (startHour < endHour) {
                            hour in startHour..endHour
                        } else {
                            hour <= endHour || hour >= startHour
                        }
                    }

                    if (allowSound) {
                        // Playback runs on its own thread, and the ringer mode is read again
                        // inside that thread before anything plays.
                        object : Thread() {
                            override fun run() {
                                val hnSound: String = prefs.getString("hourNotificationSound", "")
                                // An empty sound preference selects the bundled ding resource; any
                                // other value is parsed as a Uri and handed to MediaPlayer.
                                val defaultSound = hnSound.equals("", ignoreCase = true)
                                var mp: MediaPlayer?
                                if (defaultSound) {
                                    val loggingEnabled = Utilities.loggingEnabled
                                    val audio =
                                        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                                    if ((audio.ringerMode != AudioManager.RINGER_MODE_SILENT)
                                        && (audio.ringerMode != AudioManager.RINGER_MODE_VIBRATE)
                                    ) {
                                        try {
                                            mp = MediaPlayer.create(context, R.raw.ding)
                                            if (mp != null) {
                                                // Each player releases itself when playback
                                                // completes, so no reference is kept. If create
                                                // returns null, nothing plays.
                                                mp!!.setOnCompletionListener { it.release() }
                                                mp!!.start()
                                            }
                                        } catch (ex: IllegalStateException) {
                                            throw RuntimeException(ex)
                                        }
                                    }
                                } else {
                                    val sound = Uri.parse(hnSound)
                                    val loggingEnabled = Utilities.loggingEnabled
                                    val audio =
                                        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                                    if ((audio.ringerMode != AudioManager.RINGER_MODE_SILENT)
                                        && (audio.ringerMode != AudioManager.RINGER_MODE_VIBRATE)
                                    ) {
                                        try {
                                            mp = MediaPlayer.create(context, sound)
                                            if (mp != null) {
                                                mp!!.setOnCompletionListener { it.release() }
                                                mp!!.start()
                                            }
                                        } catch (e: IllegalStateException) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }
                        }.start()
                    }
                }
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)

        try {
            Utilities.writeLogAsync(context, "[hal] [fire] hour")
            // The sound check runs before rescheduling. Once the preference is off, the reschedule
            // is skipped and the chain of alarms ends. Exceptions from either step are only
            // logged.
            playHourSoundIfAllowed(context, prefs)

            // reset the alarm
            if (prefs.getBoolean(
                    "playHourSound",
                    false
                )
            ) {
                Utilities.writeLogAsync(context, "[hal] Rescheduling hour alarm")
                HourAlarmUtilities.scheduleHourAlarm(context)
            }

        } catch (e: Exception) {
            LogHelper.logException(e)
        }
    }
}
