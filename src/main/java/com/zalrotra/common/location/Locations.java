/*
 * Holds the saved locations in one app-wide list, loaded on the first getInstance call. Later
 * calls return that same object, so changes to the list are seen everywhere. Index 0 is the slot
 * that the device position fills.
 */
package com.zalrotra.common.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The saved locations in their order; one instance for the app, loaded from locations.xml. */
public class Locations {
    private static Locations instance;

    public final List<MyManualLocation> myManualLocations = new ArrayList<>();

    /**
     * Synchronized so that concurrent first calls load the file only once.
     */
    public static synchronized Locations getInstance(Context context) {
        if (instance == null) {
            instance = new MyManualLocationsXml(context.getApplicationContext()).loadLocations(false);
        }
        return instance;
    }

    public int count() {
        return myManualLocations.size();
    }

    /**
     * Throws when index is outside 0 to count() - 1.
     */
    public MyManualLocation get(int index) {
        return myManualLocations.get(index);
    }

    public void add(MyManualLocation location) {
        myManualLocations.add(location);
    }
}
