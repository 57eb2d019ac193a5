/*
 * Groups one day's forecast hours with that day's date and its local and UTC weekday.
 */
package com.zalrotra.weather.data;

import java.io.Serializable;
import java.util.ArrayList;

/** The hours of one day. */
public class WeatherDetailedConditionV2 implements Serializable {
    private static final long serialVersionUID = 2L;

    public ArrayList<WeatherHourlyCondition> hourlyConditions = new ArrayList<>();
    public int dayofWeekLocal, dayofWeekUtc;
    public String localDate, weekdayLocal, weekdayUtc;

    public ArrayList<WeatherHourlyCondition> getHourlyConditions() {
        return hourlyConditions;
    }

    /**
     * Checks the index, so an index out of range, such as -1 for the last hour of an empty list,
     * gives null instead of throwing.
     */
    public WeatherHourlyCondition getHourlyCondition(int i) {
        return i >= 0 && i < hourlyConditions.size() ? hourlyConditions.get(i) : null;
    }
}
