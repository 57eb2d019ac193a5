/*
 * Work job that checks severe weather alerts for location 0 when the severeWeatherAlerts
 * preference is on and FeatureGate2 reports premium. It stores the location 0 weather data,
 * fetches alerts for the current plan and keeps only the first alert on that weather data. It
 * refreshes widgets and shows a notification only when the alert headline differs from the last
 * one saved in preferences. When there are no alerts, it clears the stored alert and refreshes
 * widgets. It returns success on every path.
 */
package com.zalrotra.senseflipclockweather.services;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zalrotra.senseflipclockweather.R;
import com.zalrotra.weatherinterface.WeatherForecastActivity;

import java.util.List;

import o.AppPreferences;
import o.WeatherAlert;
import o.ErrorLogger;
import o.LocationHelper;
import o.ContextHelper;
import o.WeatherDataManager;
import o.AppSettingsHelper;
import o.LocationSettings;
import o.NotificationBuilder;
import o.WeatherData;
import o.FeatureGate2;
import o.WidgetRefresher;

public class WeatherAlertUpdateWorker extends Worker {

    public WeatherAlertUpdateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public final Result doWork() {
        Context context = getApplicationContext();
        AppPreferences appPrefs = AppPreferences.getInstance();

        // exit if severe alerts are not enabled
        if (!appPrefs.getBoolean(context, "severeWeatherAlerts", false)) {
            return Result.success();
        }

        // check for premium
        if (!FeatureGate2.isPremium()) {
            return Result.success();
        }

        // get weather alerts
        List<WeatherAlert> alerts = null;
        if (FeatureGate2.isPremium()) {
            WeatherData weatherData = WeatherDataManager.getInstance(
                    context).getWeatherData(0);
            LocationHelper.storeLocation(context,
                    ContextHelper.getLocationId(context), weatherData);
            AppSettingsHelper alertHelper = new AppSettingsHelper();
            ErrorLogger.init(context);
            alerts = alertHelper.fetchAlerts(context, FeatureGate2.getPlan(), weatherData);
        }

        // exit conditions
        if (alerts == null || alerts.size() == 0) {
            // Clearing the alert and refreshing widgets removes an earlier alert from display once
            // the fetch returns none.
            WeatherDataManager.getInstance(context).getWeatherData(0).alert = null;
            WidgetRefresher.refresh(context, WeatherDataManager.getInstance(context), false);
            return Result.success();
        }

        // store alert
        WeatherDataManager.getInstance(context).getWeatherData(0).alert = alerts.get(0);

        // process alerts
        WeatherAlert currentAlert = WeatherDataManager.getInstance(context).getWeatherData(0).alert;
        WeatherAlert newAlert = currentAlert;

        // fetch the last alert headline from preferences
        String lastAlertHeadline = appPrefs.getString(context, "wa_last_headline", "");
        // Acts as de-duplication: if "Flood Watch" was saved on the last run and is fetched again,
        // nothing is refreshed or shown. A new headline is saved first, so it triggers one
        // notification.
        if (!lastAlertHeadline.equals(newAlert.headline)) {
            appPrefs.putString(context, "wa_last_headline", newAlert.headline);

            WidgetRefresher.refresh(context, WeatherDataManager.getInstance(context), false);

            // display a notification
            WeatherAlert weatherAlert = WeatherDataManager.getInstance(context).getWeatherData(0).alert;
            // The notification opens WeatherForecastActivity, uses the alert icon and carries the
            // headline of the alert just stored along with the name of location 0.
            NotificationBuilder
                    .getInstance()
                    .show(context, 0, WeatherForecastActivity.class,
                            AppCompatResources.getDrawable(context, R.drawable.wi_alert_n),
                            LocationSettings.getInstance(context).getLocation(0).name,
                            weatherAlert.headline,
                            10004,
                            ContextHelper.getIconId(context));
        }

        return Result.success();
    }

}
