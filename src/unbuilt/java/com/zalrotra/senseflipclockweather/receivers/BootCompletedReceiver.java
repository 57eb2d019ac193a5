/*
 * Restores the app's background work after a boot, a package replacement or a package restart. It
 * cancels earlier weather and location work, refreshes widgets, and schedules weather and location
 * updates from the stored preferences. It then sets or cancels the periodic alert worker, and
 * starts the hourly sound and the forecast notification when those are enabled.
 * rescheduleBackgroundUpdates is public and static, so other code can rerun the same sequence;
 * onReceive only decides which broadcasts trigger it.
 */
package com.zalrotra.senseflipclockweather.receivers;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.BackoffPolicy;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.zalrotra.senseflipclockweather.Widget;
import com.zalrotra.senseflipclockweather.Widget_4x1;
import com.zalrotra.senseflipclockweather.Widget_4x2_FullHeight;
import com.zalrotra.senseflipclockweather.Widget_4x2_center;
import com.zalrotra.senseflipclockweather.Widget_4x3;
import com.zalrotra.senseflipclockweather.Widget_5x2;
import com.zalrotra.senseflipclockweather.Widget_5x3;
import com.zalrotra.senseflipclockweather.services.WeatherAlertUpdateWorker;

import java.util.concurrent.TimeUnit;

import common.AppPreferences;
import common.HourSoundPlayer;
import common.FeatureGate;
import common.WidgetIdLookup;
import common.ErrorLogger;
import common.WeatherScheduler;
import common.LocationScheduler;
import common.PackageUpdateHandler;
import common.WeatherNotificationTask;
import common.WidgetUpdater;
import common.SettingsManager;

public class BootCompletedReceiver extends BroadcastReceiver {

    public static void rescheduleBackgroundUpdates(Context ctx) {
        SettingsManager.getInstance();

        // cancel all previously scheduled background work
        try {
            // Old unique work is cancelled only when FeatureGate.isAvailable() returns true. The
            // inner try catches a failure cancelling location work on its own, while a failure in
            // the gate or in the first cancel skips the location cancel.
            if (FeatureGate.isAvailable()) {
                WorkManager.getInstance(ctx).cancelUniqueWork("weather_updates");
                try {
                    WorkManager.getInstance(ctx).cancelUniqueWork("location_updates");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        WidgetUpdater.updateAll(ctx);
        // If the stored refreshPeriod is not an integer, the parse fails and 0 is passed on to
        // WeatherScheduler; when nothing is stored, the default string gives 180.
        int refreshPeriod = 0;
        try {
            refreshPeriod = Integer.parseInt(AppPreferences.getInstance().getString(ctx, "refreshPeriod", "180"));
        } catch (NumberFormatException ne) {
            ne.printStackTrace();
        }
        WeatherScheduler.schedule(refreshPeriod, ctx);

        // reschedule all background tasks
        boolean hasWidgets = WidgetIdLookup.getWidgetIds(ctx, Widget_4x1.class,
                        AppWidgetManager.getInstance(ctx)).length > 0
                || WidgetIdLookup.getWidgetIds(ctx, Widget.class,
                        AppWidgetManager.getInstance(ctx)).length > 0
                || WidgetIdLookup.getWidgetIds(ctx, Widget_4x2_FullHeight.class,
                        AppWidgetManager.getInstance(ctx)).length > 0
                || WidgetIdLookup.getWidgetIds(ctx, Widget_4x2_center.class,
                        AppWidgetManager.getInstance(ctx)).length > 0
                || WidgetIdLookup.getWidgetIds(ctx, Widget_4x3.class,
                        AppWidgetManager.getInstance(ctx)).length > 0
                || WidgetIdLookup.getWidgetIds(ctx, Widget_5x2.class,
                        AppWidgetManager.getInstance(ctx)).length > 0
                || WidgetIdLookup.getWidgetIds(ctx, Widget_5x3.class,
                        AppWidgetManager.getInstance(ctx)).length > 0;
        // hasWidgets is true if any of the seven widget providers has at least one placed
        // instance; the || chain stops querying at the first provider that has one.
        if (hasWidgets) {
            WidgetUpdater.updateAll(ctx);
        }
        LocationScheduler.schedule(ctx);
        // Alert work is touched only when the weatherAlerts preference is on; with it off, any
        // existing alert_updates work is left as it is.
        if (AppPreferences.getInstance().getBoolean(ctx, "weatherAlerts", false)) {
            if (!SettingsManager.getInstance().hasAlerts()) {
                // When SettingsManager reports no alerts, the periodic alert work is removed
                // instead of being scheduled.
                WorkManager.getInstance(ctx).cancelUniqueWork("alert_updates");
            } else {
                try {
                    int period = SettingsManager.getInstance().getUpdateIntervalMinutes();
                    // The interval is floored at 120 minutes, so a setting of 60 becomes 120 while
                    // 180 stays 180.
                    if (period < 120) {
                        period = 120;
                    }
                    final PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(WeatherAlertUpdateWorker.class, period, TimeUnit.MINUTES)
                        .addTag("WeatherAlertUpdateWorker")
                        .setBackoffCriteria(BackoffPolicy.LINEAR, 0, TimeUnit.MINUTES)
                        .build();
                    // REPLACE swaps any existing alert_updates schedule for this request, so a
                    // changed interval takes effect each time this method runs.
                    WorkManager.getInstance(ctx).enqueueUniquePeriodicWork(
                        "alert_updates",
                        ExistingPeriodicWorkPolicy.REPLACE,
                        request);
                } catch (Exception e) {
                    // A failure building or enqueueing the request is logged, and the remaining
                    // steps below still run.
                    ErrorLogger.log(e);
                }
            }
        }
        if (AppPreferences.getInstance().getBoolean(ctx, "playHourSound", false)) {
            HourSoundPlayer.play(ctx);
        }
        if (AppPreferences.getInstance().getBoolean(ctx, "displayWeatherForecastNotification", false)) {
            // The forecast notification task runs on its own thread, so this method returns
            // without waiting for it.
            new Thread(new WeatherNotificationTask(ctx, 0)).start();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each of the three handled actions reruns the full reschedule; any other action is
        // ignored.
        if (android.content.Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            rescheduleBackgroundUpdates(context);
        } else if (intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            // On package replacement the update handler runs first, before the reschedule.
            PackageUpdateHandler.getInstance().handle(context);
            rescheduleBackgroundUpdates(context);
        } else if (intent.ACTION_PACKAGE_RESTARTED.equals(intent.getAction())) {
            rescheduleBackgroundUpdates(context);
        }
    }
}
