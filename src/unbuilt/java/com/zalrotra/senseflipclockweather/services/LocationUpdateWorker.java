/*
 * Background work job that, while location updates are enabled, starts a LocationFinder lookup
 * whose result goes to a LocationFoundListener carrying the current time. It reports success on
 * every path, even when the lookup throws, so WorkManager never schedules a retry.
 */
package com.zalrotra.senseflipclockweather.services;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Calendar;

import o.LocationFinder;
import o.AppPreferences;
import o.WorkCallback;
import o.HourSoundSetup;
import o.LocationSettings;
import o.FeatureGate2;

public class LocationUpdateWorker extends Worker {
    /**
     * Exposed through the static getCallback so that code holding a worker reference can reach the
     * LocationUpdateCallback.
     */
    private final WorkCallback callback = new LocationUpdateCallback();

    public LocationUpdateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    static WorkCallback getCallback(LocationUpdateWorker worker) {
        return worker.callback;
    }

    @NonNull
    @Override
    public final Result doWork() {
        if (LocationSettings.getInstance(getApplicationContext()).enabled) {
            Context context = getApplicationContext();
            try {
                if (LocationSettings.getInstance(context).enabled) {
                    // A missing last-scan time reads as -1.
                    long lastMillis = AppPreferences.getInstance().getLong(-1, context, "lu_last_scan_millis");
                    Calendar calendar = Calendar.getInstance();
                    long nowMillis = calendar.getTimeInMillis();
                    long diff = (nowMillis - lastMillis) / 1000 / 60;
                    // The lookup runs when FeatureGate2 reports no premium, or when HourSoundSetup
                    // is enabled.
                    if (!FeatureGate2.isPremium()
                            || HourSoundSetup.isEnabled(context)) {
                        new LocationFinder()
                                .find(context, new LocationFoundListener(this, context, nowMillis));
                    }
                }
            } catch (Exception e) {
                // Exceptions are swallowed here, so a failed lookup still ends in
                // Result.success().
                e.getMessage();
            }
        }

        return Result.success();
    }
}
