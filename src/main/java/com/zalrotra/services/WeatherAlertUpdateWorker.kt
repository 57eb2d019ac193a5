/*
 * Runs as a background WorkManager job that checks the forecast for the first saved location and
 * raises local notifications for weather conditions, temperatures outside a low/high range, strong
 * wind, indices and provider-issued weather alerts. doWork first needs notification permission. It
 * then runs three alert checks on the Default dispatcher, each gated by its own preference and
 * each with its own try/catch, so a failure in one does not stop the next. Each check reads its
 * de-duplication state from Prefs (last period and condition group, last warning date and
 * location, last headline) before deciding, and writes it back after showing a notification. Index
 * notifications and the provider alert lookup run afterwards, and every path that returns normally
 * reports success.
 */
package com.zalrotra.services

import android.content.Context
import androidx.appcompat.content.res.AppCompatResources
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.zalrotra.AppConfig
import com.zalrotra.alerts.WeatherAlertUtilities
import com.zalrotra.alerts.WeatherConditionAlerts
import com.zalrotra.alerts.WeatherTemperatureAlerts
import com.zalrotra.alerts.WeatherWindAlerts
import com.zalrotra.alerts.domain.GetWeatherAlertsUseCase
import com.zalrotra.alerts.domain.GetWeatherAlertsUseCaseParams
import com.zalrotra.common.Utilities
import com.zalrotra.common.location.Locations
import com.zalrotra.common.location.MyLocation
import com.zalrotra.common.parseDate
import com.zalrotra.common.startOfDay
import com.zalrotra.common.toCalendar
import com.zalrotra.config.RcHelper
import com.zalrotra.domain.base.getValueOrNull
import com.zalrotra.indices.domain.CheckForIndicesNotificationUseCase
import com.zalrotra.indices.domain.CheckForIndicesNotificationUseCaseParams
import com.zalrotra.indices.domain.LoadIndicesNotificationDataUseCase
import com.zalrotra.utilities.AppSettings
import com.zalrotra.utilities.ApplicationUtilities
import com.zalrotra.utilities.NotificationUtilities
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weather.WeatherConditions
import com.zalrotra.weather.data.WeatherHourlyCondition
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.text.ParseException
import java.util.Calendar
import kotlin.math.roundToInt

/**
 * Hilt supplies the collaborators, and WorkManager supplies the context and parameters through
 * assisted injection. The class has no mutable fields; all state shared between runs lives in
 * prefs, so each run stands on its own.
 */
