/*
 * Checks the manage-locations list and the add-location screen against two copies of the
 * locations: the Locations instance in memory and the copy MyManualLocationsXml saves and loads.
 * setUp puts Oslo and Bergen in memory and saves them, so each test starts from the same two
 * places. list opens the screen and returns its RecyclerView after the main looper has run. Saves
 * finish in the background, so the tests wait on loadLocations before comparing the stored order
 * or count.
 */
package com.zalrotra.weatherinterface.managelocations

import android.content.Context
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.zalrotra.WeatherFixtures
import com.zalrotra.common.location.Locations
import com.zalrotra.common.location.MyManualLocationsXml
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.utilities.Prefs
import com.zalrotra.weatherinterface.AddLocationActivity
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import standin.WeatherStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ManageLocationsTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val xml = MyManualLocationsXml(context)

    @Before
    fun setUp() {
        val locations = Locations.getInstance(context)
        locations.myManualLocations.apply {
            clear()
            add(WeatherFixtures.location("Oslo", 59.91, 10.75))
            add(WeatherFixtures.location("Bergen", 60.39, 5.32))
        }
        // Saved too, so the screen and later loads start from the same two places as memory.
        xml.saveLocations(locations, false)
    }

    private fun list(): RecyclerView {
        val activity = Robolectric.buildActivity(ManageLocationsActivity::class.java).setup().visible().get()
        // Idling lets the adapter bind its rows before names reads them.
        shadowOf(Looper.getMainLooper()).idle()
        return activity.findViewById(R.id.recycler_view)
    }

    /**
     * Reads only the attached rows, in their on-screen order.
     */
    private fun names(list: RecyclerView) = (0 until list.childCount).map {
        list.getChildAt(it).findViewById<TextView>(R.id.txtLocation).text.toString()
    }

    @Test
    fun theListShowsTheSavedLocationsAndMovingOneSavesTheNewOrder() {
        val list = list()
        assertEquals(listOf("Oslo", "Bergen"), names(list))
        // the banner slot asked the ad layer for a banner; the stand-in's empty answer leaves it empty
        assertEquals(0, list.rootView.findViewById<android.view.ViewGroup>(R.id.banner_ad_container).childCount)

        // The holder is kept so the test can keep using the same row after it has moved.
        val dragged = list.findViewHolderForAdapterPosition(0)!!
        (list.adapter as LocationsRecyclerListAdapter).onItemMove(0, 1)
        // the dragged row goes on with the drag at its new place
        assertEquals(1, dragged.absoluteAdapterPosition)
        // The new order reaches storage in the background; the wait lasts until Bergen is first
        // there.
        WeatherFixtures.idleUntil { xml.loadLocations(false)[0].locationName == "Bergen" }
        assertEquals(listOf("Bergen", "Oslo"), xml.loadLocations(false).myManualLocations.map { it.locationName })

        // the moved row's delete button removes its own place
        dragged.itemView.findViewById<android.view.View>(R.id.btnDeleteLocation).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Only Bergen is left: the button deleted Oslo, the place that row now holds, not the
        // place at its old position 0.
        assertEquals(listOf("Bergen"), Locations.getInstance(context).myManualLocations.map { it.locationName })
    }

    @Test
    fun deletingOneRemovesItWithItsWeather() {
        val list = list()
        // Row 1 is Bergen's.
        list.getChildAt(1).findViewById<android.view.View>(R.id.btnDeleteLocation).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val locations = Locations.getInstance(context)
        assertEquals(1, locations.count())
        assertEquals("Oslo", locations[0].locationName)
        // The adapter drops the row along with the location.
        assertEquals(1, list.adapter!!.itemCount)
        WeatherFixtures.idleUntil { xml.loadLocations(false).count() == 1 }
        assertEquals(listOf("Oslo"), xml.loadLocations(false).myManualLocations.map { it.locationName })
        // A fresh layout rebinds the remaining row so that its delete button reflects that it is
        // now the last place.
        list.layout(0, 0, list.width, list.height)
        // The last location can't be deleted: its row has no delete button.
        assertEquals(android.view.View.GONE, list.getChildAt(0).findViewById<android.view.View>(R.id.btnDeleteLocation).visibility)
    }

    @Test
    fun addingAPlaceFoundOnTheAddScreenAppendsIt() {
        // Only this test needs the WeatherStandIn, so it starts it here; finally stops it even
        // when an assertion fails.
        val standIn = WeatherStandIn().start()
        try {
            Prefs(context).putString("server_base_url", standIn.baseUrl)
            val controller = Robolectric.buildActivity(AddLocationActivity::class.java).setup().visible()
            val activity = controller.get()
            activity.findViewById<EditText>(R.id.location_input).setText("Paris")
            activity.findViewById<Button>(R.id.btn_search).performClick()
            val results = activity.findViewById<ListView>(R.id.results)
            // The adapter may still be null before the first answer, and is then counted as zero.
            WeatherFixtures.idleUntil { (results.adapter?.count ?: 0) != 0 }
            val picked = results.adapter.getItem(0).toString()
            shadowOf(results).performItemClick(0)
            shadowOf(Looper.getMainLooper()).idle()

            assertTrue(activity.isFinishing)
            // The screen is destroyed before the saved copy is checked, so the check cannot pass
            // only because the screen stayed open.
            controller.pause().stop().destroy()
            // the new place's weather is downloaded and stored after the screen has closed
            WeatherFixtures.idleUntil { xml.loadLocations(false).myManualLocations.getOrNull(2)?.weatherData != null }
            val saved = xml.loadLocations(false).myManualLocations
            assertEquals(3, saved.size)
            // The new place is appended at index 2, after Oslo and Bergen, under the name shown in
            // the results.
            assertEquals(picked, saved[2].fullLocationName)
            assertTrue(saved[2].weatherData != null)
        } finally {
            standIn.stop()
        }
    }
}
