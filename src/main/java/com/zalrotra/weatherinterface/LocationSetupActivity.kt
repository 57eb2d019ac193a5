/*
 * Provides a screen for looking up a location by name, or closes at once with a widget result when
 * a preference says a location is already set up. After onCreate binds the views, a tap on the
 * search button trims the typed text and either shows a toast for blank input or calls
 * searchLocations. That method checks the network, shows a progress dialog, asks the view model
 * for matches and observes its LiveData, handing each error or success to LocationResultTask on
 * the UI thread. onPause dismisses dialogs and always calls finish, so any pause ends this screen.
 */
package com.zalrotra.weatherinterface

import android.app.AlertDialog
import android.app.ProgressDialog
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import callbacks.EditorActionHandler
import callbacks.FocusChangeHandler
import callbacks.LocationResultTask
import com.zalrotra.common.Utilities
import com.zalrotra.common.location.Locations
import com.zalrotra.common.location.MyLocation
import com.zalrotra.common.location.MyManualLocationsXml
import com.zalrotra.domain.base.Result
import com.zalrotra.utilities.NetworkUtilities
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.ActivityBase
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(ActivityBase::class)
class LocationSetupActivity : Hilt_LocationSetupActivity(), View.OnClickListener {

    /**
     * These fields belong to the class, not an instance, so their values stay in place after the
     * activity finishes and are seen by later instances.
     */
    companion object {
        var matchingLocations: ArrayList<*>? = null
        var isLaunchWeatherForecast = false
    }

    val viewModel: AddLocationViewModel by viewModels()

