/*
 * Handles taps and actions sent from the home-screen clock widget, turning each intent action into
 * a screen, an app launch, a widget redraw or a weather refresh. onReceive reads the action and
 * dispatches it through one when block, where the first matching branch wins and unknown actions
 * do nothing. The companion helpers start activities from a non-activity context, so each of their
 * intents carries FLAG_ACTIVITY_NEW_TASK. Hilt supplies the preferences, analytics, config and
 * weather use case. vibrateAndRefresh hands the network update to a coroutine scope owned by the
 * receiver instance.
 */
package com.zalrotra.senseflipclockweather.receivers

import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Vibrator
import android.provider.Settings
import com.zalrotra.AppConfig
import com.zalrotra.analytics.GaHelper
import com.zalrotra.common.Utilities
import com.zalrotra.common.location.Locations
import com.zalrotra.common.weather.UpdateWeatherDataUseCase
import com.zalrotra.common.weather.UpdateWeatherDataUseCaseParams
import com.zalrotra.domain.base.launchSuspend
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.senseflipclockweather.preferences.PreferencesActivity
import com.zalrotra.senseflipclockweather.widget.WidgetHelper
import com.zalrotra.senseflipclockweather.widget.WidgetUtils
import com.zalrotra.utilities.DeviceAppUtilities
import com.zalrotra.utilities.NetworkUtilities
import com.zalrotra.utilities.Prefs
import com.zalrotra.weatherinterface.launcher.LauncherActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import sg.bigo.ads.common.j.me.ZARR

@AndroidEntryPoint(BroadcastReceiver::class)
class WidgetBroadcastReceiver : Hilt_WidgetBroadcastReceiver() {

    @Inject
    lateinit var gaHelper: GaHelper

    @Inject
    lateinit var appConfig: AppConfig

    @Inject
    lateinit var prefs: Prefs

    @Inject
    lateinit var updateWeatherDataUseCase: UpdateWeatherDataUseCase

