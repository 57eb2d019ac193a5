package com.zalrotra.weather.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The weather of one location as a provider reported it: the current condition, one entry a day
 * and, per day, its hours. A new object already holds a current condition and empty lists.
 */
public class WeatherDataV2 implements Serializable {
    private static final long serialVersionUID = 2L;

    public WeatherCurrentConditionV2 currentCondition = new WeatherCurrentConditionV2();
    public ArrayList<WeatherForecastConditionV2> forecastConditions = new ArrayList<>();
    public ArrayList<WeatherDetailedConditionV2> detailedConditions = new ArrayList<>();
    /** When the data was downloaded; set by the updater. */
    public Calendar lastUpdate = Calendar.getInstance();

    public WeatherCurrentConditionV2 getCurrentCondition() {
        return currentCondition;
    }

    public void setCurrentCondition(WeatherCurrentConditionV2 currentCondition) {
        this.currentCondition = currentCondition;
    }

    public ArrayList<WeatherForecastConditionV2> getForecastConditions() {
        return forecastConditions;
    }

    public ArrayList<WeatherDetailedConditionV2> getDetailedConditions() {
        return detailedConditions;
    }

    public WeatherForecastConditionV2 getForecastCondition(int i) {
        return i >= 0 && i < forecastConditions.size() ? forecastConditions.get(i) : null;
    }

    public WeatherForecastConditionV2 getFirstForecastCondition() {
        return getForecastCondition(0);
    }

    public WeatherForecastConditionV2 getLastForecastCondition() {
        return getForecastCondition(forecastConditions.size() - 1);
    }

    public WeatherDetailedConditionV2 getDetailedCondition(int i) {
        return i >= 0 && i < detailedConditions.size() ? detailedConditions.get(i) : null;
    }

    public WeatherDetailedConditionV2 getFirstDetailedCondition() {
        return getDetailedCondition(0);
    }

    public WeatherDetailedConditionV2 getLastDetailedCondition() {
        return getDetailedCondition(detailedConditions.size() - 1);
    }

    /** Takes over every part of another object (the objects themselves, not copies). */
    public void copyData(WeatherDataV2 other) {
        currentCondition = other.currentCondition;
        forecastConditions = other.forecastConditions;
        detailedConditions = other.detailedConditions;
        lastUpdate = other.lastUpdate;
    }
}
