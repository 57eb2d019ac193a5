/*
 * Shows the saved manual locations as rows in a RecyclerView, each with a name, search id,
 * temperature, a background for its current condition and a weather icon, and lets the user
 * reorder and delete them. At construction it builds a LocationRecord list whose indexes match the
 * myManualLocations list held by Locations. A drag or a delete changes both lists at the same
 * index, then persistMovedLocations runs on the IO dispatcher when a scope was given. When
 * my-location is in use, row 0 is the current location: it cannot be dragged and shows the
 * current-location icon, but no drag handle or edit button. Edit mode hides the weather icons and
 * shows the drag handles.
 */
package com.zalrotra.weatherinterface.managelocations

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView

import com.zalrotra.AppConfig
import com.zalrotra.common.location.Locations
import com.zalrotra.common.location.MyLocation
import com.zalrotra.common.location.MyManualLocationsXml
import com.zalrotra.domain.base.launchInScope
import com.zalrotra.utilities.AppSettings
import com.zalrotra.utilities.GraphicsUtils
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherIconUtilities
import com.zalrotra.utilities.WeatherImages
import com.zalrotra.utilities.WeatherThemeUtilities
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.utilities.touchhelper.ItemTouchHelperAdapter
import com.zalrotra.utilities.touchhelper.ItemTouchHelperViewHolder
import com.zalrotra.utilities.touchhelper.OnStartDragListener
import com.zalrotra.weatherinterface.AddLocationActivity
import com.zalrotra.weatherinterface.R

import java.lang.ref.WeakReference
import java.util.Collections

import kotlinx.coroutines.Dispatchers

/**
 * If scope is null, moves and deletes change only the in-memory lists and are not persisted.
 */
