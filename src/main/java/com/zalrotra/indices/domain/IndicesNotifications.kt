package com.zalrotra.indices.domain

import android.content.Context
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.app.NotificationCompat
import com.zalrotra.alerts.WeatherAlertUtilities
import com.zalrotra.common.location.Locations
import com.zalrotra.domain.base.UseCase
import com.zalrotra.indices.model.ActivityType
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.utilities.Prefs
import com.zalrotra.weather.data.WeatherHourlyCondition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers

/** Whether an hour suits the outdoor activities: dry (no precipitation expected), with wind under 20 km/h. */
fun WeatherHourlyCondition.suitsActivities(): Boolean =
    (precipitationMM?.toFloatOrNull() ?: 0f) <= 0f && (windSpeedKmph?.toFloatOrNull() ?: 99f) < 20f

/** The first hour of [date] (yyMMdd) after [afterHour] that suits the activities, if any. */
fun firstGoodHour(hours: List<WeatherHourlyCondition>, date: String, afterHour: Int): WeatherHourlyCondition? =
    hours.firstOrNull { it.localDate == date && it.localTime > afterHour && it.suitsActivities() }

/** A line per activity: its name and the first hour of [date] after [afterHour] that suits it, or that none does. */
fun activityRows(context: Context, activities: List<ActivityType>, hours: List<WeatherHourlyCondition>, date: String, afterHour: Int): List<String> {
    val good = firstGoodHour(hours, date, afterHour)
    val verdict = if (good == null) context.getString(R.string.indices_no_good_hour)
        else context.getString(R.string.indices_good_from, String.format(Locale.US, "%02d:00", good.localTime))
    val names = context.resources.getStringArray(R.array.activity_names)
    return activities.map { names[it.ordinal] + ": " + verdict }
}

/** Whether the user asked to hear when the weather suits [activityType]. */
class IndicesNotificationData(val activityType: ActivityType, val isEnabled: Boolean)

/** The activities and whether each one's notification is on (setting `indices_notification_<activity>`, off by default). */
class LoadIndicesNotificationDataUseCase(private val prefs: Prefs) :
    UseCase<Unit, List<IndicesNotificationData>>(Dispatchers.IO) {
    override suspend fun execute(parameters: Unit): List<IndicesNotificationData> =
        ActivityType.values().map {
            IndicesNotificationData(it, prefs.getBoolean("indices_notification_" + it.name.lowercase(Locale.ROOT), false))
        }
}

class CheckForIndicesNotificationUseCaseParams(val data: IndicesNotificationData, val locationIndex: Int, val prefs: Prefs)

/**
 * Tells, once a day, when a coming hour of today at the location is dry (no precipitation
 * expected) with wind under 20 km/h: weather that suits the activity.
 */
class CheckForIndicesNotificationUseCase(private val context: Context) :
    UseCase<CheckForIndicesNotificationUseCaseParams, Unit>(Dispatchers.IO) {
    override suspend fun execute(parameters: CheckForIndicesNotificationUseCaseParams) {
        val activity = parameters.data.activityType
        val prefs = parameters.prefs
        val today = SimpleDateFormat("yyMMdd", Locale.US).format(Date())
        val lastKey = "indices_notification_last_" + activity.name.lowercase(Locale.ROOT)
        if (prefs.getString(lastKey, "") == today) return
        val location = Locations.getInstance(context)[parameters.locationIndex]
        val hours = location.weatherData?.getDetailedCondition(0)?.hourlyConditions ?: return
        val now = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
        val good = firstGoodHour(hours, today, now) ?: return
        prefs.putString(lastKey, today)
        val name = context.resources.getStringArray(R.array.activity_names)[activity.ordinal]
        WeatherAlertUtilities.showNotification(
            context, parameters.locationIndex, AppCompatResources.getDrawable(context, R.drawable.ic_alert),
            location.locationName, context.getString(R.string.indices_notification_text, name, String.format(Locale.US, "%02d:00", good.localTime)),
            10005 + activity.ordinal, NotificationCompat.PRIORITY_DEFAULT, null, null
        )
    }
}
