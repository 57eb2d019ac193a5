/*
 * Recurring job that, on Android O and later, registers a UserPresentReceiver for
 * ACTION_USER_PRESENT while the job runs and unregisters it when the job stops. On older versions
 * both methods just return true. scheduleJob builds this job through a JobDispatcher backed by a
 * PlayDriver and hands it to that driver.
 */
package com.zalrotra.senseflipclockweather.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zalrotra.senseflipclockweather.receivers.UserPresentReceiver;
import com.firebase.jobdispatcher.JobService;

import common.AppLog;
import common.JobDispatcher;
import common.PlayDriver;
import common.ScheduledJob;
import common.JobLifetime;
import common.JobTrigger;

public class UserPresentJobService extends JobService {
    /**
     * Static, so one registration is shared across service instances; the null check below keeps
     * it from being registered twice.
     */
    private static BroadcastReceiver receiver = null;

    @Override
    public final boolean do__3() {
        AppLog.log(getApplicationContext(), "[wdg] [upr] job created");
        // for oreo and up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (receiver == null) {
                receiver = new UserPresentReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_USER_PRESENT);
                registerReceiver(receiver, intentFilter);
            }
        }
        return true;
    }

    @Override
    public final boolean if__2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (receiver != null) {
                // A failure to unregister is only printed, and the field is cleared either way so
                // the next start registers again.
                try {
                    unregisterReceiver(receiver);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                receiver = null;
            }
        }
        return true;
    }

    public static void scheduleJob(Context context) {

        Context appContext = context.getApplicationContext();
        // Falls back to the given context when it has no application context.
        if (appContext == null) appContext = context;

        JobDispatcher dispatcher = new JobDispatcher(new PlayDriver(appContext));

        ScheduledJob.Builder builder = new ScheduledJob.Builder(dispatcher.validator);
        builder.serviceName = UserPresentJobService.class.getName();
        builder.tag = "user_present-job";
        builder.constraints = 2;
        builder.lifetime = JobLifetime.FOREVER;
        // The job recurs with a FOREVER lifetime, replaces any current job with the same tag, and
        // gets a 0 to 0 execution window.
        builder.recurring = true;
        builder.replaceCurrent = true;
        builder.trigger = JobTrigger.executionWindow(0, 0);

        ScheduledJob job = builder.build();
        dispatcher.driver.schedule(job);
    }
}