internal class LocationsRecyclerListAdapter(
    activity: FragmentActivity,
    private val appConfig: AppConfig,
    private val appSettings: AppSettings,
    private val prefs: Prefs,
    private val myLocation: MyLocation,
    private val scope: LifecycleCoroutineScope?,
    private val editMode: Boolean,
    val dragStartListener: OnStartDragListener,
    private val itemClickListener: OnItemClickListener,
    private val manualLocationsXml: MyManualLocationsXml,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemTouchHelperAdapter {

    /**
     * Held weakly so the adapter does not keep the activity alive; onBindViewHolder returns early
     * once the activity is gone.
     */
    private val activityRef = WeakReference(activity)
    /**
     * Read once at construction, so a later change to the my-location setting shows only in a
     * newly built adapter.
     */
    private val hasMyLocation = myLocation.useMyLocation
    /**
     * Index i here holds the same place as index i of myManualLocations, and every move or delete
     * must keep the two lists aligned.
     */
    private var locationRecords: ArrayList<LocationRecord>? = null

    init {
        prefs.getBoolean("useMyLocation", false)
        try {
            val oldLocations =
                Locations.getInstance(activity).myManualLocations
            locationRecords = ArrayList()
            // One record is built per stored location, in stored order.
            for (i in oldLocations.indices) {
                val isMyLocationUsed = i <= 0 && hasMyLocation
                var temperature = ""
                // The temperature stays an empty string unless the stored location has weather
                // data, and any exception leaves it empty so the row can still be built.
                try {
                    val wxInstance = WeatherUtilities.getCurrentCondition(activity, prefs, i)
                    val t = wxInstance?.tempCelsius.toString()
                    if (oldLocations[i].weatherData != null) {
                        temperature =
                            WeatherUtilities.formatTemperature(t, appSettings.isCelsius)
                    }
                } catch (_: Exception) {
                }
                val rec = LocationRecord()
                rec.name = oldLocations[i].locationName
                rec.searchId = oldLocations[i].locationSearchId
                rec.temperature = temperature
                locationRecords?.add(rec)
            }
        } catch (_: Exception) {
        }
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Row 0 is pinned while my-location is in use, so a drag from 2 to 0, or one starting at
        // 0, is refused by returning false.
        if (hasMyLocation && (toPosition == 0 || fromPosition == 0)) {
            return false
        }

        val locations = Locations.getInstance(activityRef.get())
        val myLocations = locations.myManualLocations
        // Collections.swap exchanges only the two entries, so a call from 3 to 1 swaps items 3 and
        // 1 and leaves item 2 where it is.
        Collections.swap(locationRecords!!, fromPosition, toPosition)
        Collections.swap(myLocations, fromPosition, toPosition)
        scope?.let {
            launchInScope(it, Dispatchers.IO) {
                persistMovedLocations(
                    locationRecords = locationRecords,
                    myLocations = locations.myManualLocations,
                    manualLocationsXml = manualLocationsXml,
                    locations = locations,
                )
            }
        }
        // Only the moved row moves, so the row being dragged stays with the drag.
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    override fun getItemCount(): Int {
        return locationRecords!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as ItemViewHolder
        val context = activityRef.get() ?: return
        val isMyLocationUsed = position <= 0 && hasMyLocation
        val isMyLocationHeader = position == 0 && hasMyLocation

        itemHolder.locationName.text = locationRecords!![position].name
        itemHolder.locationDetails.text = locationRecords!![position].searchId
        itemHolder.temperatureText.text = locationRecords!![position].temperature

        // Hidden when a single location is left, so this button never empties the list.
        itemHolder.deleteButton.visibility =
            if (locationRecords!!.size > 1) View.VISIBLE else View.GONE
        itemHolder.weatherIcon.visibility = if (editMode) View.GONE else View.VISIBLE
        itemHolder.currentLocationIcon.visibility =
            if (isMyLocationUsed) View.VISIBLE else View.GONE
        // Pinned rows get no handle, which matches the refusal in onItemMove.
        itemHolder.dragHandle.visibility = if (editMode && !isMyLocationUsed) View.VISIBLE else View.GONE
        itemHolder.changeButton.visibility = View.GONE
        itemHolder.editButton.visibility = if (editMode && !isMyLocationHeader) View.VISIBLE else View.GONE

        // Day or night at this location
        val isDay = myLocation.isDaytime(position, context)

        // Set weather icons and background
        val wxInstance = WeatherUtilities.getCurrentCondition(context, prefs, position)
        wxInstance?.let {
            val screenSize = GraphicsUtils.getScreenSize(context)
            try {
                val code = it.conditionId
                val theme = WeatherThemeUtilities.loadTheme(context, appConfig, prefs)
                // A gradient theme gets a flat colour taken from the theme's gradientStart.
                // Otherwise the weatherTheme preference is parsed as an int, and a value that is
                // not numeric leaves it at 0.
                if (theme.backgroundType == "gradient") {
                    itemHolder.backgroundImage.setImageDrawable(
                        ColorDrawable(WeatherThemeUtilities.loadTheme(context, appConfig, prefs).gradientStart)
                    )
                } else {
                // load theme
                    var themeOption = 0
                    try {
                        themeOption = prefs.getString("weatherTheme", "0").toInt()
                    } catch (_: Exception) {
                    }
                    if (themeOption > 0 && themeOption < appConfig.refreshInterval) {
                        itemHolder.backgroundImage.setImageDrawable(
                            ColorDrawable(WeatherThemeUtilities.loadTheme(context, appConfig, prefs).gradientStart)
                        )
                    } else {
                        // The condition image is scaled to the screen size and tinted with the day
                        // or the night filter, as decided by isDaytime for this position.
                        val drawable = createConditionDrawable(
                            context,
                            code,
                            screenSize[0],
                            screenSize[1],
                        )
                        if (drawable != null) {
                            // mutate() gives this drawable its own state, so the colour filter
                            // does not change other drawables loaded from the same resource.
                            drawable.mutate().colorFilter = if (isDay) {
                                GraphicsUtils.getDayFilterColor()
                            } else {
                                GraphicsUtils.getNightFilterColor()
                            }
                            itemHolder.backgroundImage.setImageDrawable(drawable)
                        }
                    }
                    // end load theme
                    }
            } catch (e: Exception) {
                // On any failure the background falls back to the image for condition code 0. A
                // null result clears the ImageView.
                val drawable = createConditionDrawable(
                    context,
                    0,
                    screenSize[0],
                    screenSize[1],
                )
                itemHolder.backgroundImage.setImageDrawable(drawable)
            }

            // weather icon
            if (WeatherIconUtilities.isPremiumIconsTheme(appConfig, prefs)) {
                val drawable =
                    WeatherIconUtilities.getWeatherIconDrawable(context, appConfig, prefs, it.conditionId, isDay)
                itemHolder.weatherIcon.setImageDrawable(drawable)
            } else {
                val resId =
                    WeatherIconUtilities.getWeatherIconResId(appConfig, prefs, it.conditionId, isDay)
                itemHolder.weatherIcon.setImageResource(resId)
            }
        }

        itemHolder.locationHotspot.setOnClickListener {
            // The position is read at click time. For a row that is no longer in the adapter it is
            // -1, and getOrNull then passes a null record.
            val clickedPosition = itemHolder.adapterPosition
            itemClickListener.onItemClick(clickedPosition, locationRecords?.getOrNull(clickedPosition))
        }

        val locations = Locations.getInstance(context)
        itemHolder.deleteButton.setOnClickListener {
            // The position is read at click time, as rows may have moved since binding, and the
            // same index is removed from both lists.
            val clickedPosition = itemHolder.adapterPosition
            locations.myManualLocations.removeAt(clickedPosition)
            locationRecords?.removeAt(clickedPosition)
            // Saved as a move is, so the place and its weather are gone from the stored list too.
            scope?.let {
                launchInScope(it, Dispatchers.IO) {
                    persistMovedLocations(locationRecords, locations.myManualLocations, manualLocationsXml, locations)
                }
            }
            // Every row is rebound, so the delete buttons, whose visibility depends on the list
            // size, are refreshed along with the shifted rows.
            notifyDataSetChanged()
        }
        itemHolder.editButton.setOnClickListener {
            context.startActivity(Intent(context, AddLocationActivity::class.java))
        }
        // The drag starts on ACTION_DOWN on the handle, with no long press. Returning false leaves
        // the event unconsumed.
        itemHolder.dragHandle.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                dragStartListener.onStartDrag(itemHolder)
            }
            false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.widget_layout_manage_location_row, parent, false)
        return ItemViewHolder(view)
    }

    /**
     * position is the row index in the adapter, which matches the index into the stored locations
     * list.
     */
    interface OnItemClickListener {
        fun onItemClick(
            @Suppress("UNUSED_PARAMETER") position: Int,
            locationRecord: LocationRecord?
        )
    }

    /**
     * The row's views are looked up once per holder and reused on every bind.
     */
    internal class ItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView),
        ItemTouchHelperViewHolder {
        val backgroundImage: ImageView = itemView.findViewById(R.id.backgroundImage)
        val locationHotspot: View = itemView.findViewById(R.id.location_hotspot)
        val locationName: TextView = itemView.findViewById(R.id.txtLocation)
        val locationDetails: TextView = itemView.findViewById(R.id.txtLocationDetailed)
        val weatherIcon: ImageView = itemView.findViewById(R.id.imgWeatherIcon)
        val temperatureText: TextView = itemView.findViewById(R.id.txtTemperature)
        val deleteButton: ImageView = itemView.findViewById(R.id.btnDeleteLocation)
        val currentLocationIcon: ImageView = itemView.findViewById(R.id.imgCurrentLocation)
        val changeButton: ImageView = itemView.findViewById(R.id.btnChangeLocation)
        val editButton: ImageView = itemView.findViewById(R.id.btnEditLocation)
        val dragHandle: ImageView = itemView.findViewById(R.id.handle)

        /**
         * Highlights the row while the touch helper has it selected for dragging.
         */
        override fun onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY)
        }

        override fun onItemClear() {
            // Colour 0 is transparent, which clears the highlight set in onItemSelected.
            itemView.setBackgroundColor(0)
        }
    }

    companion object {
        /**
         * Returns null instead of throwing, so callers must handle a missing image.
         */
        private fun createConditionDrawable(
            context: Context,
            conditionCode: Int,
            width: Int,
            height: Int,
        ): BitmapDrawable? {
            return try {
                // Get the image resource from the condition code
                WeatherImages.getInstance()
                val imageId = WeatherImages.getIconResource(conditionCode)
                val drawable = BitmapDrawable(
                    context.resources,
                    GraphicsUtils.loadScaledBitmap(
                        context.resources,
                        imageId,
                        width,
                        height,
                    ),
                )
                drawable
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
