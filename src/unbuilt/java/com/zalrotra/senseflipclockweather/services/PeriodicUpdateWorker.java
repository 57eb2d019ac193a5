/*
 * Work job that, on each run, calls HourSoundSetup.setup with the application context and reports
 * success whatever the setup did.
 */
package com.zalrotra.senseflipclockweather.services;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import o.HourSoundSetup;

public class PeriodicUpdateWorker extends Worker {

    public PeriodicUpdateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public final Result doWork() {
        Context context = getApplicationContext();
        HourSoundSetup.setup(context);
        return Result.success();
    }
}
