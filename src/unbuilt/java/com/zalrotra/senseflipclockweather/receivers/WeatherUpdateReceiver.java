/*
 * On each broadcast, logs the check and, when NetworkHelper reports a network, asks
 * UpdateManager.checkWeather for weather using a shared WeatherAlarmCallback. Without a network it
 * returns after logging.
 */
package com.zalrotra.senseflipclockweather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import common.UpdateCallback;
import common.UpdateManager;
import common.WeatherAlarmCallback;
import common.NetworkHelper;
import common.AppLog;

public class WeatherUpdateReceiver extends BroadcastReceiver {

    public static String updateAction = "com.zalrotra.sf1.UPDATE_WEATHER_ALARM";
    /**
     * Static, so every receiver instance shares one callback instance.
     */
    private static UpdateCallback weatherCallback = new WeatherAlarmCallback();

    @Override
    public void onReceive(Context context, Intent intent) {

        AppLog.log(context, "[wal] [check] weather...");
        AppLog.log(context, "[wal] [wpd] checking for weather update");

        if (!NetworkHelper.isNetworkAvailable(context, true)) {
            AppLog.log(context, "[wal] [wpd] no internet access...");
            return;
        }

        // check for weather
        UpdateManager.checkWeather(context, weatherCallback, -1, "wur check", false);

    }

}
