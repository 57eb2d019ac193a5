/*
 * Work job that starts a weather update check through HourSoundSetup.runCheck, throttled so that a
 * run within 10 seconds of the last recorded run does nothing. The shared static callback opens
 * WeatherForecastActivity only when the update succeeded for location 0.
 */
package com.zalrotra.senseflipclockweather.services;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zalrotra.weatherinterface.WeatherForecastActivity;

import java.util.Calendar;

import o.AppPreferences;
import o.WorkCallback;
import o.HourSoundSetup;
import o.WeatherActivityLauncher;

public class WeatherUpdateWorker extends Worker {
    private static final WorkCallback callback = new WorkCallback() {
        @Override
        public final void onUpdateFinished(Context context, int locationId, boolean isSuccessful) {
            if (isSuccessful && locationId == 0) {
                WeatherActivityLauncher.launch(context, WeatherForecastActivity.class);
            }
        }
    };

    public WeatherUpdateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public final Result doWork() {
        Context context = getApplicationContext();
        AppPreferences appPrefs = AppPreferences.getInstance();

        // skip runs less than 10 seconds after the previous one
        long nowMillis = Calendar.getInstance().getTimeInMillis();
        // A missing timestamp reads as 0, so the very first run always passes. A skipped run does
        // not update the timestamp: with a last fire at 12:00:00, runs at 12:00:04 and 12:00:09
        // are both skipped, and one at 12:00:11 goes ahead.
        long lastFireMillis = appPrefs.getLong(0, context, "wudw_last_fire");
        long elapsedMillis = nowMillis - lastFireMillis;
        if (elapsedMillis < 10 * 1000) {
            return Result.success();
        }
        // The timestamp is saved before the check starts, so a check that fails still blocks
        // further runs for 10 seconds.
        appPrefs.putLong(nowMillis, context, "wudw_last_fire");

        // call the weather update method
        HourSoundSetup.runCheck(context,
                callback,
                -1,
                "wur check",
                false);

        return Result.success();
    }
}
