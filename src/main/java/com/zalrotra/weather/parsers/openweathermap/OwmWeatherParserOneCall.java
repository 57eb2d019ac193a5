/*
 * Fetches weather for a location and turns the responses into WeatherDataV2. fetchOneCall
 * downloads JSON through WebService, and parseOneCallResponse reads the zone offset, writes
 * timezone fields back into the location, then parses the current, daily and hourly sections in
 * that order. The hourly step seeds its detailed condition from the first daily forecast, and the
 * daily step uses the location timezone just set. fetchDailyForecast instead streams an XML daily
 * forecast through OwmWeatherHandlerForecast. The opt helpers turn missing, null or unparseable
 * JSON values into defaults instead of exceptions.
 */
package com.zalrotra.weather.parsers.openweathermap;

import android.util.Pair;

import androidx.navigation.common.strings.wCrkkdncPWGh;

import com.zalrotra.common.KotlinExtensionsKt;
import com.zalrotra.common.location.MyManualLocation;
import com.zalrotra.common.network.WebService;
import com.zalrotra.common.weather.BaseWeatherUtilities;
import com.zalrotra.common.weather.WeatherServers;
import com.zalrotra.logger.LogHelper;
import com.zalrotra.weather.base.TimezoneUtilities;
import com.zalrotra.weather.data.WeatherCurrentConditionV2;
import com.zalrotra.weather.data.WeatherDataV2;
import com.zalrotra.weather.data.WeatherDetailedConditionV2;
import com.zalrotra.weather.data.WeatherForecastConditionV2;
import com.zalrotra.weather.data.WeatherHourlyCondition;
import com.iab.omid.library.applovin.walking.WMfX.gAtQVrqjxmu;

import dagger.hilt.android.internal.earlyentrypoint.khR.NlKyTE;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import retrofit2.Response;

public class OwmWeatherParserOneCall {
    /**
     * Shared by both fetch methods: every download passes cacheMode and forceDownload to
     * webService, and apiKey is appended to each query.
     */
    public final WebService webService;
    public final int cacheMode;
    public final String apiKey;

    public OwmWeatherParserOneCall(
            WebService webService,
            int cacheMode,
            String apiKey)
    {
        this.webService = webService;
        this.cacheMode = cacheMode;
        this.apiKey = apiKey;
    }

    // <editor-fold defaultstate="collapsed" desc="fetch weather data">
    public final WeatherDataV2 fetchOneCall(MyManualLocation l, boolean forceDownload) {
        try {
            StringBuilder data = new StringBuilder();

            // The coordinates go into the query exactly as stored, unlike fetchDailyForecast,
            // which rounds them first.
            String url = "https://api.openweathermap.org/data/2.5/onecall?&lat=" + l.latitude + "&lon=" + l.longitude;

            // always use metric units
            url += "&units=metric";

            // add the api key
            url += "&" + "appid=" + apiKey;

            // Spaces are escaped as %20 so a key or coordinate containing a space still forms a
            // valid query.
            url = url.replace(" ", "%20");

            String serverId = WeatherServers.getServerId(2);
            // Both fetches use the server id from WeatherServers.getServerId(2) and the
            // "network_weather" label.
            Response<ResponseBody> res = webService.download(url, cacheMode,
                    "network_weather", serverId, forceDownload);

            // A null response or a non-success status returns null; any exception below is logged
            // and also ends in null.
            if (res != null && res.raw().isSuccessful()) {
                InputStream is = null;
                if (res.body() != null) {
                    is = res.body().byteStream();
                }
                // With no body, data stays empty and parseOneCallResponse gets an empty string.
                // Its JSON parse fails inside that method, giving an empty WeatherDataV2 rather
                // than null.
                if (is != null) {
                    InputStreamReader isr = new InputStreamReader(is);
                    int cp = 0;
                    // Reads in chunks of 36864 characters, using the platform default charset
                    // because none is given.
                    char[] buff = new char[4096 * 9];
                    try {
                        while ((cp = isr.read(buff)) != -1) {
                            data.append(buff, 0, cp);
                        }
                    } finally {
                        // Closing in finally releases the stream even when reading fails.
                        is.close();
                        isr.close();
                    }
                }
                return parseOneCallResponse(data, l);
            } else {
                return null;
            }
        } catch (Exception e) {
            LogHelper.logException(e);
        }
        return null;
    }