    /**
     * SupervisorJob keeps one failed update from cancelling the scope, so later launches from the
     * same instance can still run. Dispatchers.Default keeps the work off the main thread that
     * onReceive runs on.
     */
    val coroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    companion object {
        // Opens the preferences screen for the widget whose id the incoming intent carries.
        fun openPreferences(context: Context, intent: Intent) {
            try {
                // A missing EXTRA_APPWIDGET_ID yields -1, which is forwarded unchanged as
                // "widget_id".
                val widgetId = intent.getIntExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    -1
                )

                val prefsIntent = Intent(context, PreferencesActivity::class.java).apply {
                    // NEW_TASK is required because the context is not an activity. CLEAR_TASK and
                    // CLEAR_TOP make the screen start fresh rather than landing on top of an older
                    // stack.
                    flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            or Intent.FLAG_ACTIVITY_SINGLE_TOP
                            or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    putExtra("widget_id", widgetId)
                }

                // Any exception, such as no matching activity, is caught below and only printed,
                // so the tap does nothing visible.
                context.startActivity(prefsIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Opens the forecast launcher at the location the widget currently shows. forecastType is
        // passed through exactly as given.
        fun launchForecast(forecastType: Int, context: Context) {
            try {
                val intent = Intent(context, LauncherActivity::class.java).apply {
                    flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TOP
                            or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    // The index comes from the shared WidgetHelper singleton, the same value the
                    // LOCATION_CHANGE_HOTSPOT_CLICKED branch cycles.
                    putExtra("location_index", WidgetHelper.instance().locationIndex)
                    putExtra("forecast_type", forecastType)
                }
                // Only Resources.NotFoundException is caught here, so any other failure from
                // startActivity propagates to the caller.
                context.startActivity(intent)
            } catch (e: Resources.NotFoundException) {
                e.printStackTrace()
            }
        }

        @SuppressLint("StringFormatInvalid")
        fun launchApplication(context: Context, packageName: String, className: String) {
            val i = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            val cn = ComponentName(packageName, className)
            try {
                i.component = cn
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(i)
            } catch (e: Exception) {
                // An empty className is what the preference defaults give when no app was chosen,
                // and it makes the failure silent, with no toast and no log. Otherwise the class
                // name is formatted into the error string, shown as a toast and logged.
                if (className != "") {
                    val s = String.format(
                        context.resources.getString(R.string.msg_error_launching_application), className
                    )
                    Utilities.showToast(context, s)
                    Utilities.logException(e, context)
                }
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The Hilt base class injects the @Inject fields inside onReceive, so this call must come
        // before prefs, gaHelper or the use case are touched.
        super.onReceive(context, intent)
        Utilities.writeLogAsync(context, "[wbr] WidgetBroadcastReceiver.onReceive, ${intent.action}")

        // A null action would match no branch anyway, and the log line above has already recorded
        // it.
        if (intent.action == null) return

        // The application context is used where available, so the activities and toasts started
        // below are not tied to the receiver's own context.
        val ctx = context.applicationContext ?: context

        when {
            // open the settings
            intent.action == "CONFIGURE" -> openPreferences(ctx, intent)

            intent.action == "HOURS_CLICKED" -> {
                // The flag defaults to true, so until the user changes it a tap on the hours opens
                // the device's default alarm app.
                val defaultAlarmApp = prefs.getBoolean("useDefaultAlarmApplication", true)

                if (defaultAlarmApp) {
                    DeviceAppUtilities.launchDefaultAlarmApp(ctx)
                } else {
                    // launch user defined application to launch.
                    val p = prefs.getString("hourClickPackageName", "")
                    val a = prefs.getString("hourClickClassName", "")

                    launchApplication(ctx, p, a)
                }
            }

            // this action launches the application the user chose for the
            // day of week.
            intent.action == "WEEKDAY_CLICKED" -> {
                val p = prefs.getString("weekdayClickPackageName", "")
                val a = prefs.getString("weekdayClickClassName", "")
                launchApplication(ctx, p, a)
            }
            intent.action == "MONTH_CLICKED" -> {
                // launch user defined application to launch.
                val p = prefs.getString("monthClickPackageName", "")
                val a = prefs.getString("monthClickClassName", "")
                launchApplication(ctx, p, a)
            }

            // this action opens the settings or a user defined application.
            intent.action == "MINUTES_CLICKED" -> {
                // With the default true value, a tap on the minutes behaves like the settings
                // hotspot.
                val defaultMinApp = prefs.getBoolean("useDefaultMinutesAction", true)
                if (defaultMinApp) {
                    openPreferences(ctx, intent)
                } else {
                    val p = prefs.getString("minutesClickPackageName", "")
                    val a = prefs.getString("minutesClickClassName", "")
                    launchApplication(ctx, p, a)
                }
            }

            // on an expired widget, display the premium page.
            intent.action == "expired_widget_click" -> {
                val intent2 = Intent(ctx, LauncherActivity::class.java)
                intent2.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                        or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent2.putExtra("show_premium_page", "premium_widget_skin")
                ctx.startActivity(intent2)
            }

            // A tap on the widget background, matched against an action constant defined outside
            // this receiver.
            intent.action == ZARR.WiEEkKknDGWVmeW -> {
                // A stored forecast type of 0, which is also the default, is mapped to 1. For
                // example, stored 0 launches type 1 and stored 3 launches type 3. The arguments
                // are passed default first, key second.
                val forecastType = prefs.getInt(0, "forecast_type").let {
                    if (it == 0) 1 else it
                }
                gaHelper.sendEvent(
                    "widget_interaction",
                    "action",
                    "launch_from_widget_background"
                )
                launchForecast(forecastType, ctx)
            }

            intent.action == "LOCATION_CLICKED" -> {
                gaHelper.sendEvent("widget_interaction", "action", "change_location")
                // With the default flag true, this branch only records the analytics event. An app
                // is launched only when the user turned the default action off.
                val defaultAction = prefs.getBoolean("useDefaultLocationAction", true)
                if (!defaultAction) {
                    val p = prefs.getString("locationClickPackageName", "")
                    val a = prefs.getString("locationClickClassName", "")
                    launchApplication(ctx, p, a)
                }
            }

            // open the settings
            intent.action == "SETTINGS_HOTSPOT_CLICKED" -> {
                openPreferences(ctx, intent)
            }

            // flip the widget
            intent.action == "FLIP_HOTSPOT_CLICKED" -> {
                // Missing extras fall back to id 0 and size 0, which are passed straight to
                // WidgetUtils.updateWidget.
                val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
                val widgetSize = intent.getIntExtra("widget_size", 0)
                WidgetUtils.updateWidget(ctx, appWidgetId, widgetSize)
            }

            // change location
            intent.action == "LOCATION_CHANGE_HOTSPOT_CLICKED" -> {
                gaHelper.sendEvent("widget_interaction", "action", "change_location")
                // Advances the shared location index and wraps to 0 after the last location. With
                // 3 locations, index 1 becomes 2 and index 2 becomes 0. With no locations the
                // limit is -1, so the index is reset to 0.
                WidgetHelper.instance().locationIndex = if (
                    (WidgetHelper.instance().locationIndex < (Locations.getInstance(ctx).count() - 1))
                )
                    (WidgetHelper.instance().locationIndex + 1)
                else
                    0
                val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)

                val widgetSize = intent.getIntExtra("widget_size", 0)
                // Redraws the widget so the newly selected location is shown.
                WidgetUtils.updateWidget(ctx, appWidgetId, widgetSize)
            }

            // update weather
            intent.action == "TEMPERATURE_CLICKED" -> {
                // This vibration follows the app's own vibrateOnTouch flag, while
                // vibrateAndRefresh separately checks the system haptic setting.
                if (prefs.getBoolean("vibrateOnTouch", true)) {
                    Utilities.vibrate(ctx)
                }
                gaHelper.sendEvent("widget_interaction", "action", "refresh_weather")
                vibrateAndRefresh(ctx)
            }

            // launch forecast
            intent.action == "WEATHER_FORECAST" -> {
                gaHelper.sendEvent("widget_interaction", "action", "launch_forecast")
                launchForecast(1, ctx)
            }

            // The action is matched but does nothing.
            intent.action == "TEST" -> {
            }
        }
    }

    /**
     * Gives haptic feedback, then asks for a manual weather update if the device is online. The
     * vibration sits in its own try, so a failing vibrator does not stop the refresh.
     */
    fun vibrateAndRefresh(context: Context) {
        try {
            // The system haptic setting defaults to 0, which counts as off. Vibration therefore
            // happens only when the setting exists and is non-zero, and it lasts 150 ms.
            if (Settings.System.getInt(context.contentResolver,
                    Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0
            ) {
                val v = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                v.vibrate(150)
            }
        } catch (e: Exception) {
            try {
                e.printStackTrace()
            } catch (e1: Resources.NotFoundException) {
                e1.printStackTrace()
                return
            }
        }
        try {
            // When offline, the method logs, shows a toast and returns before the manual flag is
            // set, so no update is marked as manual.
            if (!NetworkUtilities.isNetworkAvailable(context)) {
                Utilities.writeLogAsync(context, "[wpd] Unable to update the weather. No internet connection detected.")
                // A missing string resource here throws Resources.NotFoundException, which the
                // outer catch prints.
                Utilities.showToast(context, context.resources.getString(R.string.nointernetconnectivity))
                return
            }
            Utilities.writeLogAsync(context, "[wpd] requesting weather update..., setting manualRequest to true")
            // The flag is set before the launch below, so the update started next is seen as
            // user-requested.
            WidgetHelper.instance().setManualUpdate(true)
            // The method returns before the update finishes. applyLocale runs only after execute
            // returns, inside the same coroutine.
            coroutineScope.launchSuspend {
                updateWeatherDataUseCase.execute(
                    UpdateWeatherDataUseCaseParams(-1, true)
                )
                appConfig.applyLocale(context)
            }
        } catch (e1: Resources.NotFoundException) {
            e1.printStackTrace()
        }
    }
}
