/*
 * Plays an hourly chime only when the ringer is in normal mode and the current hour falls inside
 * the start and end hours stored in preferences. playHourSoundIfAllowed does these checks on the
 * caller's thread and hands playback to a new thread. On that thread, playHourSound picks the
 * configured sound or the bundled beep and plays it through a MediaPlayer that releases itself
 * when finished. onReceive is the alarm entry point, and it also calls HourSoundPlayer when the
 * playHourSound preference is set.
 */
package com.zalrotra.senseflipclockweather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.zalrotra.senseflipclockweather.R;

import java.util.Calendar;

import common.AppPreferences;
import common.HourSoundPlayer;
import common.HourSoundSetup;
import common.ExceptionLogger;

public class HourAlarmReceiver extends BroadcastReceiver {

    /**
     * One shared listener releases each player once playback ends; the players are not kept
     * anywhere else, so this is where their resources are freed.
     */
    private static final MediaPlayer.OnCompletionListener RELEASE_ON_COMPLETION = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
        }
    };

    public static void playHourSoundIfAllowed(final Context ctx) {
        final AudioManager mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = mAudioManager.getRingerMode();
        // Vibrate counts as silent here, so the chime plays only in normal ringer mode.
        boolean isSilentMode = (ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode ==AudioManager.RINGER_MODE_VIBRATE);

        if (isSilentMode) {
            // exit, silent mode is on.
            return;
        }

        HourSoundSetup.setup(ctx);

        int startHour = 0;
        int stopHour = 0;

        // Only the hour part of the stored "H:M" value is used and the minutes are ignored; an
        // unparsable hour leaves 0.
        String[] timeArray = AppPreferences.getInstance().getString(ctx, "hourSoundStartTime", "7:0").split(":");
        try {
            startHour = Integer.parseInt(timeArray[0]);
        } catch (NumberFormatException ignored) { }

        timeArray = AppPreferences.getInstance().getString(ctx, "hourSoundEndTime", "23:0").split(":");
        try {
            stopHour = Integer.parseInt(timeArray[0]);
        } catch (NumberFormatException ignored) { }

        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);

        // An end hour of 0 means midnight and is treated as 24 so that the start-before-stop
        // branch applies: a window from 7 to 0 becomes 7 to 24, and hour 0 then returns.
        if (stopHour == 0) stopHour = 24;

        // Equal start and end hours skip the window check, so the chime plays at every hour.
        boolean isOn = startHour == stopHour;

        if (!isOn) {
            // Both ends are inclusive: with the defaults 7 and 23, hour 6 returns, while hours 7
            // and 23 play.
            if (startHour < stopHour) {
                // between start hour and stop hour
                if (hour < startHour || hour > stopHour) {
                    return;
                }
           } else {
                // from start hour to 24 and between 0 and end hour
                if (hour > stopHour && hour < startHour) {
                    // For a window that wraps past midnight, such as start 22 and end 6, hour 3
                    // plays, but hour 10 is above 6 and below 22, so it returns.
                    return;
                }
           }
        }

        // Creating and starting the MediaPlayer happens off the calling thread.
        new Thread() {
            public void run() {
                playHourSound(ctx);
            }
        }.start();
    }

    /**
     * Rechecks the ringer mode itself, so callers that reach it without playHourSoundIfAllowed
     * still get no sound in silent or vibrate mode. An empty stored sound selects the bundled
     * time_beep, and any other value is parsed as a sound URI.
     */
    static void playHourSound(final Context ctx) {
        String sound = AppPreferences.getInstance().getString(ctx, "hourNotificationSound", "");
        if (sound.equalsIgnoreCase("")) {
            int ringerMode = ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
            if (ringerMode != AudioManager.RINGER_MODE_SILENT && ringerMode != AudioManager.RINGER_MODE_VIBRATE) {
                MediaPlayer mediaPlayer = MediaPlayer.create(ctx, R.raw.time_beep);
                if (mediaPlayer != null) {
                    mediaPlayer.setOnCompletionListener(RELEASE_ON_COMPLETION);
                    mediaPlayer.start();
                }
            }
        } else {
            Uri soundUri = Uri.parse(sound);
            int ringerMode = ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
            if (ringerMode != AudioManager.RINGER_MODE_SILENT && ringerMode != AudioManager.RINGER_MODE_VIBRATE) {
                MediaPlayer mediaPlayer = MediaPlayer.create(ctx, soundUri);
                // MediaPlayer.create returns null when the sound cannot be prepared, and in that
                // case nothing plays.
                if (mediaPlayer != null) {
                    mediaPlayer.setOnCompletionListener(RELEASE_ON_COMPLETION);
                    mediaPlayer.start();
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // play a sound if configured
            playHourSoundIfAllowed(context);

            // Independent of the window check above, HourSoundPlayer also runs whenever
            // playHourSound is enabled.
            if (AppPreferences.getInstance().getBoolean(context, "playHourSound", false)) {
                HourSoundPlayer.play(context);
            }
        } catch (Exception e) {
            // Exceptions thrown on this thread are logged here instead of propagating out of the
            // receiver.
            ExceptionLogger.log(e);
        }
    }

}
