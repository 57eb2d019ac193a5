/*
 * A serializable record of one forecast hour, with its hours and condition id as ints and all
 * other values kept as text.
 */
package com.zalrotra.weather.data;

import java.io.Serializable;

/** One forecast hour. */
public class WeatherHourlyCondition implements Serializable {
    private static final long serialVersionUID = 2L;

    /**
     * conditionId uses the WeatherConditions id scheme.
     */
    public int utcTime, localTime, conditionId;
    public String localDate, temperatureText, tempCelsius, feelsLikeCelsius, dewPointCelsius, humidity, pressureMb,
            pressureCityLevelMb, precipitationMM, precipitationProb, rainfallMm, snowfallMm, cloudCover, uvIndex,
            visibilityKm, windDir, windShort, windSpeedKmph, windGustKmph, windGusts, windChillCelsius, heatIndex,
            chanceOfOvercast, description;
}
