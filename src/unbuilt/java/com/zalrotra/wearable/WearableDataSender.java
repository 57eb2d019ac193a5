/*
 * Turns one location's weather data into three Wear data items: current condition, hourly forecast
 * and daily forecast. Each goes under its own /WeatherWatchFace path with a timestamp and urgent
 * delivery. run sends them in that order and then disconnects the shared API client. Each send
 * catches its own exceptions, so a failure in one leaves the others and the final disconnect
 * unaffected. Icons are decoded from app resources and shipped as PNG assets.
 */
package com.zalrotra.wearable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalrotra.AppConfig;
import com.zalrotra.common.location.MyManualLocation;
import com.zalrotra.utilities.ApplicationUtilities;
import com.zalrotra.utilities.Prefs;
import com.zalrotra.utilities.WeatherIconUtilities;
import com.zalrotra.utilities.WeatherImages;
import com.zalrotra.utilities.WeatherUtilities;
import com.zalrotra.weather.base.FormatUtilities;
import com.zalrotra.weather.base.WeatherUnitUtilities;
import com.zalrotra.weather.base.WeatherUnits;
import com.zalrotra.weather.data.WeatherCurrentConditionV2;
import com.zalrotra.weather.data.WeatherDataV2;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;

class WearableDataSender implements Runnable {
    public final WearableUtilities.WatchConnectionCallbacks callbacks;
    public final AppConfig config;
    public final MyManualLocation manualLocation;
    public final WeatherDataV2 data;
    public final boolean isMetric;
    public final boolean nightTime;
    public final int MAX_HOURS;
    public final int MAX_DAYS;

    public WearableDataSender(WearableUtilities.WatchConnectionCallbacks callbacks, AppConfig config, WeatherDataV2 data,
                       MyManualLocation manualLocation, boolean isMetric,
                       boolean nightTime, int MAX_HOURS, int MAX_DAYS) {
        this.callbacks = callbacks;
        this.config = config;
        this.data = data;
        this.manualLocation = manualLocation;
        this.isMetric = isMetric;
        this.nightTime = nightTime;
        this.MAX_HOURS = MAX_HOURS;
        this.MAX_DAYS = MAX_DAYS;
    }

    @Override
    public final void run() {
        // The context comes from WearableUtilities, which stores the application context where one
        // exists.
        Context ctx = callbacks.wearableUtilities.context;
        sendCurrentConditionMessages(ctx, config, data, manualLocation, isMetric, nightTime);
        sendHourlyForecastMessages(ctx, config, data, manualLocation, isMetric, nightTime, MAX_HOURS);
        sendDailyForecastMessages(ctx, config, data, manualLocation, isMetric, nightTime, MAX_DAYS);

        WearableUtilities esw2 = callbacks.wearableUtilities;
        // Ends the connection opened by sendWeatherToWatch; it runs after all three sends whether
        // or not they succeeded.
        esw2.apiClient.disconnect();
    }

