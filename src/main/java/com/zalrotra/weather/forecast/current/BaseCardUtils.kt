package com.zalrotra.weather.forecast.current

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrotra.common.weather.BaseWeatherUtilities
import com.zalrotra.config.RcHelper
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.utilities.Prefs
import com.zalrotra.weather.data.WeatherForecastConditionV2
import com.zalrotra.weather.data.WeatherHourlyCondition

/** Card headers and the column labels of the hourly and daily charts. */
object BaseCardUtils {

    /** Colours the header text (the view [headerId]) of a card. */
    @JvmStatic
    fun setCardHeader(headerId: Int, color: Int, view: View) {
        view.findViewById<TextView>(headerId)?.setTextColor(color)
    }

    /**
     * Fills a card's list (the view card_rows) with a line per row in [color]; with no rows, the
     * card's empty text (card_empty) shows [emptyText] instead.
     */
    @JvmStatic
    fun showRows(view: View, rows: List<String>?, color: Int, emptyText: Int = R.string.no_data) {
        val list = view.findViewById<LinearLayout>(R.id.card_rows) ?: return
        list.removeAllViews()
        rows.orEmpty().forEach { row -> list.addView(TextView(view.context).apply { text = row; setTextColor(color) }) }
        view.findViewById<TextView>(R.id.card_empty)?.apply {
            setText(emptyText)
            setTextColor(color)
            visibility = if (rows.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
    }

    /** The same as [getHourLabels]. */
    @JvmStatic fun getHourlyLabels(context: Context, hours: List<WeatherHourlyCondition?>, is24h: Boolean) = getHourLabels(context, hours, is24h)

    /** One label per hour ("14" or "2 PM"); midnight, where a new day starts, is highlighted. */
    @JvmStatic
    fun getHourLabels(context: Context, hours: List<WeatherHourlyCondition?>, is24h: Boolean): Pair<Array<String>, Array<Boolean>> {
        val labels = hours.map { hour ->
            val h = hour?.localTime ?: 0
            if (is24h) h.toString() else ((if (h % 12 == 0) 12 else h % 12).toString() + if (h < 12) " AM" else " PM")
        }
        val highlights = hours.map { (it?.localTime ?: -1) == 0 }
        return Pair(labels.toTypedArray(), highlights.toTypedArray())
    }

    /** One label per day (the short weekday name); today is highlighted. */
    @JvmStatic
    fun getDailyLabels(context: Context, prefs: Prefs, days: List<WeatherForecastConditionV2>): Pair<Array<String>, Array<Boolean>> {
        val labels = days.map { day ->
            BaseWeatherUtilities.getWeekdayName(BaseWeatherUtilities.getDayOfWeek(day.localDate)).take(3)
        }
        val highlights = days.indices.map { it == 0 }
        return Pair(labels.toTypedArray(), highlights.toTypedArray())
    }

    /** The text of a card's header button: the forecast for the location. */
    @JvmStatic
    fun getCardHeader(prefs: Prefs, resources: Resources, locationName: String, rcHelper: RcHelper): String =
        resources.getString(R.string.card_forecast_for, locationName)
}
