/*
 * Handles the answer to a connected-nodes query. When at least one watch node is connected, it
 * works out whether it is night at the first saved location and reads the temperature unit choice.
 * It then starts a WearableDataSender with the location's weather data and the hour and day counts
 * it was built with. With no node connected it does nothing.
 */
package com.zalrotra.wearable;

import android.content.Context;

import com.zalrotra.AppConfig;
import com.zalrotra.common.Utilities;
import com.zalrotra.common.location.MyLocation;
import com.zalrotra.common.location.MyManualLocation;
import com.zalrotra.sunmoon.DayNight;
import com.zalrotra.utilities.ApplicationUtilities;
import com.zalrotra.utilities.Prefs;
import com.zalrotra.weather.base.TimezoneUtilities;
import com.zalrotra.weather.data.WeatherDataV2;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.NodeApi;

import java.util.Calendar;
import java.util.Date;

public final class NodeResultCallback implements ResultCallback {

    public final WearableUtilities.WatchConnectionCallbacks listener;
    public final MyManualLocation manualLocation;
    public final Context context;
    public final MyLocation location;
    public final AppConfig config;
    /**
     * Item counts forwarded to the sender; WatchConnectionCallbacks passes 12 hours and 6 days.
     */
    public final int MAX_HOURS;
    public final int MAX_DAYS;

    public NodeResultCallback(WearableUtilities.WatchConnectionCallbacks listener, MyManualLocation manualLocation,
                       Context ctx, MyLocation myLocation,
                       AppConfig config, int maxHours, int maxDays) {
        this.listener = listener;
        this.manualLocation = manualLocation;
        this.context = ctx;
        this.location = myLocation;
        this.config = config;
        this.MAX_HOURS = maxHours;
        this.MAX_DAYS = maxDays;
    }

    @Override
    public final void onResult(Result result) {
        Context ctx = context;
        MyLocation myLocation = location;
        AppConfig config = this.config;
        int MAX_HOURS = this.MAX_HOURS;
        int MAX_DAYS = this.MAX_DAYS;

        // The cast holds because this callback is set only on the result of
        // Wearable.NodeApi.getConnectedNodes.
        NodeApi.GetConnectedNodesResult connectedNodesResult = (NodeApi.GetConnectedNodesResult) result;

        // send the weather data when a watch is connected
        WearableUtilities.WatchConnectionCallbacks callbacks = this.listener;

        if (connectedNodesResult.getNodes().size() > 0) {

            WeatherDataV2 data = manualLocation.weatherData;
            WearableUtilities esw = callbacks.wearableUtilities;

            // Celsius or not is read once here from the shared prefs and passed on, so every item
            // of one send uses the same unit.
            boolean isMetric = ApplicationUtilities.isCelsius(esw.prefs);
            boolean nightTime;
            try {
                Prefs prefs = esw.prefs;
                // The device's current time is used unless useMyLocation is false and
                // displayLocationTime is on; then the same instant is moved into the time zone of
                // location 0.
                Calendar c = Calendar.getInstance();
                try {
                    if (!myLocation.useMyLocation
                            && prefs.getBoolean("displayLocationTime", false)) {
                        try {
                            Date date = c.getTime();
                            c = DayNight.getCalendarInTimeZone(
                                    TimezoneUtilities.getTimeZone(myLocation.getLocation(0).timezone), date);
                        } catch (Exception e) {
                            // c is reassigned only after the conversion succeeds, so on failure it
                            // keeps the device time.
                            Utilities.logException(e, ctx);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    c = Calendar.getInstance();
                }
                // Night is judged from the chosen calendar against the current condition's sunrise
                // and sunset; any exception here counts as daytime.
                nightTime = DayNight.isNight(c,
                        data.getCurrentCondition().sunrise,
                        data.getCurrentCondition().sunset);
            } catch (Exception e) {
                e.printStackTrace();
                nightTime = false;
            }

            // Bitmap decoding and data item sends run off the callback thread.
            // The sender disconnects the client once its data items are sent.
            new Thread(new WearableDataSender(callbacks, config, data, manualLocation, isMetric, nightTime, MAX_HOURS, MAX_DAYS)).start();
        }
    }
}
