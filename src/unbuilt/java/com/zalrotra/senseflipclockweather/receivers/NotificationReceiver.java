/*
 * Handles two notification actions. One re-posts the forecast notification for the first saved
 * location, with an intent that opens the forecast screen. The other opens the settings screen and
 * collapses the system dialogs. A missing action or any other action does nothing.
 */
package com.zalrotra.senseflipclockweather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrotra.senseflipclockweather.preferences.PreferencesActivity;
import com.zalrotra.weatherinterface.WeatherForecastActivity;

import common.AppPreferences;
import common.ForecastData;
import common.LocationHelper;
import common.ContextHelper;
import common.WeatherDataManager;
import common.IconMapper;
import common.NotificationHelper;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        intent.getAction();

        // A null action returns here, before the equals calls below could dereference it.
        if (intent.getAction() == null) {
            return;
        }
        if (intent.getAction().equals("enkey_forecast_toggle")) {
            ForecastData data;
            // If reading the first location's data throws, or that location has no forecast, the
            // action silently does nothing.
            try {
                data = WeatherDataManager.getInstance(context).getData(0).forecastData;
            } catch (Exception e) {
                return;
            }

            if (data == null) {
                return;
            }
            int locationIndex = 0;
            Intent forecastIntent = new Intent(context, WeatherForecastActivity.class);
            // The forecast screen is always opened for location index 0, with the forecast_type
            // value stored for that location.
            forecastIntent.putExtra("location_index", 0);
            forecastIntent.putExtra("forecast_type", AppPreferences.getInstance().getValue(context, 0, "forecast_type"));
            // The offset computed from the location's time zone and the device locale selects the
            // notification icon.
            int offset = LocationHelper.getOffset(
                    LocationHelper.getLocation(locationIndex, context).timeZone, ContextHelper.getLocale(context));
            // Existing notifications are cleared before the new one is posted under the app's
            // notification id.
            NotificationHelper.getInstance().clearNotifications(context);
            NotificationHelper.getInstance().showNotification(
                    context, true, ContextHelper.getNotificationId(context), IconMapper.getIconId(offset), forecastIntent);
        } else if (intent.getAction().equals("enkey_settings")) {
            Intent settingsIntent = new Intent(context, PreferencesActivity.class);
            // NEW_TASK is required to start an activity from a receiver's non-activity context.
            // CLEAR_TASK and CLEAR_TOP make settings open in a fresh task rather than stacking on
            // an existing one.
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(settingsIntent);
            // Broadcasting CLOSE_SYSTEM_DIALOGS collapses the notification shade so the settings
            // screen is visible.
            Intent closeDialogsIntent = new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            context.sendBroadcast(closeDialogsIntent);
        }
    }
}
