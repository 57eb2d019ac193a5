/*
 * Base class for the app's home-screen widget providers, parameterised by subclasses only through
 * getWidgetType and getWidgetClass, since every lifecycle callback is final. A custom
 * "action_time_tick" broadcast re-runs onUpdate for every instance of the subclass's provider, and
 * onEnabled may start the shared WidgetTicker. onUpdate first decides, from remote-config flags
 * and timestamps kept in prefs, whether to launch a background weather refresh for location 0. It
 * then queues a WidgetUpdateWorker, which receives the widget ids and type, on a unique work
 * chain.
 */
package com.zalrotra.senseflipclockweather.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.zalrotra.AppConfig
import com.zalrotra.analytics.GaHelper
import com.zalrotra.common.location.Locations
import com.zalrotra.common.weather.UpdateWeatherDataUseCase
import com.zalrotra.common.weather.UpdateWeatherDataUseCaseParams
import com.zalrotra.config.RcHelper
import com.zalrotra.domain.base.Result
import com.zalrotra.logger.LogHelper
import com.zalrotra.utilities.Prefs
import com.zalrotra.weather.WeatherExceptions
import com.zalrotra.widget.DelayedWidgetWorker
import dagger.hilt.android.AndroidEntryPoint
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

@AndroidEntryPoint(AppWidgetProvider::class)
open class WidgetBase : Hilt_WidgetBase() {

    /**
     * Hilt injects these when onReceive runs, so they are ready in the callbacks that
     * AppWidgetProvider dispatches from super.onReceive.
     */
    @Inject lateinit var gaHelper: GaHelper
    @Inject lateinit var prefs: Prefs
    @Inject lateinit var rcHelper: RcHelper
    @Inject lateinit var appConfig: AppConfig
    @Inject lateinit var updateWeatherDataUseCase: UpdateWeatherDataUseCase

    /**
     * Runs the weather requests launched from onUpdate off the main thread; because it uses a
     * plain Job, an uncaught failure in one launch cancels the whole scope.
     */
    val coroutineScope = CoroutineScope(Dispatchers.Default + Job())

    /**
     * Unique chain name shared by all widget types, so update workers from different subclasses
     * queue behind one another.
     */
    val workName = "com.zalrotra.senseflipclockweather.widget_updates_work"

