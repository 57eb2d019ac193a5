/*
 * Lets the user search for a place by name and add one of the matches to the saved locations. A
 * search click sends the non-blank query, with the app's language code, to the view model. Its
 * findLocationsLiveData answer fills the list and is kept in [found]. Tapping a row appends that
 * place to the shared Locations and saves them. It then starts the place's weather download and
 * closes the screen with RESULT_OK.
 */
package com.zalrotra.weatherinterface

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Toast
import androidx.activity.viewModels
import com.zalrotra.ActivityBase
import com.zalrotra.common.location.Locations
import com.zalrotra.common.location.MyManualLocationsXml
import com.zalrotra.domain.base.Result
import com.zalrotra.utilities.WeatherUtilities
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Adds a location to the saved ones: the name typed is searched (the same search as the first
 * location's screen), and the place picked is appended, saved, and its weather fetched.
 */
@AndroidEntryPoint(ActivityBase::class)
open class AddLocationActivity : Hilt_AddLocationActivity() {

    @Inject
    lateinit var manualLocationsXml: MyManualLocationsXml

    protected val viewModel: AddLocationViewModel by viewModels()
    /**
     * The last result set. List rows index into it by position, so it is replaced in the same
     * observer call that replaces the adapter.
     */
    private var found: Locations? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_location)
        setSupportActionBar(toolbar)
        setDisplayHomeAsUp(true)
        toolbar.setNavigationOnClickListener { finish() }
        setToolbarTitle(getString(R.string.add_location_title))

        val results = findViewById<ListView>(R.id.results)
        viewModel.findLocationsLiveData.observe(this) { result ->
            val locations = (result as? Result.Success)?.data
            // An error and an empty success both leave the list empty; only the toast text
            // differs.
            if (locations == null || locations.count() == 0) {
                Toast.makeText(this, if (result is Result.Error) R.string.error_searching_locations else R.string.no_locations_found, Toast.LENGTH_SHORT).show()
            }
            found = locations
            results.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
                locations?.myManualLocations.orEmpty().map { it.fullLocationName ?: it.locationName })
        }
        results.setOnItemClickListener { _, _, position, _ -> found?.let { addLocation(it, position) } }
        findViewById<Button>(R.id.btn_search).setOnClickListener { search() }
    }

    protected fun search() {
        val query = findViewById<EditText>(R.id.location_input).text.toString()
        // A blank query sends no request, so the list keeps its previous results.
        if (query.isNotBlank()) viewModel.findLocations(WeatherUtilities.getLanguageCode(prefs), query)
    }

    private fun addLocation(found: Locations, position: Int) {
        val locations = Locations.getInstance(this)
        locations.add(found[position])
        manualLocationsXml.saveLocations(locations, false)
        // The new place was appended, so its index is count - 1. The download runs in the view
        // model's own scope and goes on after finish().
        viewModel.syncWeatherData(locations.count() - 1, "add_location", true)
        setResult(RESULT_OK, intent)
        finish()
    }
}
