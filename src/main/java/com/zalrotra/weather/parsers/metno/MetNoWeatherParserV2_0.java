/*
 * Parses a JSON weather forecast whose root holds properties.timeseries into a new WeatherDataV2
 * for one location. parseForecast first copies the hourly entries before the current hour from the
 * location's existing data. It then appends one hourly entry per timeseries item, shifting each
 * UTC hour by the location's whole-hour offset. Next it fills the current condition from the
 * current hour's entry and groups consecutive hourly entries with the same local date into daily
 * forecasts. State passes between the methods through instance fields. timeOffsetHours must be set
 * before parseTimeseriesEntry runs, and detailedCondition is assigned by appendHourlyCondition
 * before fillCurrentCondition and the end of parseForecast read it.
 */
package com.zalrotra.weather.parsers.metno;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.load.engine.bitmap_recycle.oPo.nypgWI;
import com.zalrotra.common.location.MyManualLocation;
import com.zalrotra.common.network.WebService;
import com.zalrotra.common.weather.BaseWeatherUtilities;
import com.zalrotra.logger.LogHelper;
import com.zalrotra.utilities.Prefs;
import com.zalrotra.utilities.WeatherUtilities;
import com.zalrotra.weather.base.TimezoneUtilities;
import com.zalrotra.weather.data.WeatherCurrentConditionV2;
import com.zalrotra.weather.data.WeatherDataV2;
import com.zalrotra.weather.data.WeatherDetailedConditionV2;
import com.zalrotra.weather.data.WeatherForecastConditionV2;
import com.zalrotra.weather.data.WeatherHourlyCondition;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetNoWeatherParserV2_0 {

    public final WebService webService;
    public final int locationId;
    public final String apiKey;
    public final Context context;
    public final Prefs prefs;
    public final int hoursLimit;
    /**
     * Starting values for the running daily maximum and minimum in aggregateForecastDay: the
     * maximum starts at -1000 and the minimum at 1000, so the first hourly temperature replaces
     * both.
     */
    public final float maxTempCelsius = -1000;
    public final float minTempCelsius = 1000;

    /**
     * Hours added to each UTC hour: the location's offset, set by parseForecast.
     */
    public int timeOffsetHours = 0;

    /**
     * Set by appendHourlyCondition and read by fillCurrentCondition and parseForecast; they hold
     * the objects inside the WeatherDataV2 being built, so they only have meaning during a parse.
     */
    public WeatherCurrentConditionV2 currentCondition = null;
    public WeatherDetailedConditionV2 detailedCondition = null;
    /**
     * Holds the day currently being filled while parseForecast groups hours, and the first day
     * once grouping ends.
     */
    public WeatherForecastConditionV2 forecastCondition = null;

    public MetNoWeatherParserV2_0(WebService webService,
                                  int locationId,
                                  String apiKey,
                                  Context context,
                                  Prefs prefs,
                                  int hoursLimit) {
        this.webService = webService;
        this.locationId = locationId;
        this.apiKey = apiKey;
        this.context = context;
        this.prefs = prefs;
        this.hoursLimit = hoursLimit;
    }

    /**
     * The key is read twice through getString; a missing key, a value whose text is "null", or a
     * JSONException all yield defaultValue.
     */
    public static String getStringOrDefault(JSONObject obj, String key, String defaultValue) {
        try {
            if (!obj.has(key)) {
                return defaultValue;
            }
            if (obj.getString(key).equals("null")) {
                return defaultValue;
            }
            return obj.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * TextUtils.isEmpty covers both null and "", so "1.5" gives 1.5, while "" or null gives 0 and
     * "abc" gives 0 after the stack trace is printed.
     */
    public static float parseFloatOrZero(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return Float.parseFloat(value);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0f;
    }

    /**
     * Makes sure the data has a current condition and at least one detailed condition, then
     * appends a new empty hourly entry to the last detailed condition and returns it for the
     * caller to fill. Every call adds to the same detailed condition, so the timeseries entries
     * follow any hours parseForecast kept from the earlier data.
     */
    public final WeatherHourlyCondition appendHourlyCondition(WeatherDataV2 wData) {
        currentCondition = wData.getCurrentCondition();
        if (currentCondition == null) {
            wData.setCurrentCondition(new WeatherCurrentConditionV2());
            currentCondition = wData.getCurrentCondition();
        }

        detailedCondition = wData.getLastDetailedCondition();
        if (detailedCondition == null) {
            wData.getDetailedConditions().add(new WeatherDetailedConditionV2());
            detailedCondition = wData.getLastDetailedCondition();
        }

        WeatherHourlyCondition hourlyCondition = new WeatherHourlyCondition();
        detailedCondition.hourlyConditions.add(hourlyCondition);
        return hourlyCondition;
    }

    /**
     * Builds one daily forecast from the inclusive index range dayStartIndex..dayEndIndex of the
     * first detailed condition's hourly entries; a range of 24..47 covers 24 hours, and that count
     * is the divisor of every average below.
     */
    public final void aggregateForecastDay(WeatherDataV2 wData,
                                      MyManualLocation loc,
                                      WeatherForecastConditionV2 forecastCondition,
                                      int dayStartIndex, int dayEndIndex) {

        float dailyRainfallAmount = 0f;
        float temp = 0f;
        float tempMax = this.maxTempCelsius;
        float tempMin = this.minTempCelsius;
        float windSpeed = 0f;
        int windDir = 0;
        double windSin = 0;
        double windCos = 0;
        float humidity = 0f;
        float pressure = 0f;
        int icon = 0;
        // occurrences of each condition id
        HashMap<Integer, Integer> counters = new HashMap<>();
        // The loop is inclusive of dayEndIndex, so a day with a single hour runs once and divides
        // by 1.
        for (int hourIndex = dayStartIndex; hourIndex <= dayEndIndex; hourIndex++) {
            WeatherHourlyCondition condH = wData.getFirstDetailedCondition().getHourlyCondition(hourIndex);

            // find out what is the most significant icon for this day
            icon = condH.conditionId;
            // Tallies how many hours carry each condition id, so the day can take the id that
            // occurs most often.
            if (!counters.containsKey(icon)) {
                counters.put(icon, 1);
            } else {
                int count = counters.get(icon);
                counters.remove(icon);
                counters.put(icon, count + 1);
            }

            try {
                temp = parseFloatOrZero(condH.tempCelsius);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }

            // An empty or unparsable temperature comes back as 0 from parseFloatOrZero and takes
            // part in the minimum and maximum as 0.
            if (temp < tempMin) {
                tempMin = temp;
            }
            if (temp > tempMax) {
                tempMax = temp;
            }

            try {
                dailyRainfallAmount = dailyRainfallAmount + parseFloatOrZero(condH.precipitationMM);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }

            // An hour with empty humidity adds nothing to the sum but is still counted in the
            // divisor used for the average.
            if (!condH.humidity.isEmpty()) {
                try {
                    humidity = humidity + parseFloatOrZero(condH.humidity);
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }

            try {
                pressure = pressure + parseFloatOrZero(condH.pressureMb);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }

            try {
                windSpeed = windSpeed + parseFloatOrZero(condH.windSpeedKmph);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }

            try {
                // Directions are summed as unit vectors (sine and cosine) rather than as degrees,
                // so that a circular mean can be taken after the loop.
                double windRad = Math.toRadians(parseFloatOrZero(condH.windDir));
                windSin = windSin + Math.sin(windRad);
                windCos = windCos + Math.cos(windRad);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }

        forecastCondition.iconURL = "";
        // Picks the most frequent condition id; because the comparison is strict, a tie goes to
        // whichever id the HashMap iterates first.
        int maxValue = 0;
        int index = 0;

        for (Map.Entry<Integer, Integer> mapEntry : counters.entrySet()) {
            if (mapEntry.getValue() > maxValue) {
                maxValue = mapEntry.getValue();
                index = mapEntry.getKey();
            }
        }

        forecastCondition.conditionId = index;
        forecastCondition.description = "";
        forecastCondition.tempMaxCelsius = tempMax;
        forecastCondition.tempMinCelsius = tempMin;
        // When both extremes truncate to the same whole degree the minimum is lowered by one; for
        // example, min 12.3 and max 12.8 both truncate to 12, so the minimum becomes 11.3.
        if ((int) tempMin == (int) tempMax) {
            forecastCondition.tempMinCelsius = tempMin - 1;
        }
        forecastCondition.precipitationProb = "0";
        // Rain is summed over the day and truncated, so a total of 3.7 mm is stored as "3".
        forecastCondition.precipitationMm = (int) dailyRainfallAmount + "";
        // Averages are truncated; for example, a humidity sum of 1800 over 24 hours gives "75".
        forecastCondition.humidity = "" + (int) (humidity / (dayEndIndex - dayStartIndex + 1));
        forecastCondition.pressureMb = "" + (int) (pressure / (dayEndIndex - dayStartIndex + 1));
        forecastCondition.pressureCityLevelMb = forecastCondition.pressureMb;
        forecastCondition.windSpeedKmph = "" + (int) (windSpeed / (dayEndIndex - dayStartIndex + 1));
        // Circular mean of the hourly directions, e.g. 350 and 10 give "0".
        forecastCondition.windDir = "" + (int) ((Math.toDegrees(Math.atan2(windSin, windCos)) + 360) % 360);
        forecastCondition.windShort = BaseWeatherUtilities.getWindDirectionName(forecastCondition.windDir);
        // The day has no separate gust figure, so the average wind speed is reused.
        forecastCondition.windGust = forecastCondition.windSpeedKmph;

        BaseWeatherUtilities.updateForLocation(forecastCondition, loc.latitude, loc.longitude, loc.timezone);
    }

    /**
     * Builds new weather data in three steps: the first numHours hourly entries kept from
     * loc.weatherData, then one entry per timeseries item, then one forecast per local date. Null
     * when the text is not a forecast (not JSON, or no timeseries).
     */
    public final WeatherDataV2 parseForecast(StringBuilder parsedString, MyManualLocation loc) {
        WeatherDataV2 wData = new WeatherDataV2();
        // The offset is floored to whole hours at the current instant, so +5:30 (5.5 h) becomes 5
        // and -3:30 (-3.5 h) becomes -4; it must be set here because parseTimeseriesEntry adds it
        // to every UTC hour.
        timeOffsetHours = (int) Math.floor(TimezoneUtilities.getTimeZone(loc.timezone).getOffset(System.currentTimeMillis()) / 3600000.0);

        try {
            // getCurrentHourIndex is used as the count of earlier hours to keep; any exception
            // here, such as missing earlier data or an index past the list end, skips the copy,
            // and appendHourlyCondition then creates the detailed condition.
            int numHours = WeatherUtilities.getCurrentHourIndex(context, prefs, loc.weatherData, locationId);

            // detailed conditions (hourly)
            List<WeatherHourlyCondition> dc = loc.weatherData.getDetailedCondition(0).
                    hourlyConditions.
                    subList(0, numHours);
            wData.getDetailedConditions().
                    add(new WeatherDetailedConditionV2());
            // subList is a view of the old list; addAll copies its entry references into the new
            // list, so the new data does not depend on the view afterwards.
            wData.getDetailedCondition(0).hourlyConditions.addAll(dc);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONArray forecastsArray;
            // If the text is not JSON, or the properties object or the timeseries array is
            // missing, a JSONException is thrown and the method returns null.
            JSONObject object1 = new JSONObject(parsedString.toString());
            JSONObject object2 = object1.getJSONObject("properties");
            forecastsArray = object2.getJSONArray("timeseries");
            for (int i = 0; i < forecastsArray.length(); i++) {
                JSONObject forecast;
                forecast = (JSONObject) forecastsArray.get(i);
                // The entry is appended before it is parsed, and parseTimeseriesEntry catches its
                // own failures, so a malformed item still occupies an hour slot with whatever it
                // managed to fill.
                WeatherHourlyCondition wHc = appendHourlyCondition(wData);
                parseTimeseriesEntry(wHc, forecast);
            }
            // Runs after the loop, once the hours of the feed follow the ones kept from before now.
            this.fillCurrentCondition(wData, loc);
        } catch (JSONException je) {
            je.toString();
            // not a forecast: the caller keeps the weather it has
            return null;
        }

        // aggregate daily forecast conditions
        WeatherDetailedConditionV2 detCond = wData.getFirstDetailedCondition();
        // Days are runs of consecutive entries that share a localDate; for example, dates
        // A,A,B,B,B give days over indexes 0..1 and 2..4. Because dateStr starts as "", the first
        // entry opens the first day.
        int hSize = detCond.getHourlyConditions().size();
        int daysIndex = 0;
        String dateStr = "";
        ArrayList<WeatherHourlyCondition> arrHc = detCond.getHourlyConditions();
        for (int i = 0; i < hSize; i++) {
            WeatherHourlyCondition cond = arrHc.get(i);
            if (!cond.localDate.equals(dateStr)) {
                // we're at the end of the day
                if (i > 0 && forecastCondition != null) {
                    aggregateForecastDay(wData, loc, forecastCondition, daysIndex, i - 1);
                }

                // we're at the beginning of a new day
                wData.getForecastConditions().add(new WeatherForecastConditionV2());
                forecastCondition = wData.getLastForecastCondition();
                forecastCondition.localDate = cond.localDate;
                forecastCondition.dayofWeekInt = BaseWeatherUtilities.getDayOfWeek(forecastCondition.localDate);
                forecastCondition.dayofWeek = BaseWeatherUtilities.getWeekdayName(forecastCondition.dayofWeekInt);
                forecastCondition.weekday = forecastCondition.dayofWeek;

                daysIndex = i;
                dateStr = cond.localDate;
            }
        }
        // The last run has no following date change to close it, so it is aggregated here up to
        // the final index.
        aggregateForecastDay(wData, loc, forecastCondition, daysIndex, hSize - 1);

        // copy the first day's info to the detailed condition
        forecastCondition = wData.getFirstForecastCondition();
        // detailedCondition is the one last set by appendHourlyCondition, so it receives the first
        // day's date and weekday.
        detailedCondition.dayofWeekLocal = forecastCondition.dayofWeekInt;
        detailedCondition.dayofWeekUtc = forecastCondition.dayofWeekInt;
        detailedCondition.localDate = forecastCondition.localDate;
        detailedCondition.weekdayLocal = forecastCondition.weekday;
        detailedCondition.weekdayUtc = forecastCondition.weekday;

        try {
            // Moon times come from the first daily forecast; any exception is printed and leaves
            // them unset.
            currentCondition.moonrise = wData.getForecastCondition(0).moonrise;
            currentCondition.moonset = wData.getForecastCondition(0).moonset;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return wData;
    }

    /**
     * Copies the hourly entry of the current hour into the current condition. Returns without
     * changes when there is no such entry.
     */
    public final void fillCurrentCondition(WeatherDataV2 wData, MyManualLocation loc) {
        // get the entry of the current hour
        WeatherHourlyCondition wHc;
        try {
            // The index is computed on the new data, which contains the kept earlier hours
            // followed by the timeseries hours. detailedCondition must already be set by
            // appendHourlyCondition; if it is null, the resulting exception is caught below and
            // the method returns.
            wHc = detailedCondition.getHourlyCondition(WeatherUtilities.getCurrentHourIndex(context, prefs, wData, locationId));
            if (wHc == null) return;
        } catch (Exception e) {
            // the weather data is empty, return
            e.printStackTrace();
            return;
        }

        currentCondition = wData.getCurrentCondition();
        // The date uses the device clock and default time zone, not the location's offset,
        // formatted as two-digit year, month and day.
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");
        Calendar calendar = Calendar.getInstance();
        currentCondition.localDate = formatter.format(calendar.getTime());

        // The last argument picks the event: true for sunrise and false for sunset.
        currentCondition.sunrise = SunHelper.getSunTime(loc.latitude,
                loc.longitude,
                loc.timezoneNormalized,
                true);

        currentCondition.sunset = SunHelper.getSunTime(loc.latitude,
                loc.longitude,
                loc.timezoneNormalized,
                false);

        // Math.round rounds half up; for example, 12.5 becomes 13 and -2.5 becomes -2.
        currentCondition.tempCelsius = Math.round(Double.parseDouble(wHc.tempCelsius));
        currentCondition.dayofWeek = "";

        currentCondition.humidity = wHc.humidity;
        currentCondition.pressureMb = wHc.pressureMb;
        currentCondition.pressureCityLevelMb = wHc.pressureMb;

        try {
            // Rounds the feels-like value to a whole number; empty or unparsable text becomes "0"
            // by way of parseFloatOrZero.
            currentCondition.feelsLikeCelsius = "" + Math.round(parseFloatOrZero(wHc.feelsLikeCelsius));
        } catch (NumberFormatException e) {
            currentCondition.feelsLikeCelsius = wHc.feelsLikeCelsius;
        }

        currentCondition.dewPointCelsius = wHc.dewPointCelsius;
        currentCondition.windSpeedKmph = wHc.windSpeedKmph;
        // Combines speed and direction into one text, such as "14.4 kmph NW".
        currentCondition.windConditionKmph = wHc.windSpeedKmph + " kmph " + wHc.windShort;
        currentCondition.windDir = wHc.windDir;
        currentCondition.windLong = wHc.windShort;
        currentCondition.windShort = wHc.windShort;
        currentCondition.sky = "";
        currentCondition.precipitationMM = wHc.precipitationMM;
        currentCondition.description = wHc.description;
        currentCondition.conditionId = wHc.conditionId;
        // The icon field gets the description text, which is the symbol code for entries from a
        // 6-hour block and "" for entries from a 1-hour block.
        currentCondition.iconURL = wHc.description;
    }

    /**
     * Fills one hourly entry from a timeseries item: data.instant.details gives the readings, and
     * next_1_hours or next_6_hours gives the condition and precipitation. Any exception is logged
     * and the entry keeps whatever was set before the failure.
     */
    public final void parseTimeseriesEntry(WeatherHourlyCondition wHc, JSONObject forecast) {

        try {
            // A missing data, instant or details object throws before any field is written, so the
            // entry stays as it was when created.
            JSONObject data = forecast.getJSONObject("data").getJSONObject("instant").getJSONObject("details");
            JSONObject data1hrs = null;
            JSONObject data6hrs = null;
            // The 1-hour block wins when present; the 6-hour block is read only without it, and
            // with neither the defaults set below remain.
            if (forecast.getJSONObject("data").has("next_1_hours")) {
                data1hrs = forecast.getJSONObject("data").getJSONObject("next_1_hours");
            } else if (forecast.getJSONObject("data").has("next_6_hours")) {
                data6hrs = forecast.getJSONObject("data").getJSONObject("next_6_hours");
            }

            // time
            String dt = getStringOrDefault(forecast, "time", "");

            // parse UTC hour
            wHc.utcTime = Integer.parseInt(dt.substring(11, 13));

            int intHour = wHc.utcTime + this.timeOffsetHours;
            Calendar date = Calendar.getInstance();
            // Takes the two-digit year, the month and the day from the text to build a yyMMdd date
            // for parsing.
            String com = dt.substring(2, 4) + dt.substring(5, 7) + dt.substring(8, 10);
            date.setTime(new SimpleDateFormat("yyMMdd", Locale.getDefault()).parse(com));

            // shift the date when the offset crosses midnight
            if (intHour >= 24) {
                intHour = intHour - 24;
                date.add(Calendar.DATE, 1);
            } else if (intHour < 0) {
                intHour = intHour + 24;
                date.add(Calendar.DATE, -1);
            }

            // Both fields end up holding the local hour.
            wHc.utcTime = intHour;
            wHc.localTime = intHour;

            SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd", Locale.getDefault());
            wHc.localDate = formatter.format(date.getTime());

            // defaults
            wHc.temperatureText = "";
            // Every item starts from these values, so fields that a branch below leaves alone keep
            // them.
            wHc.rainfallMm = "0";
            wHc.snowfallMm = "0";
            wHc.precipitationMM = "";
            wHc.conditionId = 0;
            wHc.description = "";

            if (data1hrs != null) {
                String conditionCode = getStringOrDefault(data1hrs.getJSONObject("summary"), "symbol_code", "");
                String precipitation;
                try {
                    precipitation = getStringOrDefault(data1hrs.getJSONObject("details"), "precipitation_amount", "0");
                } catch(Exception ex) {
                    precipitation = "0";
                }

                // The id comes from the symbol code; in this branch the description stays "".
                wHc.conditionId = MetNoWeatherConditionsV2.getConditionId(conditionCode);
                // The value is parsed and turned back into text, so "1" is stored as "1.0".
                wHc.precipitationMM = parseFloatOrZero(precipitation) + "";
                wHc.precipitationProb = "";
                wHc.rainfallMm = "";
                wHc.snowfallMm = "";
            } else if(data6hrs != null) {
                String conditionCode = getStringOrDefault(data6hrs.getJSONObject("summary"), "symbol_code", "");
                String precipitationMax = getStringOrDefault(data6hrs.getJSONObject("details"), "precipitation_amount_max", "0");
                String precipitationMin = getStringOrDefault(data6hrs.getJSONObject("details"), "precipitation_amount_min", "0");
                String precipitation;

                try {
                    // The midpoint of the 6-hour range is used; for example, max 2.0 and min 0.4
                    // give "1.2".
                    precipitation = String.valueOf((Double.parseDouble(precipitationMax) + Double.parseDouble(precipitationMin)) / 2);
                } catch (NumberFormatException ex) {
                    precipitation = "0";
                }

                wHc.rainfallMm = "";
                wHc.snowfallMm = "";
                wHc.precipitationMM = parseFloatOrZero(precipitation) + "";
                wHc.precipitationProb = "";
                wHc.conditionId = MetNoWeatherConditionsV2.getConditionId(conditionCode);
                wHc.description = conditionCode;
            }

            wHc.tempCelsius = getStringOrDefault(data, "air_temperature", "0");
            // Direction in degrees, truncated to a whole number before its compass name is looked
            // up.
            wHc.windDir = (int) parseFloatOrZero(getStringOrDefault(data, "wind_from_direction", "0")) + "";
            wHc.windShort = BaseWeatherUtilities.getWindDirectionName(wHc.windDir);
            // Wind speed is converted from m/s to km/h by multiplying by 3.6; for example, 5 gives
            // "18.0".
            wHc.windSpeedKmph = (( ((double) parseFloatOrZero(getStringOrDefault(data, "wind_speed", "0")))*3.6 ) +  "");
            wHc.windGustKmph = wHc.windSpeedKmph;
            wHc.windGusts = wHc.windSpeedKmph;
            // Feels-like is derived from this entry's temperature text and its km/h wind speed.
            wHc.feelsLikeCelsius = BaseWeatherUtilities.calculateFeelsLike(wHc.tempCelsius, wHc.windSpeedKmph);
            wHc.humidity = (int) parseFloatOrZero(getStringOrDefault(data, "relative_humidity", "0")) + "";
            // A missing or null sea-level pressure falls back to nypgWI.QXxcvY rather than to a
            // literal.
            wHc.pressureMb = getStringOrDefault(data, "air_pressure_at_sea_level", nypgWI.QXxcvY);
            wHc.pressureCityLevelMb = wHc.pressureMb;
            try {
                // The cloud fraction is truncated; text that cannot be parsed gives "0" here
                // instead of reaching the outer catch.
                wHc.cloudCover = (int) Float.parseFloat(getStringOrDefault(data, "cloud_area_fraction", "0")) + "";
            } catch (NumberFormatException ex) {
                wHc.cloudCover = "0";
            }
            wHc.dewPointCelsius = getStringOrDefault(data, "dew_point_temperature", "0");
            // The clear-sky UV index is truncated to a whole number; a missing value becomes "0".
            wHc.uvIndex = (int) (parseFloatOrZero(getStringOrDefault(data, "ultraviolet_index_clear_sky", "0"))) + "";
        } catch (Exception e) {
            LogHelper.logException(e);
        }
    }
}