    public final WeatherDataV2 fetchDailyForecast(WeatherDataV2 weatherData, MyManualLocation l, boolean forceDownload) {
        InputStream is = null;

        try {
            // Asks for 16 days of metric data in XML form, which the SAX handler below consumes.
            String url = "https://pro.openweathermap.org/data/2.5/forecast/daily?mode=xml&cnt=16&units=metric";

            url += "&" + "APPID=" + apiKey;

            // The coordinates pass through KotlinExtensionsKt.roundCoordinates with 2 before going
            // into the query.
            Pair<Double, Double> qp = KotlinExtensionsKt.roundCoordinates(2, l.latitude, l.longitude);
            Double queryLat = qp.first;
            Double queryLon = qp.second;
            url += "&lat=" + queryLat.toString().replace(",", ".");
            url += "&lon=" + queryLon.toString().replace(",", ".");
            url = url.replace(" ", gAtQVrqjxmu.IylHFBodJSJJP);

            String serverId = WeatherServers.getServerId(2);
            Response<ResponseBody> res = webService.download(url, cacheMode,
                    "network_weather", serverId, forceDownload);

            if (res != null && res.raw().isSuccessful()) {
                // If the body is null, is stays null and building the reader below throws, which
                // lands in the outer catch.
                if (res.body() != null) {
                    is = res.body().byteStream();
                }

                SAXParserFactory spf = SAXParserFactory.newInstance();
                spf.setNamespaceAware(true);
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                // do not resolve external entities
                xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

                // OPENWEATHERMAP DAILY FORECAST
                OwmWeatherHandlerForecast owmWeatherHandlerForecast = new OwmWeatherHandlerForecast(weatherData, l.latitude, l.longitude, l.timezone);
                xr.setContentHandler(owmWeatherHandlerForecast);

                // INPUSTREAMREADER
                InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_8);
                InputSource inputSource = new InputSource(isr);
                inputSource.setEncoding("UTF-8");
                try {
                    xr.parse(inputSource);
                } finally {
                    // Closing in finally releases the stream even when parsing throws.
                    if (is != null) {
                        is.close();
                    }
                }

                return owmWeatherHandlerForecast.weatherData;
            } else {
                // A null or unsuccessful response returns null.
                return null;
            }
        } catch (Exception e) {
            LogHelper.logException(e);
        }

