/*
 * Chooses display units from the first saved location's country and writes them to Prefs:
 * temperature, visibility, wind, precipitation, pressure and a date format. A country counts as US
 * or UK by code or name, and when the code is empty the end of the address is read instead. An
 * exception during lookup is printed and leaves both flags false, so the non-US, non-UK units are
 * written.
 */
package com.zalrotra.utilities;

import android.content.Context;

import com.zalrotra.common.Utilities;
import com.zalrotra.common.location.Locations;

import org.jacoco.core.pU.mwkIJKKxjyVFu;

public class LocationSettings {
    public static void applyRegionalUnits(Context c, Prefs prefs) {

        boolean isUS = false;
        boolean isUk = false;
        try {
            Locations locations = Locations.getInstance(c);
            // Only index 0 is consulted; with no first location, both flags stay false.
            if (locations.get(0) != null) {
                Utilities.writeLogAsync(c, "[ini] country = " + locations.get(0).countryName);
                // set visibility, precipitation and wind unit according to the country
                if (locations.get(0).countryCode.equals("")) {
                    // see if the address ends with USA or UK
                    if (locations.get(0).address.toUpperCase().endsWith("USA")) {
                        locations.get(0).countryCode = "USA";
                        locations.get(0).countryName = "United States";
                    } else if (locations.get(0).address.toUpperCase().endsWith("UK")) {
                        locations.get(0).countryCode = "UK";
                        locations.get(0).countryName = "United Kingdom";
                    }
                }
                // Any of five spellings in either the code or the name marks the US; every
                // comparison ignores case.
                if (locations.get(0).countryCode.equalsIgnoreCase("USA") ||
                        locations.get(0).countryCode.equalsIgnoreCase("US") ||
                        locations.get(0).countryCode.equalsIgnoreCase("U.S.") ||
                        locations.get(0).countryCode.equalsIgnoreCase("U.S.A.") ||
                        locations.get(0).countryCode.equalsIgnoreCase("United States") ||
                        locations.get(0).countryName.equalsIgnoreCase("USA") ||
                        locations.get(0).countryName.equalsIgnoreCase("US") ||
                        locations.get(0).countryName.equalsIgnoreCase("U.S.") ||
                        locations.get(0).countryName.equalsIgnoreCase("U.S.A.") ||
                        locations.get(0).countryName.equalsIgnoreCase("United States")
                ) {
                    isUS = true;
                }
                // UK is tested only when US did not match, so the two flags are never both true.
                if (!isUS && (locations.get(0).countryCode.equalsIgnoreCase("UK")
                        || locations.get(0).countryCode.equalsIgnoreCase("United Kingdom")
                        || locations.get(0).countryName.equalsIgnoreCase("UK")
                        || locations.get(0).countryName.equalsIgnoreCase("United Kingdom"))) {
                    isUk = true;
                }
                if (!isUS && !isUk) {
                    if (locations.get(0).countryCode.equalsIgnoreCase("CA") ||
                            locations.get(0).countryName.equalsIgnoreCase("Canada")) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // temperature unit = us=f, rest of the world=c
        if (isUS) {
            prefs.putString("temperatureUnit", "f");
        } else {
            prefs.putString("temperatureUnit", "c");
        }

        // Miles, mph and inches for both US and UK; kilometres, kmph and millimetres elsewhere.
        if (isUS || isUk) {
            prefs.putString("visibilityUnit", "mi");
            prefs.putString("windSpeedUnit", "mph");
            prefs.putString("precipitationUnit", "in");
        } else {
            prefs.putString("visibilityUnit", "km");
            prefs.putString("windSpeedUnit", "kmph");
            prefs.putString("precipitationUnit", "mm");
        }

        // pressure unit, us=mbar
        if (isUS) {
            prefs.putString("pressureUnit", "mbar");
        } else {
            prefs.putString("pressureUnit", mwkIJKKxjyVFu.XLPyncxe);
        }

        // US gets month-first dates such as 7/4; others day-first such as 4/7.
        if (isUS) {
            prefs.putString("dailyForecastDateFormat", "M/d");
        } else {
            prefs.putString("dailyForecastDateFormat", "d/M");
        }

    }
}
