/*
 * A serializable record of the current conditions, with public fields and no behaviour; readers
 * set and read the fields directly.
 */
package com.zalrotra.weather.data;

import java.io.Serializable;
import java.util.Calendar;

/** The conditions at the time of the report. Numbers the providers give as text stay text. */
public class WeatherCurrentConditionV2 implements Serializable {
    /**
     * Changing this number makes instances serialized under the old number fail to deserialize.
     */
    private static final long serialVersionUID = 2L;

    /**
     * Uses the same id scheme as WeatherConditions.conditionIdFor, where 0 means no known word.
     */
    public int conditionId;
    public float tempCelsius;
    public Calendar sunrise, sunset, moonrise, moonset;
    public String localDate, dayofWeek, description, iconURL, humidity, pressureMb, pressureCityLevelMb,
            pressureTendency, barometer, feelsLikeCelsius, dewPointCelsius, uvIndex, visibility, windSpeedKmph,
            windGustKmph, windDir, windShort, windLong, windConditionKmph, precipitationMM, precipitationProb, sky,
            skyDesc, timezoneNormalized, observation_city, observation_city_name, observation_location, moonPhase,
            moonPhaseDesc, moonPercentIlluminated, moonAge, temperature;
}
