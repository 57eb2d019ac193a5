package com.zalrotra.common.location

import android.content.Context
import android.location.Location
import com.zalrotra.sunmoon.DayNight
import com.zalrotra.utilities.Prefs
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import timber.log.Timber
import javax.inject.Singleton

/** The "use my location" entry: with the setting on, saved location 0 follows the device. */
@Singleton
class MyLocation @Inject constructor(@ApplicationContext private val context: Context, private val prefs: Prefs) {

    val useMyLocation: Boolean get() = prefs.getBoolean("useMyLocation", false)

    /**
     * Stores the device position [targetCity], named by [names] (name, full name, country code,
     * country name), as location 0 when it moved more than a kilometre from it, when it has no
     * location yet, or when [force] is set; then saves the locations. [detailed] keeps the full
     * name as the shown name. Returns whether location 0 changed.
     */
    fun updateLocation(
        context: Context, names: MutableList<String>?, targetCity: Location,
        xml: MyManualLocationsXml, force: Boolean, detailed: Boolean
    ): Boolean {
        val locations = Locations.getInstance(context)
        val current = if (locations.count() > 0) locations[0] else null
        if (current != null && !force) {
            val distance = FloatArray(1)
            Location.distanceBetween(current.latitude, current.longitude, targetCity.latitude, targetCity.longitude, distance)
            if (distance[0] < 1000f) return false
        }
        val location = current ?: MyManualLocation().also { locations.myManualLocations.add(0, it) }
        location.latitude = targetCity.latitude
        location.longitude = targetCity.longitude
        location.locationName = names?.getOrNull(if (detailed) 1 else 0) ?: ""
        location.fullLocationName = names?.getOrNull(1) ?: location.locationName
        location.abbrevLocationName = ""
        location.countryCode = names?.getOrNull(2) ?: ""
        location.countryName = names?.getOrNull(3) ?: ""
        location.weatherData = null
        xml.saveLocations(locations, false)
        return true
    }

    /** Turns the device position as location 0 on or off; [source] names who asks, for the log. */
    fun setMyLocationEnabled(source: String, enabled: Boolean) {
        Timber.d("[loc] %s: my location %s", source, enabled)
        prefs.putBoolean("useMyLocation", enabled)
    }

    /**
     * Makes the picked [location] location 0 in place of the device position (the first location
     * when there is none yet). Returns whether the locations changed and are to be saved.
     */
    fun processFixedLocation(location: MyManualLocation): Boolean {
        val locations = Locations.getInstance(context)
        if (locations.count() > 0) locations.myManualLocations[0] = location else locations.add(location)
        return true
    }

    /** Whether the sun is up where location [locationIndex] is ([isDay]). */
    fun isDaytime(locationIndex: Int, context: Context): Boolean = isDay(locationIndex, context)

    /** The same as [isDaytime]. */
    fun isDaylight(locationIndex: Int, context: Context): Boolean = isDay(locationIndex, context)

    /** Whether the sun is down where location [locationIndex] is ([isNight]). */
    fun isNightTime(locationIndex: Int, context: Context): Boolean = isNight(locationIndex, context)

    /** Whether a background of location [locationIndex] is darkened: at night. */
    fun shouldApplyColorFilter(locationIndex: Int, context: Context): Boolean = isNight(locationIndex, context)

    companion object {
        /** Whether the sun is down where location [locationIndex] is, by its stored sun times. */
        @JvmStatic
        fun isNight(locationIndex: Int, context: Context): Boolean {
            val location = Locations.getInstance(context).myManualLocations.getOrNull(locationIndex) ?: return false
            val current = location.weatherData?.currentCondition ?: return false
            val now = DayNight.getLocalCalendar(location.timezone, java.util.Date())
            return DayNight.isNight(now, current.sunrise, current.sunset)
        }

        @JvmStatic
        fun isDay(locationIndex: Int, context: Context): Boolean = !isNight(locationIndex, context)
    }
}
