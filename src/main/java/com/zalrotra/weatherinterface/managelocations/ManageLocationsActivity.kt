/*
 * Hosts LocationsFragment for managing saved locations and adds toolbar actions for add, edit and
 * done. Edit mode is switched by replacing the fragment with a new one that carries an edit_mode
 * argument, then invalidating the menu so that edit and done swap. Add opens either the
 * autocomplete screen or the plain add screen, chosen by remote config, through a result launcher
 * whose callback rebuilds the fragment. Picking a row finishes with RESULT_OK and the row position
 * as the intent data. RESULT_OK is also set in onCreate, so leaving any other way reports OK too.
 */
package com.zalrotra.weatherinterface.managelocations

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.zalrotra.ActivityBase
import com.zalrotra.ads.AdHelper
import com.zalrotra.analytics.GaHelper
import com.zalrotra.common.Utilities
import com.zalrotra.common.location.Locations
import com.zalrotra.config.RcHelper
import com.zalrotra.weatherinterface.AddLocationActivity
import com.zalrotra.weatherinterface.R
import com.zalrotra.weatherinterface.autocomplete.AddLocationAutocompleteActivity

import dagger.hilt.android.AndroidEntryPoint

import java.lang.ref.WeakReference

import javax.inject.Inject

import net.elrilin.ads.share.AdOptions

