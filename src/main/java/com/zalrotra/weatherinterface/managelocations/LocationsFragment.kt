/*
 * Shows the saved locations in a RecyclerView. Its adapter is given the injected settings and
 * location stores, the fragment's lifecycle scope and the host activity as its click listener. An
 * ItemTouchHelper is built around the same adapter, and the adapter's drag callback passes a
 * handle press on to that helper. The host activity must implement
 * LocationsRecyclerListAdapter.OnItemClickListener, or the cast when the view is created throws
 * ClassCastException.
 */
package com.zalrotra.weatherinterface.managelocations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrotra.AppConfig
import com.zalrotra.common.location.MyLocation
import com.zalrotra.common.location.MyManualLocationsXml
import com.zalrotra.utilities.AppSettings
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.touchhelper.SimpleItemTouchHelperCallback
import com.zalrotra.weatherinterface.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/** The saved locations as a list; argument `edit_mode` 1 shows the drag handles and edit buttons. */
@AndroidEntryPoint(Fragment::class)
class LocationsFragment : Hilt_LocationsFragment() {

    @Inject lateinit var appConfig: AppConfig
    @Inject lateinit var appSettings: AppSettings
    @Inject lateinit var prefs: Prefs
    @Inject lateinit var myLocation: MyLocation
    @Inject lateinit var manualLocationsXml: MyManualLocationsXml

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_locations, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.recycler_view)
        // Declared before the adapter so the drag lambda can capture it. It is assigned just after
        // the adapter exists, and until then the safe call turns a drag request into a no-op.
        var touchHelper: ItemTouchHelper? = null
        // A missing arguments bundle, or any edit_mode other than 1, gives the list without edit
        // controls.
        val adapter = LocationsRecyclerListAdapter(
            requireActivity(), appConfig, appSettings, prefs, myLocation, lifecycleScope,
            arguments?.getInt("edit_mode") == 1,
            { touchHelper?.startDrag(it) },
            requireActivity() as LocationsRecyclerListAdapter.OnItemClickListener,
            manualLocationsXml,
        )
        // The helper's callback wraps the adapter, so the helper can only be made once the adapter
        // exists.
        touchHelper = ItemTouchHelper(SimpleItemTouchHelperCallback(adapter)).also { it.attachToRecyclerView(list) }
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
    }
}
