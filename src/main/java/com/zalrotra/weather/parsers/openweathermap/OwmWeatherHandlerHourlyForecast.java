/*
 * Builds hourly weather conditions from a streamed XML forecast through SAX callbacks, adding them
 * to a WeatherDataV2 that a caller may supply through the public weatherData field before parsing.
 * A forecast element selects the last detailed condition, or creates one whose day fields are
 * copied from the first daily forecast, so daily forecasts must already be present. Each time
 * element appends a fresh hourly condition, and the elements after it fill that newest entry.
 * Their document order therefore decides which hour each value lands in and which values are known
 * when derived ones are computed.
 */
package com.zalrotra.weather.parsers.openweathermap;

import android.graphics.Uat.jDACRMidho;

import com.applovin.mediation.adapter.FB.nxsW;
import com.zalrotra.common.weather.BaseWeatherUtilities;
import com.zalrotra.weather.data.WeatherDataV2;
import com.zalrotra.weather.data.WeatherDetailedConditionV2;
import com.zalrotra.weather.data.WeatherForecastConditionV2;
import com.zalrotra.weather.data.WeatherHourlyCondition;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class OwmWeatherHandlerHourlyForecast extends DefaultHandler {

    public WeatherDataV2 weatherData;
    public WeatherDetailedConditionV2 detailedCondition;
    public WeatherHourlyCondition hourlyCondition;

    public OwmWeatherHandlerHourlyForecast() {
    }

    @Override
    public void startDocument() {
        // The object is only created when the caller has not set one, so parsed hours are appended
        // to existing data rather than replacing it.
        if (weatherData == null) {
            weatherData = new WeatherDataV2();
        }
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {

        if (localName.equalsIgnoreCase("forecast")) {
            // Hours are added to the latest detailed condition; a new one is made only when none
            // exists yet.
            detailedCondition = weatherData.getLastDetailedCondition();

            if (detailedCondition == null) {
                weatherData.getDetailedConditions().add(new WeatherDetailedConditionV2());
                detailedCondition = weatherData.getLastDetailedCondition();

                // Needs at least one daily forecast already stored; its day number, weekday name
                // and date are copied into both the UTC and the local day fields.
                WeatherForecastConditionV2 forecastCondition = weatherData.getFirstForecastCondition();
                detailedCondition.dayofWeekUtc = forecastCondition.dayofWeekInt;
                detailedCondition.dayofWeekLocal = forecastCondition.dayofWeekInt;
                detailedCondition.localDate = forecastCondition.localDate;
                detailedCondition.weekdayUtc = forecastCondition.weekday;
                detailedCondition.weekdayLocal = forecastCondition.weekday;
            }

        }

        if (localName.equalsIgnoreCase("time")) {
            // Every time element gets its own entry, appended in document order; detailedCondition
            // must have been set by an earlier forecast element.
            hourlyCondition = new WeatherHourlyCondition();
            detailedCondition.hourlyConditions.add(hourlyCondition);

            hourlyCondition.utcTime = 0;
            String fromDate = atts.getValue("from");
            try {
                Calendar cal = Calendar.getInstance();
                // The "from" string is parsed and read back in the device's default zone, so the
                // stored hour is the hour written in the string: a value ending T15:00:00 gives
                // 15. A missing or malformed value leaves 0.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                cal.setTime(sdf.parse(fromDate));
                cal.add(Calendar.MILLISECOND, - 0);
                hourlyCondition.utcTime = cal.get(Calendar.HOUR_OF_DAY);
            } catch (Exception ex) {
                hourlyCondition.utcTime = 0;
            }
            // The local hour is a copy of the same value, with no zone shift.
            hourlyCondition.localTime = hourlyCondition.utcTime;

            // get local date
            fromDate = atts.getValue("from");
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                cal.setTime(sdf.parse(fromDate));
                cal.add(Calendar.MILLISECOND, - 0);
                // The same "from" value is reformatted as a six-digit yyMMdd date.
                hourlyCondition.localDate = new SimpleDateFormat("yyMMdd").format(cal.getTime());
            } catch (Exception e) {
                // An unreadable time gives the device's current date, formatted as yyMMdd.
                SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
                hourlyCondition.localDate = sdf.format(Calendar.getInstance().getTime());
            }
        } else if (localName.equalsIgnoreCase(jDACRMidho.LObDLWVlzWmCpvS)) {
            // The name attribute becomes the description, and the number attribute is mapped
            // through OwmWeatherConditions.getConditionId; a non-numeric number throws out of this
            // method because nothing here catches it.
            hourlyCondition.description = atts.getValue("name");
            hourlyCondition.conditionId = OwmWeatherConditions.getConditionId(Integer.parseInt(atts.getValue("number")));
        } else if (localName.equalsIgnoreCase("windDirection")) {
            try {
                // Degrees are truncated to a whole number, so 247.6 becomes "247". A missing deg
                // attribute makes parseFloat throw NullPointerException, which is caught together
                // with bad numbers and stores "0".
                hourlyCondition.windDir = "" + (int) Float.parseFloat(atts.getValue("deg"));
            } catch (NumberFormatException | NullPointerException e) {
                hourlyCondition.windDir = "0";
            }
            hourlyCondition.windShort = atts.getValue("code");
        } else if (localName.equalsIgnoreCase("windSpeed")) {
            try {
                // Metres per second times 3.6 gives km/h, so an mps of 5 stores "18.0"; only
                // NumberFormatException is caught here.
                hourlyCondition.windSpeedKmph = "" + 3.6d * Float.parseFloat(atts.getValue("mps"));    // km/h
            } catch (NumberFormatException e) {
                hourlyCondition.windSpeedKmph = "0";
            }
        } else if (localName.equalsIgnoreCase("temperature")) {
            try {
                hourlyCondition.tempCelsius = atts.getValue("value");
                // The feels-like value uses whatever wind speed this hour already holds, so it
                // only reflects wind when the windSpeed element came before temperature.
                hourlyCondition.feelsLikeCelsius = BaseWeatherUtilities.calculateFeelsLike
                        (Float.parseFloat(atts.getValue("value")), hourlyCondition.windSpeedKmph);

            } catch (NumberFormatException e) {
                hourlyCondition.tempCelsius = "0";
                hourlyCondition.feelsLikeCelsius = "0";
            }
        } else if (localName.equalsIgnoreCase("precipitation")) {
            // The probability defaults to "0", so it is set even when the element has no
            // probability attribute.
            hourlyCondition.precipitationProb = "0";
            if (atts.getValue("value") != null) {
                try {
                    hourlyCondition.precipitationMM = atts.getValue("value");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (atts.getValue("probability") != null) {
                try {
                    // A fraction becomes a percentage: a probability of 0.5 stores "50.0".
                    hourlyCondition.precipitationProb = "" + Float.parseFloat(atts.getValue("probability")) * 100;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else if (localName.equalsIgnoreCase(nxsW.pLm)) {
            hourlyCondition.pressureMb = atts.getValue("value");
            // The same reading fills both pressure fields.
            hourlyCondition.pressureCityLevelMb = hourlyCondition.pressureMb;
        } else if (localName.equalsIgnoreCase("humidity")) {
            hourlyCondition.humidity = atts.getValue("value");
            // Recomputed from the stored temperature and wind strings, overwriting the value set
            // at temperature; the dew point needs the temperature too, so temperature must come
            // before humidity.
            hourlyCondition.feelsLikeCelsius = BaseWeatherUtilities.calculateFeelsLike(hourlyCondition.tempCelsius, hourlyCondition.windSpeedKmph);
            hourlyCondition.dewPointCelsius = BaseWeatherUtilities.calculateDewPoint(hourlyCondition.tempCelsius, hourlyCondition.humidity);
        } else if (localName.equalsIgnoreCase("clouds")) {
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) {

        if (localName.equalsIgnoreCase("forecast")) {
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {

    }
}