@AndroidEntryPoint(ActivityBase::class)
class ManageLocationsActivity : Hilt_ManageLocationsActivity(),
    LocationsRecyclerListAdapter.OnItemClickListener {

    @Inject
    lateinit var adHelper: AdHelper

    @Inject
    lateinit var gaHelper: GaHelper

    /**
     * Holds the current mode, which the add-screen callback reapplies so the mode survives the
     * rebuild.
     */
    private var editMode = false
    /**
     * Each menu id is distinct so onOptionsItemSelected can tell the items apart.
     */
    private val menuAddId = 101
    private val menuEditId = 102
    private val menuDoneId = 103

    private var addLocationLauncher: ActivityResultLauncher<Intent>? = null

    // reloads the locations list when returning from the add location screen
    private val activityResultCallback = ActivityResultCallback<ActivityResult> {
        // Reapplying the current mode builds a fresh fragment, so a newly added location appears
        // in the list.
        setEditMode(editMode)
    }

    /**
     * The position travels as a string in the data URI. For example, position 2 returns data "2"
     * on the launching intent.
     */
    override fun onItemClick(position: Int, locationRecord: LocationRecord?) {
        Utilities.writeLogAsync(this, "[mloc] location clicked is : ${locationRecord?.name}, i=$position")

        // indicate we change location
        val intent = intent
        intent.data = Uri.parse(position.toString())
        this.setResult(Activity.RESULT_OK, intent)
        finish()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_locations)

        // Registered in onCreate because result launchers must be registered before the activity
        // is started.
        addLocationLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            activityResultCallback,
        )

        setSupportActionBar(this.toolbar)
        setDisplayHomeAsUp(true)
        setToolbarTitle(getString(R.string.pref_manage_locations_title))
        toolbar.setNavigationOnClickListener {
            finish()
        }

        // The default result is OK, so closing through back or the toolbar still reports OK to the
        // caller.
        this.setResult(Activity.RESULT_OK, this.intent)

        // show ads
        val builder = AdOptions.Builder(this)
        // The ad builder gets a weak reference, so it does not hold the activity alive.
        builder.activityRef = WeakReference(this)
        builder.containerId = 2131361881
        builder.placement = "BANNER_GENERAL"
        adHelper.loadBanner(AdOptions(builder), null)

        gaHelper.trackEvent("page_view", "source", "pv_set_wx_layout")

        if (supportActionBar != null) {
            @Suppress("KotlinConstantConditions")
            supportActionBar?.title = getString(R.string.pref_manage_locations_title)
            supportActionBar?.setHomeButtonEnabled(true)
        }

        val fragmentManager: FragmentManager = supportFragmentManager

        val mainPreferencesFragment: Fragment = LocationsFragment()

        // The fragment starts without arguments, which is the non-edit mode.
        fragmentManager.beginTransaction()
            .replace(R.id.content, mainPreferencesFragment)
            .commit()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Cleared first because invalidateOptionsMenu rebuilds the menu on each mode change.
        menu.clear()

        // add new location
        val addLocationTitle = getString(R.string.add_location_title)
        val addMenu = menu.add(0, menuAddId, DEFAULT_INT, addLocationTitle)
        addMenu.setIcon(R.drawable.ic_action_add).setShowAsAction(
            MenuItem.SHOW_AS_ACTION_IF_ROOM,
        )

        // Edit or done appears only when there is more than one location. With one location, only
        // add is shown.
        if (Locations.getInstance(this).count() > 1) {
            // edit mode
            if (!editMode) {
                val editLocationsTitle = getString(R.string.change_locations_title)
                val editMenu = menu.add(0, menuEditId, DEFAULT_INT, editLocationsTitle)

                // The icon is tinted white for the toolbar, and mutate() keeps that tint off other
                // users of the same resource.
                val drawable =
                    ResourcesCompat.getDrawable(resources, R.drawable.ic_action_edit, null)!!
                val wrappedIcon = DrawableCompat.wrap(drawable)
                drawable.mutate()
                DrawableCompat.setTint(wrappedIcon, Color.WHITE)

                editMenu.setIcon(drawable)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            } else {
                val doneTitle = getString(R.string.done_title)
                val doneMenu = menu.add(0, menuDoneId, DEFAULT_INT, doneTitle)

                // Same tinting as the edit icon.
                val drawable =
                    ResourcesCompat.getDrawable(resources, R.drawable.ic_action_done, null)!!
                val wrappedIcon = DrawableCompat.wrap(drawable)
                drawable.mutate()
                DrawableCompat.setTint(wrappedIcon, Color.WHITE)

                doneMenu.setIcon(drawable)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            }
        }

        super.onCreateOptionsMenu(menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the toolbar from the action bar once the activity is destroyed.
        setSupportActionBar(null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            menuAddId -> {
                // At ten or more saved locations, add only shows a toast.
                if (Locations.getInstance(applicationContext).count() >= 10) {
                    Utilities.showToast(
                        applicationContext,
                        getString(R.string.msg_manage_locations_maximum_reached),
                    )
                } else {
                    // A remote config value of 1 picks the autocomplete screen, and any other
                    // value picks the plain screen. Both get the same extras, and both return
                    // through addLocationLauncher.
                    if (rcHelper.getInt("use_location_autocomplete") == 1) {
                        val intent =
                            Intent(this.baseContext, AddLocationAutocompleteActivity::class.java)
                        intent.putExtra("p_add_to_ml", "1")
                        intent.putExtra("result_code", 0)
                        addLocationLauncher?.launch(intent)
                    } else {
                        val intent =
                            Intent(this.baseContext, AddLocationActivity::class.java)
                        intent.putExtra("p_add_to_ml", "1")
                        intent.putExtra("result_code", 0)
                        addLocationLauncher?.launch(intent)
                    }
                }
            }
            menuEditId -> {
                setEditMode(true)
            }
            menuDoneId -> {
                setEditMode(false)
            }
        }

        // super's result is returned even for the items handled above.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Rather than updating the current fragment, this builds a new one with edit_mode set to 1 or
     * 0, then redraws the menu to swap edit and done.
     */
    fun setEditMode(mode: Boolean) {
        editMode = mode
        val args = Bundle()
        args.putInt("edit_mode", if (editMode) 1 else 0)
        val mainPreferencesFragment: Fragment = LocationsFragment()
        mainPreferencesFragment.arguments = args
        supportFragmentManager.beginTransaction()
            .replace(R.id.content, mainPreferencesFragment)
            .commit()

        invalidateOptionsMenu()
    }

    companion object {
        /**
         * Used as the order for every menu item, so items appear in the order they are added.
         */
        private const val DEFAULT_INT = 0
    }
}
