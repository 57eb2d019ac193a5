/*
 * Background work service that routes each intent by action and refreshes home-screen widgets for
 * the widget ids and size carried in its extras. A weather-updated intent also finishes a weather
 * update when its location index matches the app's current one. A connectivity intent records a
 * changed Wi-Fi status and schedules a weather check two seconds later on the main thread. Time,
 * time-zone, locale and unknown actions only refresh widgets, and user-present does nothing. The
 * base context gets the stored weatherLanguage, as in the activity base.
 */
package com.zalrotra.senseflipclockweather.services;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;

import androidx.core.app.JobIntentService;

import common.UpdateCallback;
import common.AppState;
import common.WidgetUpdater;
import common.UpdateManager;
import common.WeatherCheckRunnable;
import common.UpdateServiceCallback;
import common.AppLog;
import common.WeatherUpdateHandler;
import common.LocaleHelper;
import common.ConnectionStatus;
import common.Prefs;

public class UpdateService extends JobIntentService {

    private final String lastRequestKey = "last_request_ut";
    private final Object lock = new Object();

    WidgetUpdater weatherUpdater = null;

    UpdateCallback updateCallback = new UpdateServiceCallback(this);

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase,
                Prefs.getInstance("com.zalrotra.senseflipclockweather").readString(newBase, "weatherLanguage", "")));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public final void onHandleWork(Intent intent) {

        // A null intent is ignored.
        if (intent != null) handleIntent(this, intent);
    }

    /**
     * Synchronized on the service, so two intents never run their branches at once. UpdateManager
     * is initialized before any branch uses it, and work stops if no AppWidgetManager is
     * available.
     */
    private synchronized void handleIntent(final Context context, Intent intent) {

        int[] widgetIds = intent.getIntArrayExtra("EXTRA_WIDGET_IDS");
        // WIDGET_SIZE defaults to 0; the ids array goes unchanged to updateWidgets.
        int widgetSize = intent.getIntExtra("WIDGET_SIZE", 0);

        AppLog.log(context, "[svc] checkAction: " + intent.getAction());

        UpdateManager.initialize(this);

        if (AppWidgetManager.getInstance(this) == null) return;

        if ("com.zalrotra.sf1.WEATHER_UPDATED".equals(intent.getAction())) {

            AppLog.log(context, "[upd] [bmwu] got wup, manual = " + AppState.getInstance().manualRequest);

            // Stays 0 if reading the state throws, which equals the value an intent without a
            // location_index extra reports.
            int prevLocationIndex = 0;
            try {
                prevLocationIndex = AppState.getInstance().locationIndex;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            updateWidgets(this, widgetIds, widgetSize);

            // Only an update for the current location is finished: with state index 1, an intent
            // for index 0 refreshes widgets but skips onWeatherUpdated and leaves manualRequest as
            // it was.
            if (intent.getIntExtra("location_index", 0) == prevLocationIndex) {
                WeatherUpdateHandler.onWeatherUpdated(this);
                AppLog.log(this, "[upd] got weather update intent, manualRequest = " + AppState.getInstance().manualRequest);
                AppState.getInstance().manualRequest = false;
            }

        } else if ("com.zalrotra.sf1.LOCATION_UPDATED".equals(intent.getAction())) {

            AppLog.log(this, "[upd] location update");

            updateWidgets(this, widgetIds, widgetSize);

        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

            updateWidgets(this, widgetIds, widgetSize);

            int wifiStatus = ConnectionStatus.getWifiStatus(this);
            AppLog.log(this, "[con] wifiStatus -> " + wifiStatus + ", prev status is " + AppState.getInstance().getSavedWifiStatus(this));
            // A new status is kept in AppState and in the wifi_status preference, so the next
            // broadcast compares against it.
            if (wifiStatus != AppState.getInstance().getSavedWifiStatus(this)) {
                AppState appState = AppState.getInstance();
                appState.wifiStatus = wifiStatus;
                Prefs.getInstance("com.zalrotra.senseflipclockweather").writeInteger(this, "wifi_status", appState.wifiStatus);
            }

            // A status of -1 skips the delayed weather check.
            if (wifiStatus != -1) {
                AppLog.log(this, "[svc] checking for weather update");
                // update weather, but wait for 2 seconds first
                new Handler(getMainLooper()).postDelayed(
                        new WeatherCheckRunnable(this), 2000);
            }

        } else if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {

            // update time zone on all widgets
            updateWidgets(this, widgetIds, widgetSize);

        } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {

        } else if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {

            updateWidgets(this, widgetIds, widgetSize);

        } else {

            updateWidgets(this, widgetIds, widgetSize);
        }

    }

    /**
     * Reuses one WidgetUpdater per service instance, created on first use, and passes the same
     * size for every id. An empty array instead asks UpdateManager for a general refresh.
     */
    private synchronized void updateWidgets(Context context, int[] widgetIds, int widgetSize) {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // iterate through each widget on the home screen
        if (widgetIds.length > 0) {
            if (weatherUpdater == null) {
                weatherUpdater = new WidgetUpdater();
            }
            for (int i = 0; i < widgetIds.length; i++) {
                weatherUpdater.updateWidget(context, appWidgetManager, widgetIds[i], false, widgetSize, "checkAction");
            }
        } else {
            // no widgets were found on the homescreen
            UpdateManager.refreshWidgets(context, "updateService");
        }
    }
}