    private void sendCurrentConditionMessages(Context ctx, AppConfig config, WeatherDataV2 data,
                                              MyManualLocation manualLocation, boolean isMetric,
                                              boolean nightTime) {

        WearableUtilities wearableUtilities = callbacks.wearableUtilities;
        Prefs prefs = wearableUtilities.prefs;
        try {
            // pos 0 selects the first detailed day, whose hours supply the precipitation value.
            int pos = 0;

            WeatherCurrentConditionV2 cc = data.getCurrentCondition();

            // The current hour's index picks which hourly entry supplies the precipitation
            // probability.
            int type = WeatherUtilities.getCurrentHourIndex(ctx, prefs, data, 0);
            String precipProb;

            try {
                precipProb = data.getDetailedCondition(pos).getHourlyCondition(type).precipitationProb;
            } catch (Exception e) {
                e.printStackTrace();
                // Without an hourly value the watch shows "0%".
                precipProb = "0";
            }

            // wind speed
            String windSpeed = cc.windSpeedKmph + " kmph " + cc.windShort;
            // The raw text combines the km/h value and the short direction, so "12" and "NW" give
            // "12 kmph NW", which formatWindSpeed then renders in the user's wind unit.
            windSpeed = WeatherUtilities.formatWindSpeed(ctx, windSpeed,
                    WeatherUnitUtilities.toWindSpeedUnit(ApplicationUtilities.getWindSpeedUnit(prefs)), true);

            // pressure
            WeatherUnits.PressureUnit pressureUnit = WeatherUnitUtilities.toPressureUnit(ApplicationUtilities.getPressureUnit(prefs));
            String pressure;
            // mmHg and inHg readings use the city-level pressure, every other unit the plain
            // millibar value.
            if (pressureUnit == WeatherUnits.PressureUnit.mmhg ||
                    pressureUnit == WeatherUnits.PressureUnit.inhg) {
                pressure = WeatherUtilities.formatPressure(ctx, data.getCurrentCondition().pressureCityLevelMb,
                        pressureUnit);
            } else {
                pressure = WeatherUtilities.formatPressure(ctx, data.getCurrentCondition().pressureMb,
                        pressureUnit);
            }

            // The unit letter is appended by hand after formatTemperature, "C" in metric mode and
            // "F" otherwise; both branches pass the same Celsius string with the metric flag.
            String temp;
            // temperature
            if (isMetric) {
                temp = WeatherUtilities.formatTemperature(cc.tempCelsius, isMetric, false) + "C";
            } else {
                temp = WeatherUtilities.formatTemperature(cc.tempCelsius, isMetric, false) + "F";
            }

            // feelsLike
            String feelsLike;
            if (isMetric) {
                feelsLike = WeatherUtilities.formatTemperatureValue(cc.feelsLikeCelsius, isMetric) + "C";
            } else {
                feelsLike = WeatherUtilities.formatTemperatureValue(cc.feelsLikeCelsius, isMetric) + "F";
            }

            String conditionDesc = cc.description;

            // The stored icon theme minus one is the offset: a stored 5 gives 4, and a stored 21
            // or more gives 20 or more and is reset to 0.
            int weatherIcon = WeatherIconUtilities.getWeatherIconsTheme(prefs) - 1;
            if (weatherIcon >= 20) {
                weatherIcon = 0;
            }

            int resourceId;
            resourceId = WeatherImages.getIconResourceWithOffset(config, weatherIcon, cc.conditionId, nightTime);

            PutDataMapRequest dataMap = PutDataMapRequest.create("/WeatherWatchFace/CurrentWeatherCondition");
            // decodeResource returns null for an undecodable resource; bitmapToAsset then throws,
            // and the catch below drops this whole item.
            Asset asset = WearableUtilities.bitmapToAsset(BitmapFactory.decodeResource(ctx.getResources(), resourceId));
            dataMap.getDataMap().putAsset("WeatherIcon", asset);
            // The weekday label is taken from the first daily forecast entry.
            dataMap.getDataMap().putString("WeekDay", data.getForecastCondition(0).dayofWeek);
            dataMap.getDataMap().putString("WeatherCondition", conditionDesc);
            dataMap.getDataMap().putString("Precipitation", precipProb + "%");
            dataMap.getDataMap().putString("Humidity", cc.humidity + "%");
            dataMap.getDataMap().putString("Wind", windSpeed);
            dataMap.getDataMap().putString("Pressure", pressure);
            dataMap.getDataMap().putString("LastUpdate", "");
            // The location name comes from the first saved location.
            dataMap.getDataMap().putString("Location", manualLocation.locationName);
            dataMap.getDataMap().putString("CurrentTemperature", temp);
            dataMap.getDataMap().putString("FeelsLikeTemperature", feelsLike);
            // The timestamp makes each put differ from the last, so the data item changes even
            // when every weather value is the same.
            dataMap.getDataMap().putLong("TimeStamp", System.currentTimeMillis());
            dataMap.setUrgent();
            PutDataRequest putDataRequest = dataMap.asPutDataRequest();
            putDataRequest.setUrgent();
            Wearable.DataApi.putDataItem(wearableUtilities.apiClient, putDataRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void sendHourlyForecastMessages(Context ctx, AppConfig config, WeatherDataV2 data,
                                            MyManualLocation manualLocation, boolean isMetric,
                                            boolean nightTime, int maxItems) {

        WearableUtilities wearableUtilities = callbacks.wearableUtilities;
        Prefs prefs = wearableUtilities.prefs;
        try {
            int pos = 0;
            boolean is24 = ApplicationUtilities.is24HourTime(prefs);
            ArrayList<DataMap> dataList = new ArrayList<>();

            // count of hours in forecast
            int totalItemsCount = maxItems;

            // Builds maxItems entries (12 from WatchConnectionCallbacks) from the hours of
            // detailed day 0, each holding Time, Icon and Temp. Any exception on one hour abandons
            // the whole list, so no hourly item is sent at all.
            for (int i = 0; i < totalItemsCount; i++) {
                DataMap dataMap = new DataMap();
                // Hours use 24-hour or 12-hour format according to the preference read above.
                dataMap.putString("Time",
                        FormatUtilities.formatHour(
                                data.getDetailedCondition(pos).getHourlyCondition(i).localTime,
                                is24));


                int code = data.getDetailedCondition(pos).getHourlyCondition(i).conditionId;
                // Every hour's icon uses the nightTime computed once for the current moment, not
                // the time of that hour.
                int resourceId = WeatherIconUtilities.getWeatherIconResId(config, prefs, code, nightTime);
                Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), resourceId);
                Asset asset = WearableUtilities.bitmapToAsset(bitmap);
                dataMap.putAsset("Icon", asset);

                String temp = data.getDetailedCondition(pos).getHourlyCondition(i).tempCelsius;
                // Unlike the current condition, the hourly temperature carries no unit letter.
                dataMap.putString("Temp", WeatherUtilities.formatTemperatureValue(temp, isMetric));

                dataList.add(dataMap);
            }

            // All the data has been added to the map, send it.
            PutDataMapRequest dataMap = PutDataMapRequest.create("/WeatherWatchFace/HourlyForecast");
            // The entries travel as one list under "Map" in a single data item.
            dataMap.getDataMap().putDataMapArrayList("Map", dataList);
            dataMap.getDataMap().putLong("TimeStamp", System.currentTimeMillis());
            dataMap.setUrgent();
            PutDataRequest putDataRequest = dataMap.asPutDataRequest();
            putDataRequest.setUrgent();
            Wearable.DataApi.putDataItem(wearableUtilities.apiClient, putDataRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendDailyForecastMessages(Context ctx, AppConfig config, WeatherDataV2 data,
                                           MyManualLocation manualLocation, boolean isMetric,
                                           boolean nightTime, int maxItems) {

        WearableUtilities wearableUtilities = callbacks.wearableUtilities;
        Prefs prefs = wearableUtilities.prefs;
        ArrayList<DataMap> dataList = new ArrayList<>();

        try {
            // count of days in forecast
            int totalItemsCount = maxItems;

            // Builds maxItems day entries (6 from WatchConnectionCallbacks), each with Day, Icon,
            // LowTemp and HighTemp. As with hours, one failing day drops the whole daily item.
            for (int i = 0; i < totalItemsCount; i++) {
                DataMap dataMap = new DataMap();

                // Day names come from the numeric weekday and are upper-cased.
                String day = WeatherUtilities.getDayOfWeekName(data.getForecastCondition(i).dayofWeekInt, ctx).toUpperCase();
                dataMap.putString("Day", day);

                int code = data.getForecastCondition(i).conditionId;
                // Day icons also use the current nightTime, so a send made at night gives every
                // day a night icon.
                int resourceId = WeatherIconUtilities.getWeatherIconResId(config, prefs, code, nightTime);
                Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), resourceId);
                Asset asset = WearableUtilities.bitmapToAsset(bitmap);
                dataMap.putAsset("Icon", asset);

                String tempLow = data.getForecastCondition(i).tempMinCelsius;
                // Low and high go through formatTemperature with false as its third argument, the
                // same call used for the current temperature.
                dataMap.putString("LowTemp", WeatherUtilities.formatTemperature(tempLow, isMetric, false));
                String tempHigh = data.getForecastCondition(i).tempMaxCelsius;
                dataMap.putString("HighTemp", WeatherUtilities.formatTemperature(tempHigh, isMetric, false));

                dataList.add(dataMap);
            }

            // All the data has been added to the map, send it.
            PutDataMapRequest dataMap = PutDataMapRequest.create("/WeatherWatchFace/DailyForecast");
            dataMap.getDataMap().putDataMapArrayList("Map", dataList);
            dataMap.getDataMap().putLong("TimeStamp", System.currentTimeMillis());
            dataMap.setUrgent();
            PutDataRequest putDataRequest = dataMap.asPutDataRequest();
            putDataRequest.setUrgent();
            Wearable.DataApi.putDataItem(wearableUtilities.apiClient, putDataRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