@HiltWorker
class WeatherAlertUpdateWorker @AssistedInject constructor(
    @Assisted private val context: Context,
    @Assisted workerParams: WorkerParameters,
    private val appSettings: AppSettings,
    private val rcHelper: RcHelper,
    private val getWeatherAlertsUseCase: GetWeatherAlertsUseCase,
    private val loadIndicesNotificationDataUseCase: LoadIndicesNotificationDataUseCase,
    private val checkForIndicesNotificationUseCase: CheckForIndicesNotificationUseCase,
    private val appConfig: AppConfig,
    private val myLocation: MyLocation,
    private val prefs: Prefs

) : CoroutineWorker(context, workerParams) {

    /**
     * Uses location index 0 throughout: the forecast data, the index checks and the provider
     * alerts all take the first entry of Locations. Exceptions inside the three alert blocks are
     * caught and logged, but the index step and the provider alert step have no catch here.
     */
    override suspend fun doWork(): Result {
        Timber.d("[nwa] [auw] doWork")

        Timber.d("[alr] [sev] checking severe weather alerts")
        // Without permission nothing could be shown, so the job ends as a success and none of the
        // stored de-duplication state is touched.
        if (!NotificationUtilities.hasNotificationPermission(context)) {
            return Result.success()
        }

        // Read on the calling thread before switching dispatchers; only the provider alert step at
        // the end uses it.
        val location = Locations.getInstance(context)[0]

        // Everything up to the provider alert step runs here. A return@withContext leaves only
        // this block, so the provider alert lookup below still runs.
        withContext(Dispatchers.Default) {

            // The master switch defaults to off. Unless weatherAlerts was stored as true, the
            // condition, temperature and wind checks are all skipped, while index notifications
            // below still run.
            if (prefs.getBoolean("weatherAlerts", false)) {
                // Each return@run exits only this lambda, so an early exit in the condition check
                // still lets the temperature and wind checks run.
                prefs.run {
                    try {

                        if (!prefs.getBoolean("weatherAlerts", true)) return@run

                        Utilities.writeLogAsync(context, "[wpd] [wal] checking for condition alerts")

                        // If the first location has no forecast, the condition check ends without
                        // logging.
                        val data = Locations.getInstance(context)
                            ?.get(0)?.weatherData ?: return@run
                        // Day 0 of the detailed forecast supplies the hourly entries scanned
                        // below.
                        val dailyCondition = data.getDetailedCondition(0)
                        val now = Calendar.getInstance().time

                        // The current period gives the time window (start and end) and the id that
                        // tells whether this run falls in the same period as the last handled one.
                        val pi = WeatherConditionAlerts.currentPeriod()
                        // Id of the period handled most recently, empty before the first run; it
                        // is compared with pi.id twice below.
                        val last = prefs.getString(
                            "last_wa_period",
                            ""
                        )
                        // Condition group of the last alert shown, with 0 as the fallback. Here
                        // the fallback value is passed before the key, and putInt below uses the
                        // same value-then-key order.
                        var lastCondition = prefs.getInt(0, "last_wa_condition_group")
                        var hourCondition: WeatherHourlyCondition? = null

                        Utilities.writeLogAsync(
                            context,
                            "[wpd] [wal] checking for period " + pi.number + " - " +
                                pi.name
                        )

                        // Collects forecast hours that lie strictly inside the current period and
                        // are still in the future.
                        val periodConditions = mutableListOf<WeatherHourlyCondition>()
                        for (entry in dailyCondition.hourlyConditions) {
                            // A date that fails to parse ends the whole condition check, not just
                            // this entry.
                            val ld = parseDate(entry.localDate, "yyMMdd")
                                ?: return@run
                            val ldc = ld.toCalendar()

                            // Builds the hour's timestamp from the parsed day, with localTime as
                            // the hour and minutes set to zero. For example, a localDate for 5
                            // March with localTime 14 gives 14:00 on 5 March.
                            ldc[Calendar.MINUTE] = 0
                            ldc[Calendar.HOUR_OF_DAY] = entry.localTime

                            val cTime = ldc.time

                            // All three comparisons are strict. An hour exactly at the period
                            // start or end is left out, and so is the current hour once it has
                            // begun.
                            if (cTime.after(pi.start) && cTime.before(pi.end)
                                && now.before(cTime)
                            ) {
                                periodConditions.add(entry)
                            }
                        }

                        Utilities.writeLogAsync(
                            context,
                            "[wpd] [wal] checking " + periodConditions.size + " conditions, " +
                                "last condition is " + lastCondition
                        )

                        // The stored group only counts within the same period; in a new period it
                        // is cleared to 0.
                        if (last != pi.id) lastCondition = 0
                        // The period id is saved before any alert is chosen. A later run in the
                        // same period therefore sees last equal to pi.id, and the selection loop
                        // below picks nothing. This allows at most one condition alert per period,
                        // decided on the first run in it that gets this far.
                        prefs.putString(
                            "last_wa_period",
                            pi.id
                        )

                        // Picks the earliest upcoming hour whose condition has its alert
                        // preference turned on and whose group differs from the last alerted
                        // group.
                        for (entry in periodConditions) {
                            val conditionGroup =
                                WeatherConditions.getConditionGroup(entry.conditionId)
                            if (prefs.getBoolean(
                                    WeatherAlertUtilities.getPrefKey(
                                        entry.conditionId
                                    ), false
                                )
                            ) {
                                // When this is reached with last different from pi.id,
                                // lastCondition has already been reset to 0, so only an entry
                                // whose group is 0 is excluded here.
                                if (lastCondition != conditionGroup) {
                                    if (last != pi.id) {
                                        hourCondition = entry
                                        break
                                    }
                                }
                            }
                        }

                        // Also reached on every later run in a period that was already handled.
                        if (hourCondition == null) {
                            Utilities.writeLogAsync(context, "[wpd] [wal] no condition found, exit")
                            return@run
                        }
                        // Display text for the chosen hour's condition; blank text means there is
                        // nothing to show.
                        val string = WeatherConditions.getWeatherCondition(
                            context,
                            hourCondition.conditionId, false
                        )
                        // Ending here raises no alert and leaves the stored group unchanged,
                        // though the period id has already been saved.
                        if (string.trim() == "") return@run

                        WeatherConditionAlerts.showAlert(
                            context, appConfig, myLocation, prefs,
                            0, data, hourCondition
                        )

                        // save condition group of last alert
                        Utilities.writeLogAsync(context, "[wpd] [wal] save last alert info")
                        // Stored only after showAlert returns, so an exception there leaves the
                        // previous group in place.
                        prefs.putInt(
                            WeatherConditions.getConditionGroup(hourCondition.conditionId),
                            "last_wa_condition_group"
                        )
                    } catch (e: Exception) {
                        // Any exception ends the condition check only; the temperature check below
                        // still runs.
                        Timber.d(e)
                    }
                }

                // Labelled so that return@temperatureAlerts ends just this check and the wind
                // check still runs afterwards.
                prefs.run temperatureAlerts@{
                    try {

                        // Has its own enable check, separate from the weatherAlerts condition
                        // preferences.
                        if (!ApplicationUtilities.isLowHighNotificationsEnabled(context, prefs))
                            return@temperatureAlerts


                        Utilities.writeLogAsync(context, "[alr] [tmp] checking for temperature alerts")

                        val tpd =
                            Locations.getInstance(context)?.get(0)?.weatherData
                                ?: return@temperatureAlerts
                        // Day 0's hourly entries feed the window built below.
                        val dailyCondition = tpd.getDetailedCondition(0)
                        val now = Calendar.getInstance().time

                        // last notification
                        val lwl = prefs.getString(
                            "last_temp_warning_location",
                            ""
                        )
                        // Written by the last temperature alert as the forecast hour it warned
                        // about, not the time it was sent. It pairs with the location name stored
                        // under the key above.
                        val lwd = prefs.getString(
                            "last_temp_warning_date",
                            ""
                        )
                        var hourCondition: WeatherHourlyCondition? = null

                        // An empty stored value, or one that fails with ParseException, falls back
                        // to the current time.
                        var alertTime =
                            try {
                                if (lwd.isEmpty()) Calendar.getInstance().time
                                else
                                    WeatherTemperatureAlerts.dateTimeFormat.parse(lwd)!!
                            } catch (e2: ParseException) {
                                e2.printStackTrace()
                                // handle error
                                Calendar.getInstance().time
                            }

                        Utilities.writeLogAsync(context, "[alr] [tmp] last warning location: $lwl")
                        Utilities.writeLogAsync(context, "[alr] [tmp] last warning date: $alertTime")

                        // Both thresholds fall back to resource defaults until the user sets them,
                        // and the fallback is again passed before the key.
                        val low = prefs.getInt(
                            context.resources.getInteger(R.integer.pref_default_low_temperature_warning),
                            "lowTemperatureWarning"
                        )
                        val high = prefs.getInt(
                            context.resources.getInteger(R.integer.pref_default_high_temperature_warning),
                            "highTemperatureWarning"
                        )
                        Utilities.writeLogAsync(context, "[alr] [tmp] low/high is $low, $high")

                        // The same first location as the forecast. Its name is compared with the
                        // stored one to decide whether the last warning applies here.
                        val currentLocation = Locations.getInstance(context)!![0]
                        val isCelsius = appSettings.isCelsius


                        // check if last alert is still active
                        if (lwl == currentLocation!!.locationName) {
                            if (now.before(alertTime)) {
                                Utilities.writeLogAsync(context, "[alr] [tmp] last alert is still active, exiting...")
                                return@temperatureAlerts
                            }
                        }

                        // get conditions until the start of tomorrow
                        val tc = Calendar.getInstance().startOfDay()
                        tc.add(Calendar.DAY_OF_YEAR, 1)
                        val today = tc.time

                        val periodConditions = mutableListOf<WeatherHourlyCondition>()
                        for (entry in dailyCondition.hourlyConditions) {
                            val datePart = WeatherTemperatureAlerts.parseLocalDate(entry.localDate)
                            val conditionDate = WeatherTemperatureAlerts.getHourDateTime(
                                entry.localTime,
                                datePart
                            )
                            // Keeps only hours strictly between now and tomorrow's midnight, so
                            // only the rest of today is checked.
                            if (now.before(conditionDate) && conditionDate.before(today)) {
                                periodConditions.add(entry)
                            }
                        }

                        // Finds the earliest remaining hour outside the low/high range that is not
                        // on the same day as the last warning for this location.
                        for (entry in periodConditions) {

                            // get temperature value
                            val t = entry.tempCelsius
                                ?: return@temperatureAlerts

                            // tempCelsius is text. A missing value, or one that is not a number,
                            // ends the whole check instead of skipping the hour. Rounding turns
                            // "-2.6" into -3, which counts as below range when low is 0.
                            val tempVal = t.toFloatOrNull()?.roundToInt()
                                ?: return@temperatureAlerts

                            // Rebuilds the hour's full date-time for the same-day comparison
                            // below.
                            val datePart = WeatherTemperatureAlerts.parseLocalDate(entry.localDate)
                            val conditionDate = WeatherTemperatureAlerts.getHourDateTime(
                                entry.localTime,
                                datePart
                            )

                            // Both bounds are exclusive. With low 0 and high 30, readings of 0 and
                            // 30 raise nothing, while -1 or 31 do.
                            if (tempVal < low || tempVal > high) {

                                // Even if the warning is for the same location, it can still continue
                                // to be issued on a different day because the conditions may have changed.
                                // If the same warning is from the same location on the same day, no
                                // subsequent warning will be issued
                                if (lwl == currentLocation.locationName) {
                                    // Compares calendar days through dateFormat. With the last
                                    // warning saved for an hour on 5 March, every out-of-range
                                    // hour on 5 March is skipped here, while a run on 6 March can
                                    // warn again.
                                    if (WeatherTemperatureAlerts.dateFormat.format(conditionDate) ==
                                        WeatherTemperatureAlerts.dateFormat
                                            .format(alertTime)
                                    )
                                        continue
                                }

                                hourCondition = entry
                                break
                            }
                        }

                        // Null means either no hour was outside the range or every such hour fell
                        // on the day already warned about; both cases log the same message.
                        if (hourCondition == null) {
                            Utilities.writeLogAsync(context, "[alr] [tmp] found warning on same day. skipping...")
                            return@temperatureAlerts
                        }

                        val t = hourCondition.tempCelsius
                        if (t != null) {
                            // Recomputed from the chosen entry with the same parsing as in the
                            // loop, so the low-versus-high choice below matches the reason the
                            // entry was picked.
                            val tempVal = t.toFloatOrNull()?.roundToInt() ?: return@temperatureAlerts
                            val datePart = WeatherTemperatureAlerts.parseLocalDate(
                                hourCondition.localDate
                            )

                            // From here on, alertTime holds the forecast hour being warned about,
                            // and this is what gets saved rather than the send time.
                            alertTime =
                                WeatherTemperatureAlerts.getHourDateTime(
                                    hourCondition.localTime,
                                    datePart
                                )

                            // show notification
                            if (tempVal < low) {
                                Utilities.writeLogAsync(context, "[alr] [tmp] low warning")
                                // The low threshold, not the reading, is passed along with the
                                // unit flag and the hour's date and time.
                                WeatherTemperatureAlerts.showTemperatureAlert(
                                    context,
                                    myLocation,
                                    prefs,
                                    isCelsius,
                                    low,
                                    0,
                                    hourCondition.localDate,
                                    hourCondition.localTime,
                                    context.resources.getString(R.string.temp_alert_low),
                                    AppCompatResources.getDrawable(
                                        context,
                                        R.drawable.ic_thermometer_low
                                    )
                                )
                            } else {
                                // Reached only when the reading was above high, because the entry
                                // was chosen for being outside the range and was not below low.
                                Utilities.writeLogAsync(context, "[alr] [tmp] high warning")
                                WeatherTemperatureAlerts.showTemperatureAlert(
                                    context,
                                    myLocation,
                                    prefs,
                                    isCelsius,
                                    high,
                                    0,
                                    hourCondition.localDate,
                                    hourCondition.localTime,
                                    context.resources.getString(R.string.temp_alert_high),
                                    AppCompatResources.getDrawable(
                                        context,
                                        R.drawable.ic_thermometer_high
                                    )
                                )
                            }

                            // save time of last alert
                            prefs.putString(
                                "last_temp_warning_date",
                                WeatherTemperatureAlerts.dateTimeFormat.format(alertTime)
                            )
                            // Saved after the notification call, so an exception while showing it
                            // leaves the previous date and location in place and the next run may
                            // try again.
                            prefs.putString(
                                "last_temp_warning_location",
                                currentLocation.locationName
                            )
                        }
                    } catch (e: Exception) {
                        // The error is printed, and the wind check still runs.
                        e.printStackTrace()
                    }
                }


                // Follows the temperature check but uses a single strong-wind threshold. The label
                // lets return@windAlerts end just this check.
                prefs.run windAlerts@{
                    try {
                        if (!ApplicationUtilities.isStrongWindNotificationsEnabled(context, prefs))
                            return@windAlerts

                        Utilities.writeLogAsync(context, "[alr] [wnd] checking for wind alerts")

                        val tpd =
                            Locations.getInstance(context)?.get(0)?.weatherData ?: return@windAlerts
                        val dailyCondition = tpd.getDetailedCondition(0)

                        // last notification
                        val lwl = prefs.getString(
                            "last_wind_warning_location",
                            ""
                        )
                        val lwd = prefs.getString(
                            "last_wind_warning_date",
                            ""
                        )
                        // Starts as the current time and keeps that value when the stored date is
                        // empty or fails to parse.
                        var alertTime = Calendar.getInstance().time
                        var hourCondition: WeatherHourlyCondition? = null
                        try {
                            alertTime =
                                if (lwd.isEmpty()) Calendar.getInstance().time
                                else
                                    WeatherWindAlerts.dateTimeFormat.parse(lwd)!!

                        } catch (e2: ParseException) {
                            e2.printStackTrace()
                        }

                        Utilities.writeLogAsync(context, "[alr] [wnd] last warning location: $lwl")
                        Utilities.writeLogAsync(context, "[alr] [wnd] last warning date: $alertTime")

                        // Threshold for windSpeedKmph below, with the resource default as the
                        // fallback, passed before the key.
                        val strongWind = prefs.getInt(
                            context.resources.getInteger(R.integer.pref_default_strong_wind_warning),
                            "strongWindWarning"
                        )
                        Utilities.writeLogAsync(context, "[alr] [wnd] wind warning is $strongWind")

                        // check if last alert is still active
                        val locationName = Locations.getInstance(context)!![0]!!.locationName
                        // Taken after the stored date was read; it serves both the active-alert
                        // test and the start of the time window.
                        val now = Calendar.getInstance().time
                        // If the last warning was for this location and its saved forecast hour is
                        // still ahead, this run raises nothing.
                        if (lwl == locationName) {
                            if (now.before(alertTime)) {
                                Utilities.writeLogAsync(context, "[alr] [wnd] last alert is still active, exiting...")
                                return@windAlerts
                            }
                        }


                        // get conditions until the start of tomorrow
                        val tc = Calendar.getInstance().startOfDay()
                        tc.add(Calendar.DAY_OF_YEAR, 1)
                        val today = tc.time

                        val periodConditions = mutableListOf<WeatherHourlyCondition>()
                        for (entry in dailyCondition.hourlyConditions) {
                            val datePart = WeatherWindAlerts.parseLocalDate(entry.localDate)
                            val conditionDate = WeatherWindAlerts.getHourDateTime(
                                entry.localTime,
                                datePart
                            )
                            // Same window as the temperature check: after now and before
                            // tomorrow's midnight.
                            if (now.before(conditionDate) && conditionDate.before(today)) {
                                periodConditions.add(entry)
                            }
                        }

                        for (entry in periodConditions) {
                            val t = entry.windSpeedKmph
                            // A wind speed that is not a number ends the whole check. Rounding
                            // turns "49.6" into 50.
                            val windSpeed = t.toFloatOrNull()?.roundToInt()
                                ?: return@windAlerts

                            val datePart = WeatherWindAlerts.parseLocalDate(
                                entry.localDate
                            )
                            val conditionDate = WeatherWindAlerts.getHourDateTime(
                                entry.localTime,
                                datePart
                            )

                            // Strict comparison: with a threshold of 50, a rounded speed of 50
                            // raises nothing and 51 does.
                            if (windSpeed > strongWind) {

                                // Even if the warning is for the same location, it can still continue
                                // to be issued on a different day because the conditions may have changed.
                                // If the same warning is from the same location on the same day, no
                                // subsequent warning will be issued
                                if (lwl == locationName) {
                                    // Same-day suppression as for temperature. The day of the
                                    // stored warning hour blocks every strong-wind hour on that
                                    // day for this location.
                                    if (WeatherWindAlerts.dateFormat.format(conditionDate) ==
                                        WeatherWindAlerts.dateFormat
                                            .format(alertTime)
                                    )
                                        continue
                                }

                                hourCondition = entry
                                break
                            }
                        }

                        // Null when no hour exceeded the threshold or every such hour fell on the
                        // day already warned about.
                        if (hourCondition == null) {
                            Utilities.writeLogAsync(context, "[alr] [tmp] found warning on same day. skipping...")
                            return@windAlerts
                        }

                        val datePart = WeatherWindAlerts.parseLocalDate(
                            hourCondition.localDate
                        )
                        // Saved below as the wind warning date, so later runs at this location
                        // stay quiet until this hour has passed.
                        alertTime = WeatherWindAlerts.getHourDateTime(
                            hourCondition.localTime,
                            datePart
                        )

                        // show notification
                        Utilities.writeLogAsync(context, "[alr] [wnd] wind warning")
                        // The user's wind speed unit is passed for display, together with the
                        // threshold, not the measured speed.
                        val windSpeedUnit = appSettings.windSpeedUnit

                        WeatherWindAlerts.showWindAlert(
                            context,
                            myLocation,
                            prefs,
                            windSpeedUnit,
                            strongWind,
                            0,
                            hourCondition.localDate,
                            hourCondition.localTime
                        )

                        // save time of last alert
                        prefs.putString(
                            "last_wind_warning_date",
                            WeatherWindAlerts.dateTimeFormat.format(alertTime)
                        )
                        // Written after showWindAlert, so a failure there leaves the previous
                        // state for the next run.
                        prefs.putString("last_wind_warning_location", locationName)
                    } catch (e: Exception) {
                        // Logged only; the index notifications below run whatever happened here.
                        Timber.d(e)
                    }
                }
            }

            // indices
            val result = loadIndicesNotificationDataUseCase.invoke(Unit)

            // Extract the list from the result.
            val notifications = result.getValueOrNull()
            // If the list is null (e.g., on failure), return early.
            notifications ?: return@withContext

            // Disabled entries are dropped, and each enabled one is checked on its own with
            // location index 0 and prefs. The results of these checks are not used here.
            notifications
                .filter { it.isEnabled }
                .forEach { notificationDatum ->
                    val checkParams = CheckForIndicesNotificationUseCaseParams(
                        notificationDatum,
                        0, // location index
                        prefs
                    )
                    checkForIndicesNotificationUseCase.invoke(checkParams)
                }
        }

        // weather alerts

        // load alerts
        val wProvider = WeatherUtilities.getWeatherProvider(location, rcHelper, prefs)
        val unitSystem = WeatherUtilities.getUnitSystem(location, rcHelper, prefs)

        // Provider and unit system are chosen for the location read at the start. A failed request
        // gives null, and the headline step is skipped.
        val params = GetWeatherAlertsUseCaseParams(wProvider, unitSystem, location)
        val result = getWeatherAlertsUseCase.invoke(params).getValueOrNull()

        if (result != null) {
            // Only the first alert in the list is considered; an empty list shows nothing.
            result.getOrNull(0)?.let { wAlert ->

                // get the current saved alert in prefs
                val lha = prefs.getString("wa_last_headline", "")

                val headline = wAlert.headline

                // The headline is the only de-duplication. The same headline as last time raises
                // nothing, and a null or empty one is neither stored nor shown, so the previous
                // headline stays saved.
                if (lha != headline) {
                    if (!headline.isNullOrEmpty()) {
                        // The headline is saved before the notification is shown, so a failure
                        // while showing it still prevents a repeat for that headline.
                        headline.let { h ->
                            prefs.putString("wa_last_headline", h)

                            // notification id 10004, severity 1
                            WeatherAlertUtilities.showNotification(
                                context,
                                0,
                                AppCompatResources.getDrawable(context, R.drawable.ic_alert),
                                location.locationName,
                                wAlert.headline,
                                10004,
                                1,
                                null,
                                wAlert.description
                            )
                        }
                    }
                }
            }

        }
        // Reached after every step; success is returned even when a check found nothing or caught
        // an error.
        return Result.success()
    }
}
