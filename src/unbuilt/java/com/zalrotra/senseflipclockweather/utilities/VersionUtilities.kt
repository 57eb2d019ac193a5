/*
 * Sets the alert preference for every weather condition to a boolean chosen from the condition's
 * numeric id.
 */
package com.zalrotra.senseflipclockweather.utilities

import android.content.Context
import com.zalrotra.alerts.WeatherAlertUtilities
import com.zalrotra.utilities.Prefs

object VersionUtilities {

    fun updateAlertPreferences(context: Context, prefs: Prefs) {
        val conditions = WeatherAlertUtilities.getConditionsList(context)
        for (i in 0 until conditions.count()) {
            // An id that isn't a number falls back to 0.
            val conditionId = try {
                conditions.getItem(i)!!.toInt()
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                0
            }

            // False for ids 41, 42, 0–9 and 48–55; true for every other id, e.g. 30.
            val isDaytime = conditionId != 41
                    && conditionId != 42
                    && conditionId !in 0..9
                    && conditionId !in 48..55

            prefs.putBoolean(WeatherAlertUtilities.getAlertPrefKey(conditionId), isDaytime)
        }
    }
}
