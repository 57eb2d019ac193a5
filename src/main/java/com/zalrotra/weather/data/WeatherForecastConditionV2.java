/*
 * A serializable day record whose public fields are set and read directly; the high and low
 * temperatures are floats in Celsius, and most other values stay as provider text.
 */
package com.zalrotra.weather.data;

import java.io.Serializable;
import java.util.Calendar;

/** One day of the forecast. */
public class WeatherForecastConditionV2 implements Serializable {
    private static final long serialVersionUID = 2L;

    public int dayofWeekInt, conditionId;
    public float tempMaxCelsius, tempMinCelsius;
    public Calendar sunrise, sunset, moonrise, moonset;
    /**
     * The description and wordedForecast texts each have a Night field beside them.
     */
    public String localDate, dayofWeek, weekday, description, descriptionNight, wordedForecast,
            wordedForecastNight, iconURL, humidity, feelsLikeCelsius, dewPointCelsius, uvIndex, precipitationProb,
            precipitationMm, precipitationText, rainfallMM, snowfallMM, windDir, windSpeedKmph, windShort, windGust,
            pressureMb, pressureCityLevelMb, pressureTendency, sky;
}