        // After an exception, the caller gets back its own weatherData, including whatever the
        // handler had written before the failure.
        return weatherData;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="parse weather data">
    public static WeatherDataV2 parseOneCallResponse(StringBuilder data, MyManualLocation l) {
        // A fresh WeatherDataV2 is always returned; a JSON error stops parsing but keeps whatever
        // sections were already filled.
        WeatherDataV2 w = new WeatherDataV2();
        try {
            JSONObject response = new JSONObject(data.toString());

            // get the utc offset from the response

            String timezoneOffsetStr = OwmWeatherParserOneCall.optString(response,
                    "timezone_offset",
                    "");

            int offsetSeconds = 0;

            try {
                // A missing or non-numeric offset stays 0.
                offsetSeconds = Integer.parseInt(timezoneOffsetStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // The offset in seconds as a zone id: 19800 gives "GMT+05:30". A missing or
            // non-numeric offset counts as 0, which gives "GMT+00:00".
            int hours = offsetSeconds / 3600;
            int minutes = (offsetSeconds - (hours * 3600)) / 60;

            String sMinutes = String.format("%02d", minutes);

            // The offset is passed in hours as a float string: 19800 seconds gives "5.5" and
            // -16200 gives "-4.5". Both timezone and timezoneShort derive from the normalized
            // result.
            l.timezoneNormalized = TimezoneUtilities.normalizeTimezone(String.valueOf(offsetSeconds / 3600f));
            // The location object is changed in place, so the caller's instance carries the new
            // timezone even if later parsing fails.
            l.timezone = l.timezoneNormalized;
            // The short form removes a fixed marker and the plus sign from the normalized value.
            l.timezoneShort = l.timezoneNormalized.replace(NlKyTE.mhnJVAHuawijDSp, "").replace("+", "");

            // parse the current condition
            JSONObject current = response.getJSONObject("current");
            // Order matters, because hourly seeds from the first daily forecast. A missing section
            // makes the get call throw JSONException, which skips every section after it.
            parseCurrentCondition(current, w, timezoneOffsetStr);

            JSONArray daily = response.getJSONArray("daily");
            parseDailyForecasts(daily, w, l, timezoneOffsetStr);

            JSONArray hourly = response.getJSONArray("hourly");
            parseHourlyForecasts(hourly, w, timezoneOffsetStr);

        } catch (JSONException e) {
            LogHelper.logException(e);
        }
        return w;
    }

    /**
     * Returns a Calendar whose fields, read in the device's default zone, show the location's
     * wall-clock time. It sets the instant, subtracts the device's current offset and adds the
     * location offset: for Unix time 0 on a device at +02:00 with offset 19800, the fields go from
     * 02:00 to 00:00 and then to 05:30. An empty or non-numeric time throws before any change, so
     * the current time is returned.
     */
    public static Calendar parseUnixTimeWithOffset(String timezoneOffsetStr, String unixTimeStr) {
        Calendar sunrise = Calendar.getInstance();
        try {
            // parse the unix date
            long unixTimeSeconds = Long.parseLong(unixTimeStr);

            // first parse the unix date
            Date date = new Date((long)unixTimeSeconds * 1000);
            sunrise.setTime(date);

            // convert it to GMT time
            Date gmtTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();
            // Formatting the current instant with pattern Z gives the device's offset in force
            // now, such as "+0200". The raw offset of the zone "GMT+0200" is what gets subtracted.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("Z");
            String gmtTimeStr = simpleDateFormat.format(gmtTime);
            sunrise.add(Calendar.MILLISECOND, -TimeZone.getTimeZone("GMT" + gmtTimeStr).getRawOffset());

            // and now, use the timezone offset
            sunrise.add(Calendar.SECOND, Integer.parseInt(timezoneOffsetStr));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return sunrise;
    }

    public static String formatLocalDate(String timezoneOffsetStr, String unixTimeStr) {
        // parse unix date and add util datetime offset
        Calendar tzCal = parseUnixTimeWithOffset(timezoneOffsetStr, unixTimeStr);
        // The result is a six-digit yyMMdd date on the location's clock, in the same format as the
        // hourly XML handler's localDate.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd", Locale.ENGLISH);
        return dateFormat.format(tzCal.getTime());
    }

    /**
     * Fills the data object's current condition from the "current" JSON object. An exception
     * anywhere leaves the fields set before it and skips the rest; it is logged with the "[wea]
     * OWM error cf" message.
     */
    public static void parseCurrentCondition(JSONObject current, WeatherDataV2 weatherData, String timezoneOffsetStr) {
        try {
            WeatherCurrentConditionV2 currentCondition = weatherData.getCurrentCondition();

            // The date comes from the observation time "dt" shifted to the location's clock;
            // dayofWeek is left empty.
            currentCondition.localDate = formatLocalDate(timezoneOffsetStr, optString(current, "dt", ""));
            currentCondition.dayofWeek = "";

            // parse time and date

            currentCondition.sunrise =
                    parseUnixTimeWithOffset(timezoneOffsetStr, optString(current, "sunrise", ""));
            currentCondition.sunset =
                    parseUnixTimeWithOffset(timezoneOffsetStr, optString(current, "sunset", ""));

            // The temperature is kept as a float. Feels-like, pressure, humidity, UV index and
            // cloud cover are truncated to whole-number strings by optIntString, so 1013.6 becomes
            // "1013".
            currentCondition.tempCelsius = optFloat("temp", current);
            currentCondition.feelsLikeCelsius = optIntString("feels_like", current);
            currentCondition.pressureMb = optIntString("pressure", current);
            currentCondition.pressureCityLevelMb = currentCondition.pressureMb;
            currentCondition.humidity = optIntString("humidity", current);
            currentCondition.dewPointCelsius = "" + optFloat("dew_point", current);
            currentCondition.uvIndex = optIntString("uvi", current);
            currentCondition.sky = optIntString("clouds", current);

            // Wind and gust speeds arrive in metres per second because of the metric units, and
            // times 3.6 become km/h: 5 gives "18.0".
            currentCondition.windSpeedKmph = "" + (3.6d * optFloat("wind_speed", current));
            currentCondition.windDir = optIntString("wind_deg", current);
            // The direction name is derived from the truncated degree string.
            currentCondition.windShort = BaseWeatherUtilities.getWindDirectionName(currentCondition.windDir);
            currentCondition.windLong = currentCondition.windShort;
            currentCondition.windGustKmph = "" + (3.6d * optFloat("wind_gust",current));
            currentCondition.windConditionKmph = currentCondition.windSpeedKmph + " kmph "
                    + currentCondition.windShort;

            // Visibility in metres becomes whole kilometres by integer division: 9500 gives "9".
            currentCondition.visibility = "" + (Integer.parseInt(optIntString("visibility",current)) / 1000);

            float rain = 0f;
            float snow = 0f;
            if (current.has("rain")) {
                // Current rain and snow are read from their "1h" sub-values.
                rain = optFloat("1h", current.getJSONObject("rain"));
            }
            if (current.has("snow")) {
                snow = optFloat("1h", current.getJSONObject("snow"));
            }
            // pop
            currentCondition.precipitationProb = "0";
            // Rain wins when it is nonzero, otherwise snow is used; the probability is fixed at
            // "0".
            currentCondition.precipitationMM = "" + (rain != 0 ? rain : snow);


            // Only the first entry of the weather array is used; an empty array throws and ends
            // the method.
            JSONObject cObj = (JSONObject) current.getJSONArray("weather").get(0);
            currentCondition.description = optString(cObj, "description", "");
            // optIntString always returns an integer string, so this parseInt does not fail.
            currentCondition.conditionId =
                    OwmWeatherConditions.getConditionId(
                            Integer.parseInt(optIntString("id", cObj)));
            currentCondition.iconURL = optString(cObj, "icon", "");

        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.withMessage("[wea] OWM error cf").log(e);
        }
    }

    /**
     * Appends one forecast per entry of the daily array, in array order, after any forecasts
     * already present. A JSONException stops the loop and keeps the entries already added. Each
     * entry is added before it is filled, so the last one may be only partly filled.
     */
    public static void parseDailyForecasts(JSONArray daily, WeatherDataV2 weatherData,
            MyManualLocation l, String timezoneOffsetStr) {
        try {
            // initValue is both the default for missing keys and the prefix of every string built
            // by concatenation below.
            final String initValue = wCrkkdncPWGh.FdyWS;
            for (int i = 0; i < daily.length(); i++) {
                weatherData.getForecastConditions().add(new WeatherForecastConditionV2());
                WeatherForecastConditionV2 forecastCondition = weatherData.getLastForecastCondition();

                JSONObject dailyObj = ((JSONArray) daily).getJSONObject(i);

                // parse time and date
                forecastCondition.localDate = formatLocalDate(timezoneOffsetStr, optString(dailyObj, "dt",
                        initValue));
                // The day number and weekday name come from the formatted local date.
                forecastCondition.dayofWeekInt = BaseWeatherUtilities.getDayOfWeek(forecastCondition.localDate);
                forecastCondition.weekday = BaseWeatherUtilities.getWeekdayName(forecastCondition.dayofWeekInt);
                forecastCondition.dayofWeek = forecastCondition.weekday;

                forecastCondition.sunrise = parseUnixTimeWithOffset(timezoneOffsetStr,
                        optString(dailyObj, "sunrise", initValue));
                forecastCondition.sunset = parseUnixTimeWithOffset(timezoneOffsetStr,
                        optString(dailyObj, "sunset", initValue));

                forecastCondition.pressureMb = optIntString("pressure", dailyObj);
                forecastCondition.pressureCityLevelMb = forecastCondition.pressureMb;
                forecastCondition.humidity = optIntString("humidity", dailyObj);
                forecastCondition.dewPointCelsius = initValue + optFloat("dew_point", dailyObj);

                forecastCondition.windSpeedKmph = initValue + (optFloat("wind_speed", dailyObj) * 3.6d);
                forecastCondition.windDir = optIntString("wind_deg", dailyObj);
                forecastCondition.windShort = BaseWeatherUtilities.getWindDirectionName(forecastCondition.windDir);
                forecastCondition.windGust = initValue + (optFloat("wind_gust", dailyObj) * 3.6d);

                forecastCondition.uvIndex = optIntString("uvi", dailyObj);

                forecastCondition.sky = optIntString("clouds", dailyObj);
                float rain = 0.0f;
                float snow = 0.0f;
                if (dailyObj.has("rain")) {
                    // Unlike the current and hourly sections, daily rain and snow are plain
                    // numbers, not objects with a "1h" value.
                    rain = optFloat("rain", dailyObj);
                }
                if (dailyObj.has("snow")) {
                    snow = optFloat("snow", dailyObj);
                }

                // The millimetre total adds rain and snow, while precipitationText below keeps
                // rain when it is nonzero and snow otherwise.
                forecastCondition.precipitationMm = initValue + (rain + snow);
                try {
                    // A fraction becomes a percentage, so 0.4 gives 40.0; a non-numeric value is
                    // caught and stored as "0".
                    forecastCondition.precipitationProb =
                            initValue + (100 * Float.parseFloat(optString(dailyObj,"pop", initValue)));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    forecastCondition.precipitationProb = "0";
                }

                forecastCondition.precipitationText = initValue + (rain != 0 ? rain : snow);

                JSONObject tempObj = ((JSONArray) daily).getJSONObject(i).getJSONObject("temp");

                forecastCondition.tempMinCelsius = optFloat("min", tempObj);
                forecastCondition.tempMaxCelsius = optFloat("max", tempObj);
                // When both temperatures truncate to the same integer, the minimum is lowered by
                // one so the two differ: a min of 12.3 and a max of 12.9 become 11.3 and 12.9.
                if ((int) forecastCondition.tempMinCelsius == (int) forecastCondition.tempMaxCelsius) {
                    forecastCondition.tempMinCelsius = forecastCondition.tempMinCelsius - 1;
                }

                // Feels-like takes the daytime value of the feels_like object, truncated to a
                // whole number.
                forecastCondition.feelsLikeCelsius = optIntString("day",
                        ((JSONArray) daily).getJSONObject(i).getJSONObject("feels_like"));

                JSONObject forecastObj =
                        (JSONObject) ((JSONArray) daily).getJSONObject(i).getJSONArray("weather").get(0);
                forecastCondition.description = optString(forecastObj, "description", initValue);
                forecastCondition.conditionId =
                        OwmWeatherConditions.getConditionId(Integer.parseInt(optIntString("id", forecastObj)));
                forecastCondition.iconURL = optString(forecastObj, "icon", initValue);

                // Uses l.timezone, which parseOneCallResponse has just set from the response
                // offset.
                BaseWeatherUtilities.applyLocationInfo(forecastCondition,
                        l.latitude, l.longitude, l.timezone);
            }
        } catch (JSONException e) {
            LogHelper.logException(e);
        }
    }

    /**
     * Appends one hourly condition per entry of the hourly array to the last detailed condition.
     * When that condition is absent, it is created from the first daily forecast, so daily
     * forecasts must be parsed first. Any exception stops the loop and keeps the hours already
     * added, the last one possibly partly filled.
     */
    public static void parseHourlyForecasts(JSONArray hourly, WeatherDataV2 weatherData, String timezoneOffsetStr) {
        try {
            WeatherDetailedConditionV2 detailedCondition = weatherData.getLastDetailedCondition();

            if (detailedCondition == null) {
                weatherData.getDetailedConditions().add(new WeatherDetailedConditionV2());
                detailedCondition = weatherData.getLastDetailedCondition();

                WeatherForecastConditionV2 forecastCondition = weatherData.getFirstForecastCondition();
                detailedCondition.dayofWeekUtc = forecastCondition.dayofWeekInt;
                detailedCondition.dayofWeekLocal = forecastCondition.dayofWeekInt;
                detailedCondition.localDate = forecastCondition.localDate;
                detailedCondition.weekdayUtc = forecastCondition.weekday;
                detailedCondition.weekdayLocal = forecastCondition.weekday;
            }

            for (int i = 0; i < hourly.length(); i++) {
                JSONObject hourlyObject = ((JSONArray) hourly).getJSONObject(i);
                WeatherHourlyCondition hourlyCondition = new WeatherHourlyCondition();

                detailedCondition.hourlyConditions.add(hourlyCondition);

                // parse the time and date
                String unixDate = OwmWeatherParserOneCall.optString(hourlyObject, "dt", "");

                // Shifted to the location's clock, so the HH pattern yields the local hour: 05:30
                // gives 5, and both hour fields get it.
                Calendar calendar = parseUnixTimeWithOffset(timezoneOffsetStr, unixDate);

                // format the hour
                SimpleDateFormat hourFormat = new SimpleDateFormat("HH", Locale.ENGLISH);
                int hours = Integer.parseInt(hourFormat.format(calendar.getTime()));
                hourlyCondition.utcTime = hours;
                hourlyCondition.localTime = hours;

                // Recomputes the same shifted time as a yyMMdd date, so an hour just past local
                // midnight is filed under the next day.
                hourlyCondition.localDate = formatLocalDate(timezoneOffsetStr, unixDate);

                // Temperatures, pressure, humidity, dew point and cloud cover are kept as the raw
                // JSON strings, without the truncation used for the current condition.
                hourlyCondition.tempCelsius = OwmWeatherParserOneCall.optString(hourlyObject, "temp", "");
                hourlyCondition.feelsLikeCelsius = OwmWeatherParserOneCall.optString(hourlyObject, "feels_like", "");

                hourlyCondition.pressureMb = OwmWeatherParserOneCall.optString(hourlyObject, "pressure", "");
                hourlyCondition.pressureCityLevelMb = hourlyCondition.pressureMb;

                // Metres become whole kilometres by integer division.
                hourlyCondition.visibilityKm = "" + (Integer.parseInt(OwmWeatherParserOneCall.optIntString("visibility", hourlyObject)) / 1000);
                hourlyCondition.humidity = OwmWeatherParserOneCall.optString(hourlyObject, "humidity", "");
                hourlyCondition.dewPointCelsius = OwmWeatherParserOneCall.optString(hourlyObject, "dew_point", "");
                hourlyCondition.cloudCover = OwmWeatherParserOneCall.optString(hourlyObject, "clouds", "");
                hourlyCondition.windSpeedKmph = "" + (3.6d * OwmWeatherParserOneCall.optFloat("wind_speed", hourlyObject));
                hourlyCondition.windDir = "" + Integer.parseInt(OwmWeatherParserOneCall.optIntString("wind_deg", hourlyObject));
                hourlyCondition.windShort = BaseWeatherUtilities.getWindDirectionName(hourlyCondition.windDir);
                hourlyCondition.windGustKmph = "" + (3.6d * OwmWeatherParserOneCall.optFloat("wind_gust", hourlyObject));

                // The UV index is only written when present; otherwise the field keeps whatever
                // WeatherHourlyCondition starts with.
                if (hourlyObject.has("uvi")) {
                    hourlyCondition.uvIndex = OwmWeatherParserOneCall.optIntString("uvi", hourlyObject);
                }

                float rain = 0f;
                float snow = 0f;
                if (hourlyObject.has("rain")) {
                    rain = OwmWeatherParserOneCall.optFloat("1h", hourlyObject.getJSONObject("rain"));
                }
                if (hourlyObject.has("snow")) {
                    snow = OwmWeatherParserOneCall.optFloat("1h", hourlyObject.getJSONObject("snow"));
                }

                try {
                    hourlyCondition.precipitationProb =
                            "" + (float) (100 * Float.parseFloat(OwmWeatherParserOneCall.optString(hourlyObject, "pop", "")));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    hourlyCondition.precipitationProb = "0";
                }
                // Rain wins when it is nonzero, otherwise snow is used.
                hourlyCondition.precipitationMM = "" + (rain != 0 ? rain : snow);

                JSONObject hourlyObj = (JSONObject) hourlyObject.getJSONArray("weather").get(0);
                hourlyCondition.description = OwmWeatherParserOneCall.optString(hourlyObj, "description", "");
                hourlyCondition.conditionId =
                        OwmWeatherConditions.getConditionId(Integer.parseInt(OwmWeatherParserOneCall.optIntString("id", hourlyObj)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the value as text, parses it as a float and truncates toward zero: "1013.6" gives
     * "1013" and "-3.7" gives "-3". Missing or non-numeric values give "0".
     */
    public static String optIntString(String name, JSONObject jsonObj) {
        String initValue = "0";
        try {
            return "" + (int)Float.parseFloat(optString(jsonObj, name, initValue));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return initValue;
    }

    /**
     * Missing or non-numeric values give 0 instead of throwing.
     */
    public static float optFloat(String name, JSONObject jsonObj) {
        try {
            return Float.parseFloat(optString(jsonObj, name, "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Missing keys, the literal text "null" and any JSONException from the lookup all yield
     * initValue.
     */
    public static String optString(JSONObject obj, String name, String initValue) {
        try {
            if (obj.has(name)) {
                String retStr = obj.getString(name);
                if (retStr != null) {
                    if (retStr.equals("null")) {
                        return initValue;
                    } else {
                        return retStr;
                    }
                } else {
                    return initValue;
                }
            } else {
                return initValue;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return initValue;
        }
    }

    // </editor-fold>
}
