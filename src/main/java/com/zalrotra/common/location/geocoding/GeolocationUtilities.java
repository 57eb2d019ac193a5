package com.zalrotra.common.location.geocoding;

import com.zalrotra.common.location.MyManualLocation;

public class GeolocationUtilities {

    /** The short name of a location: its name up to the first comma. */
    public static String getAbbreviatedName(MyManualLocation location) {
        String name = location.locationName != null && !location.locationName.isEmpty()
                ? location.locationName : location.fullLocationName;
        if (name == null) return "";
        int comma = name.indexOf(',');
        return (comma < 0 ? name : name.substring(0, comma)).trim();
    }
}
