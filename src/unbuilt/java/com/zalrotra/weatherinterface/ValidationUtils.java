/*
 * Exposes a static check that returns true with no conditions.
 */
package com.zalrotra.weatherinterface;

import com.zalrotra.senseflipclockweather.ActivityBase;

public class ValidationUtils extends ActivityBase {

    public static boolean isEnabled() {
        return true;
    }

}