    final override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        Timber.d("[wdg] Widget.onAppWidgetOptionsChanged")
    }

    /**
     * One analytics event is sent per call, however many ids are removed; tracking errors are
     * swallowed so deletion isn't disturbed.
     */
    final override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        try {
            gaHelper.trackEvent("remove_widget", "item_id", "widget_${getWidgetType()}")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    final override fun onDisabled(context: Context) {
        super.onDisabled(context)
    }

    final override fun onEnabled(context: Context) {
        super.onEnabled(context)

        // The lock makes checking and setting isRunning one step, so two enables can't post the
        // ticker runnable twice; the WeakReference keeps the ticker from holding the context
        // alive.
        synchronized(WidgetTicker.lock) {
            if (WidgetTicker.isThirdPartyLauncher(context)) {
                WidgetTicker.widgetRef = WeakReference(context)
                if (!WidgetTicker.isRunning) {
                    WidgetTicker.isRunning = true
                    WidgetTicker.mainHandler.post(WidgetTicker.tickerRunnable)
                }
            }
        }

        try {
            gaHelper.trackEvent("add_widget", "item_id", "widget_${getWidgetType()}")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    final override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)

        if (intent.action != null) {
            if (intent.action == "action_time_tick") {
                // refresh the widgets
                val appWidgetManager = AppWidgetManager.getInstance(context)
                // The base getWidgetClass returns null, so a subclass that receives this action
                // must override it or the !! throws.
                val theWidget = ComponentName(context, getWidgetClass()!!)
                val widgetIds = appWidgetManager.getAppWidgetIds(theWidget)
                onUpdate(context, appWidgetManager, widgetIds)
            }
        }
    }

    final override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)

        // start the delayed widget updating worker
        val enqueueOneTimeRequest = OneTimeWorkRequest.Builder(DelayedWidgetWorker::class.java)
            .setInitialDelay(3650, TimeUnit.DAYS)
            .setConstraints(Constraints.Builder().setRequiresCharging(true).build())
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork(
            "appWidgetWorkerKeepEnabled", ExistingWorkPolicy.KEEP, enqueueOneTimeRequest
        )

        // get current location
        val l = Locations.getInstance(context)
        // Index 0 is the location used for the widget's weather, the same index passed to the
        // refresh request below.
        val currentLocation = l.get(0)
        val remoteConfig = rcHelper.remoteConfigStorage


        // check if weather update is needed
        try {
            // Each return@weatherCheck ends only the weather check, and the catch below absorbs
            // its errors (e.g. a non-numeric refreshPeriod), so the widget update is still queued.
            run weatherCheck@{
                if (!remoteConfig.getBoolean("update_weather_from_widget")) {
                    return@weatherCheck
                }

                // With no weather data, lastUpdate counts as 0, so the age becomes huge and the
                // refresh condition below is met.
                val millisSinceLastUpdate =
                    Calendar.getInstance().timeInMillis - (currentLocation.weatherData?.lastUpdate?.timeInMillis
                        ?: 0)
                val minutesSinceLastUpdate = millisSinceLastUpdate / 60000

                // A missing timestamp defaults to 0, so the 5-minute request throttle never blocks
                // the first request.
                val lastRequestMillis = prefs.getLong(0, "wu_weather_request_millis")
                val requestMillisDiff = Calendar.getInstance().timeInMillis - lastRequestMillis
                val requestDifferenceInMinutes = requestMillisDiff / 60000

                val refreshPeriodInMinutes =
                    prefs.getString("refreshPeriod", "120").toInt()
                val millisNow = Calendar.getInstance().timeInMillis
                // The default of 70 minutes ago lets the first hourly report go through (70 > 60),
                // while the daily check below still blocks.
                val lastErrorMillis = prefs.getLong(
                    (millisNow - 1000 * 60 * 70).toLong(),
                    "wu_error_report_millis"
                )
                // A period of 0 means the widget never requests weather; it only reports this, at
                // most once per 24 hours.
                if (refreshPeriodInMinutes == 0) {
                    if (millisNow - lastErrorMillis > 1000 * 60 * 60 * 24) {
                        prefs.putLong(millisNow, "wu_error_report_millis")

                        if (remoteConfig.getBoolean("report_update_errors_from_widget")) {
                            // send a non-fatal error report
                            Timber.d("[wdg] [chku] sending log")
                            LogHelper.withMessage("refresh period set to 0")
                                .log(WeatherExceptions.WeatherUpdateRequiredException("${minutesSinceLastUpdate}"))
                        }
                    }

                    return@weatherCheck
                }

                // Grace period added to the refresh period: with period 120 and the default 15, a
                // refresh starts once data is more than 135 minutes old, or at once when there is
                // none.
                val delay = remoteConfig.getLong("widget_weather_update_extra_minutes") ?: 15L
                if (minutesSinceLastUpdate > refreshPeriodInMinutes + (delay)
                    || currentLocation.weatherData == null
                ) {
                    val reason = when {
                        currentLocation.weatherData == null -> {
                            "data is null"
                        }
                        else -> {
                            "minutes since last = $minutesSinceLastUpdate"
                        }
                    }
                    Timber.d("[wdg] [chku] weather update needed: $reason")

                    // wait at least 5 minutes before sending another request
                    if (requestDifferenceInMinutes < 5) {
                        Timber.d("[wdg] [chku] not calling, mins since last update = $requestDifferenceInMinutes")
                    } else {
                        // Reports are limited to one per hour through the same timestamp used by
                        // the daily limit above.
                        if (millisNow - lastErrorMillis > 1000 * 60 * 60) {
                            prefs.putLong(millisNow, "wu_error_report_millis")

                            if (remoteConfig.getBoolean("report_update_errors_from_widget")) {
                                // send a non-fatal error report
                                Timber.d("[wdg] [chku] sending log")
                                LogHelper.withMessage(reason)
                                    .log(WeatherExceptions.WeatherUpdateRequiredException("${minutesSinceLastUpdate}"))

                            }

                        }
                        // The request time is stored before the launch, so onUpdate calls arriving
                        // while the request runs hit the 5-minute throttle.
                        prefs.putLong(Calendar.getInstance().timeInMillis, "wu_weather_request_millis")

                        // Runs asynchronously; onUpdate doesn't wait, and the widgets are redrawn
                        // with the old data.
                        coroutineScope.launch {
                            Timber.d("[wdg] [chku] requesting data")
                            requestWeatherUpdate()
                        }

                        // skip the widget update until weather data is available
                        if (currentLocation.weatherData == null) {
                            // Leaves onUpdate entirely, so no update worker is queued when there
                            // is no data yet; stale but present data still goes on to the widget
                            // update.
                            return
                        }
                    }
                } else {
                    // Reached only when the data exists and is within the refresh window, so
                    // lastUpdate can be read directly.
                    val currentDateTime = SimpleDateFormat(
                        "dd/MM/yy HH:mm",
                        Locale.US
                    ).format(
                        currentLocation.weatherData.lastUpdate.timeInMillis
                    )
                    Timber.d(
                        "[wdg] [chku] last weather update = " +
                                "$currentDateTime, $minutesSinceLastUpdate minutes ago"
                    )
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }


        // An empty id array queues no update worker.
        if (appWidgetIds.isNotEmpty()) {
            // create the widget update work request
            val updateWorkData = Data.Builder()
                .putIntArray("widgetIds", appWidgetIds)
                .putInt("widgetType", getWidgetType())
                .build()

            val updateWorker = OneTimeWorkRequestBuilder<WidgetUpdateWorker>()
                .setInputData(updateWorkData)
                .addTag("com.zalrotra.senseflipclockweather.UPDATE_WIDGET_WORKER${getWidgetType()}")
                .build()
            Timber.d(
                "[Twdg] Enqueuing widget update worker with ID: ${updateWorker.id}, Widget IDs: ${
                    appWidgetIds.joinToString(
                        ", "
                    )
                }"
            )
            // APPEND_OR_REPLACE runs update workers one after another on one chain, starting a new
            // chain if the previous one failed or was cancelled.
            WorkManager.getInstance(context).beginUniqueWork(
                workName,
                ExistingWorkPolicy.APPEND_OR_REPLACE,
                updateWorker
            ).enqueue()
        }
    }

    /**
     * Only success is logged; other results are not acted on here.
     */
    private suspend fun requestWeatherUpdate() {
        val result = updateWeatherDataUseCase(
            UpdateWeatherDataUseCaseParams(0, false)
        )

        if (result is Result.Success) {
            Timber.d("[wdg] ---> updated weather successfully")
        }
    }

    /**
     * Base values: type 0 and no class; subclasses override both.
     */
    open fun getWidgetType(): Int {
        return 0
    }

    open fun getWidgetClass(): Class<*>? {
        return null
    }

}
