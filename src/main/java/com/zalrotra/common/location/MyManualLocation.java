/*
 * A mutable record whose public fields callers read and write directly. Every string starts empty
 * and the coordinates start at 0.0 until set. Code such as the update use case fills it in place.
 */
package com.zalrotra.common.location;

import com.zalrotra.weather.data.WeatherDataV2;

/** A saved location, as stored in locations.xml, with its last weather data. */
public class MyManualLocation {
    public String fullLocationName = "";
    public String locationSearchId = "";
    public String abbrevLocationName = "";
    public String locationName = "";
    public double latitude;
    public double longitude;
    public double elevation;
    public String timezone = "";
    public String timezoneNormalized = "";
    public String timezoneShort = "";
    public String weatherCode = "";
    public String owmCityId = "";
    public String cwCityId = "";
    public String zmw = "";
    public String address = "";
    public String city = "";
    public String state = "";
    public String stateName = "";
    public String countryCode = "";
    public String countryName = "";
    public String zipcode = "";
    /**
     * Replaced with freshly parsed data on each successful update. Like any Java object field, it
     * is null until something assigns it.
     */
    public WeatherDataV2 weatherData;
}
