package com.zalrotra.weatherinterface.managelocations

import com.zalrotra.common.location.Locations
import com.zalrotra.common.location.MyManualLocation
import com.zalrotra.common.location.MyManualLocationsXml

/** Writes the locations in their new order to the locations file, once the list rows were moved. */
suspend fun persistMovedLocations(
    locationRecords: ArrayList<LocationRecord>?,
    myLocations: MutableList<MyManualLocation>,
    manualLocationsXml: MyManualLocationsXml,
    locations: Locations,
) {
    manualLocationsXml.saveLocations(locations, false)
}
