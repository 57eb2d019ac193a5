package com.zalrotra.weatherinterface.managelocations

/** One row of the manage-locations list: the location's name, its search id and its temperature as shown. */
class LocationRecord {
    var name: String? = null
    var searchId: String? = null
    var temperature: String = ""
}
