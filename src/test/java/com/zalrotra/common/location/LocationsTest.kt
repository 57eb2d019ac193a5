/*
 * Round-trips locations through MyManualLocationsXml. It saves two fixture locations, one without
 * weather, reads them back with another instance, and checks names, coordinates and weather
 * contents. A second test shows that an absent file and a truncated XML file both load as zero
 * locations rather than throwing.
 */
package com.zalrotra.common.location

import androidx.test.core.app.ApplicationProvider
import com.zalrotra.WeatherFixtures
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocationsTest {
    private val xml = MyManualLocationsXml(ApplicationProvider.getApplicationContext())

    @Test
    fun savedLocationsReloadWithTheirWeatherData() {
        val locations = Locations()
        locations.add(WeatherFixtures.location("Oslo", 59.91, 10.75))
        // Lima's weather is removed to check that a location without weather saves and reloads as
        // null.
        locations.add(WeatherFixtures.location("Lima", -12.05, -77.04).apply { weatherData = null })
        xml.saveLocations(locations, false)

        // A separate instance reads the saved file back.
        val loaded = MyManualLocationsXml(ApplicationProvider.getApplicationContext()).loadLocations(false)
        assertEquals(2, loaded.count())
        assertEquals("Oslo", loaded[0].locationName)
        // The abbreviated name matches locationName even though the fixture sets only
        // locationName.
        assertEquals("Oslo", loaded[0].abbrevLocationName)
        assertEquals(59.91, loaded[0].latitude, 1e-9)
        assertEquals(-77.04, loaded[1].longitude, 1e-9)
        val data = loaded[0].weatherData
        assertEquals(15f, data.currentCondition.tempCelsius)
        // Three days and 48 hours match the fixture defaults.
        assertEquals(3, data.forecastConditions.size)
        assertEquals(48, data.getDetailedCondition(0).hourlyConditions.size)
        assertNull(loaded[1].weatherData)
    }

    @Test
    fun missingOrUnreadableFileGivesNoLocations() {
        // Nothing has been saved in this test, so there is no file to read.
        assertEquals(0, xml.loadLocations(false).count())
        // Unclosed tags make the file unparsable.
        xml.getLocationsFile(false).writeText("<locations><location>")
        assertEquals(0, xml.loadLocations(false).count())
    }
}