    /*
     * Called when the activity is first created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this activity as lifecycle owner, so the callback is removed when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, BackPressCallback(this))

        Utilities.writeLogAsync(this, "LocationSetupActivity.onCreate")
        // Later resource lookups and the network check use this context, which is the application
        // context whenever one is available.
        context = this
        if (applicationContext != null) {
            context = applicationContext
        }

        // check if intent has a launchWeatherForecast extra
        try {
            if ((intent != null) && (intent.getStringExtra("launch_weather_forecast") != null)) {
                // Only the exact text "1" sets the flag; "0" or "true" both clear it. Without the
                // extra the value from an earlier launch is kept.
                isLaunchWeatherForecast = intent.getStringExtra("launch_weather_forecast") == "1"
            }
        } catch (e: Exception) {
            e.printStackTrace()
            isLaunchWeatherForecast = false
        }

        Utilities.writeLogAsync(this, "isLaunchWeatherForecast = $isLaunchWeatherForecast")

        // if the location is already initialized, return
        try {
            // If reading the preference throws, the trace is printed and setup continues as if no
            // location were stored.
            if (prefs.getBoolean("locationInitialized", false)) {
                returnWidgetResult()
                // Returning here skips setContentView, so every view field below stays null for
                // this instance.
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        setContentView(R.layout.ap_location_setup)
        setSupportActionBar(toolbar)
        setToolbarTitle(getResources().getString(R.string.add_a_location))
        toolbar.setNavigationIcon(R.drawable.ic_action_back)
        setDisplayHomeAsUp(false)

        // Later code reads several of these with !!, so each id must exist in ap_location_setup.
        statusLayout = findViewById(R.id.status_layout)
        statusText = findViewById(R.id.status_text)
        contentLayout = findViewById(R.id.content_layout)
        resultsLayout = findViewById(R.id.layout_list)
        titleText = findViewById(R.id.results_title)
        locationInput = findViewById(R.id.txt_locationName)
        iconView = findViewById(R.id.imgIcon)
        subtitleText = findViewById(R.id.results_subtitle)
        actionText = findViewById(R.id.action_text)
        actionText?.setOnClickListener(this)

        statusText?.setText(getResources().getString(R.string.started_initialization))
        resultsLayout?.setVisibility(View.GONE)

        val btnSearch = findViewById<Button>(R.id.btn_search)
        btnSearch.setOnClickListener(this)

        try {
            // Failures here are swallowed, so the screen still appears even without the editor and
            // focus listeners.
            locationInput!!.setOnEditorActionListener(EditorActionHandler(this, 1))
            locationInput!!.setOnFocusChangeListener(FocusChangeHandler(this, 1))
            locationInput!!.requestFocus()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The final layout shows only the results area and its title; the status, icon, subtitle
        // and action views stay hidden.
        statusLayout!!.setVisibility(View.GONE)
        statusText!!.setVisibility(View.GONE)
        resultsLayout!!.setVisibility(View.VISIBLE)
        subtitleText!!.setVisibility(View.GONE)
        iconView!!.setVisibility(View.GONE)
        actionText!!.setVisibility(View.GONE)
        titleText!!.setVisibility(View.VISIBLE)
        titleText!!.setText(context.getResources().getString(R.string.select_a_location))
    }

    override fun onClick(v: View) {
        if (v.getId() == R.id.btn_search) {
            // trim leading and trailing whitespace from the entered text
            var hasNonSpace = false
            val s: CharSequence = locationInput!!.getText().toString()
            var startIndex = 0
            var endIndex: Int = s.length - 1
            while (startIndex <= endIndex) {
                var isSpace: Boolean = s.get(if (hasNonSpace) endIndex else startIndex) <= ' '

                if (!hasNonSpace) {
                    if (!isSpace) {
                        hasNonSpace = true
                    } else {
                        startIndex++
                    }
                } else {
                    if (!isSpace) {
                        break
                    }
                    endIndex--
                }
            }
            val locationName: String =
                s.subSequence(startIndex, endIndex + 1).toString()

            // Empty or whitespace-only input lands here and no search starts.
            if (locationName == "") {
                Utilities.showToast(
                    this,
                    context.getResources().getString(R.string.enter_location_name)
                )
                return
            } else {
                // searchLocations reads and trims the field again, so locationName here only
                // decides whether to search.
                searchLocations()
            }
        } else if (v.getId() == R.id.action_text) {
            // Switches to the status view with the location-service message and hides the results
            // list.
            statusLayout!!.setVisibility(View.VISIBLE)
            statusText!!.setVisibility(View.VISIBLE)
            statusText!!.setText(context.getResources().getString(R.string.allow_location_service))
            resultsLayout!!.setVisibility(View.GONE)
            iconView!!.setVisibility(View.VISIBLE)
            subtitleText!!.setVisibility(View.VISIBLE)
            actionText!!.setVisibility(View.GONE)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onDestroy() {
        super.onDestroy()
        setSupportActionBar(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        // Dismissing showing dialogs here keeps them from outliving the activity window, which is
        // ended by finish below.
        if (alertDialog != null && alertDialog!!.isShowing()) {
            alertDialog!!.dismiss()
            alertDialog = null
        }
        if (progressDialog != null) {
            if (progressDialog!!.isShowing()) {
                progressDialog!!.dismiss()
            }
        }
        try {
            Utilities.writeLogAsync(this, "Cancelling currentLocation...")
            if (!prefs.getBoolean("locationInitialized", false)) {
                Utilities.writeLogAsync(this, "Calling requestLocation...")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onPause()
        // Any pause, such as leaving the app or another activity covering this one, closes this
        // screen.
        finish()
    }

    fun searchLocations() {
        // Offline, only a toast appears; no dialog is shown and the view model is not asked.
        if (!NetworkUtilities.isNetworkAvailable(context)) {
            Utilities.showToast(this, getResources().getString(R.string.no_internet_error))
            return
        }
        // A new dialog replaces the field on each search; the observer dismisses whichever one the
        // field holds when a result arrives.
        progressDialog = ProgressDialog(this)
        try {
            progressDialog!!.setTitle(getResources().getString(R.string.dialog_titile_search))
            progressDialog!!.setMessage(getResources().getString(R.string.searching_msg))
            progressDialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reads the field again and trims it the same way as the empty check.
        val searchString = locationInput!!.getText().toString().trim { it <= ' ' }
        viewModel.findLocations(WeatherUtilities.getLanguageCode(prefs), searchString)
        // Clearing earlier observers first stops repeated searches from stacking handlers that
        // would each react to the same result.
        viewModel.findLocationsLiveData.removeObservers(this)
        viewModel.findLocationsLiveData.observe(this) { result ->
            try {
                if ((progressDialog != null) && progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // On error the toast is shown and LocationResultTask still runs, with a null location.
            if (result is Result.Error) {
                Toast.makeText(this, R.string.error_searching_locations, Toast.LENGTH_SHORT).show()
                runOnUiThread(LocationResultTask(2, null, this))
            }
            if (result is Result.Success) {
                Utilities.writeLogAsync(this@LocationSetupActivity, "[loc] select location")
                // A null value passes through this cast; a non-null value of another type throws
                // ClassCastException.
                val location: Locations? = result.data as Locations?
                runOnUiThread(LocationResultTask(2, location, this))
            }
        }
    }

    fun returnWidgetResult() {
        val extras = intent.extras
        // Without extras the activity finishes with no result set, which Android reports as
        // RESULT_CANCELED. With extras but no widget id, INVALID_APPWIDGET_ID is sent back.
        if (extras != null) {
            val mAppWidgetId = extras.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
            )

            // return ok
            val resultValue = Intent()
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId)
            setResult(RESULT_OK, resultValue)
        }
        finish()
    }

    var progressDialog: ProgressDialog? = null
    /**
     * Set at the start of onCreate; any read before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    var alertDialog: AlertDialog? = null
    /**
     * Hilt fills these injected fields during super.onCreate, so they can't be used before that
     * call.
     */
    @Inject
    lateinit var manualLocationsXml: MyManualLocationsXml
    @Inject
    lateinit var myLocation: MyLocation
    /**
     * Each view field is null until onCreate binds it and stays null when onCreate returns early.
     */
    var statusLayout: LinearLayout? = null
    var statusText: TextView? = null
    var contentLayout: LinearLayout? = null
    var resultsLayout: LinearLayout? = null
    var titleText: TextView? = null
    var iconView: ImageView? = null
    var subtitleText: TextView? = null
    var actionText: TextView? = null
    var locationInput: EditText? = null
}
