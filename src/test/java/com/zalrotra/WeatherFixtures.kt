package com.zalrotra

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.work.WorkManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import com.zalrotra.weatherinterface.WeatherForecastActivity
import org.robolectric.shadows.ShadowNetworkCapabilities
import com.zalrotra.common.location.MyManualLocation
import com.zalrotra.common.weather.BaseWeatherUtilities
import com.zalrotra.weather.data.WeatherDataV2
import com.zalrotra.weather.data.WeatherDetailedConditionV2
import com.zalrotra.weather.data.WeatherForecastConditionV2
import com.zalrotra.weather.data.WeatherHourlyCondition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** Saved locations with weather data in UTC: [days] days from today (three unless asked), 48 hours from midnight. */
object WeatherFixtures {
    private val utc = TimeZone.getTimeZone("UTC")

    fun day(offset: Int): String = SimpleDateFormat("yyMMdd", Locale.US).apply { timeZone = utc }
        .format(Calendar.getInstance(utc).apply { add(Calendar.DAY_OF_YEAR, offset) }.time)

    fun nowHour(): Int = Calendar.getInstance(utc)[Calendar.HOUR_OF_DAY]

    private fun at(hour: Int) = Calendar.getInstance(utc).apply { set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0) }

    fun location(name: String, latitude: Double, longitude: Double, days: Int = 3) = MyManualLocation().apply {
        locationName = name
        fullLocationName = "$name, Somewhere"
        this.latitude = latitude
        this.longitude = longitude
        timezone = "UTC"
        weatherData = weatherData(days)
    }

    fun weatherData(days: Int = 3) = WeatherDataV2().apply {
        currentCondition.apply {
            tempCelsius = 15f
            description = "Cloudy"
            conditionId = 7
            humidity = "60"
            pressureMb = "1013"
            windSpeedKmph = "10"
            windDir = "180"
            windShort = "S"
            feelsLikeCelsius = "14"
            dewPointCelsius = "7"
            uvIndex = "3"
            localDate = day(0)
            sunrise = at(6)
            sunset = at(20)
        }
        for (d in 0 until days) forecastConditions.add(WeatherForecastConditionV2().apply {
            localDate = day(d)
            dayofWeekInt = Calendar.getInstance(utc).apply { add(Calendar.DAY_OF_YEAR, d) }[Calendar.DAY_OF_WEEK]
            dayofWeek = BaseWeatherUtilities.getWeekdayName(dayofWeekInt)
            conditionId = 11
            tempMaxCelsius = 20f
            tempMinCelsius = 10f
            windSpeedKmph = "36"
            windGust = "50"
            windDir = "270"
            windShort = "W"
            precipitationMm = "2.54"
            precipitationProb = "40"
            pressureMb = "1000"
            humidity = "70"
            sunrise = at(6)
            sunset = at(20)
        })
        detailedConditions.add(WeatherDetailedConditionV2().apply {
            for (h in 0 until 48) hourlyConditions.add(WeatherHourlyCondition().apply {
                localDate = day(h / 24)
                localTime = h % 24
                tempCelsius = (h % 24).toString()
                feelsLikeCelsius = tempCelsius
                humidity = "50"
                windSpeedKmph = "36"
                windGustKmph = "50"
                windDir = "270"
                windShort = "W"
                precipitationMM = "1"
                precipitationProb = "20"
                pressureMb = "1010"
                uvIndex = "2"
                cloudCover = "75"
            })
        })
    }

    /** The texts of every text view under [view], in layout order. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The contrast of [text] on the solid shape that [under] draws, laid over a white home screen where it is translucent. */
    fun contrast(text: Int, under: ImageView): Double =
        ColorUtils.calculateContrast(text, ColorUtils.compositeColors((under.drawable as GradientDrawable).color!!.defaultColor, Color.WHITE))

    /** Puts the device online: its active network reaches the internet. */
    fun goOnline(context: Context) {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    /** Places widget [id] of [provider] as the system does: binds the id and hands the provider its update. */
    fun placeWidget(context: Context, provider: Class<out AppWidgetProvider>, id: Int): View {
        shadowOf(AppWidgetManager.getInstance(context)).bindAppWidgetId(id, ComponentName(context, provider))
        provider.getDeclaredConstructor().newInstance().onReceive(context, Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        return awaitWidget(context, id)
    }

    /** Thrown instead of ending the process while the forecast screen's integrity check runs in a test. */
    class ExitStopped : SecurityException()

    /** The forecast screen as far as it gets: its integrity check ends the start (here an exit throws), then it is shown. */
    fun openForecastScreen(intent: Intent): ActivityController<WeatherForecastActivity> {
        val previous = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkExit(status: Int) = throw ExitStopped()
            override fun checkPermission(perm: java.security.Permission?) {}
        })
        val controller = Robolectric.buildActivity(WeatherForecastActivity::class.java, intent)
        try {
            controller.setup()
        } catch (stopped: ExitStopped) {
            controller.start().postCreate(null).resume().visible()
        } finally {
            System.setSecurityManager(previous)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    /** Runs the main looper until [done] holds, for at most 10 s, while the app's background work goes on. */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * The view of widget [id] once it is drawn, every widget update queued so far has ended (so no
     * update is half applied) and, if asked, it shows what [ready] wants.
     */
    fun awaitWidget(context: Context, id: Int, ready: (View) -> Boolean = { true }): View {
        val updates = WorkManager.getInstance(context)
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val drawing = updates.getWorkInfosForUniqueWork("com.zalrotra.senseflipclockweather.widget_updates_work").get().any { !it.state.isFinished }
            if (!drawing) shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id)?.takeIf(ready)?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("widget $id not drawn")
    }
}
