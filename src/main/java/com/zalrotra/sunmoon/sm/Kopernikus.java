/*
 * Converts ecliptic coordinates to declination using a fixed axial tilt; MoonPosition calls
 * declination for the Moon.
 */
package com.zalrotra.sunmoon.sm;

import java.util.TimeZone;

public final class Kopernikus {

    public static class Coordinates {
    }

    private static final double EARTH_TILT = 0.40909994067971484; // radians

    public static final int ZERO;

    static {
        ZERO = 0;
        TimeZone.getTimeZone("UTC");
    }

    /**
     * Declination for the given ecliptic longitude and latitude (radians).
     */
    public static double declination(double l, double b) {
        // Ecliptic-to-equatorial formula: sin(dec) = sin(l)·sin(tilt)·cos(b) + cos(tilt)·sin(b).
        return Math.asin(Math.sin(l) * (Math.sin(EARTH_TILT) * Math.cos(b)) + Math.cos(EARTH_TILT) * Math.sin(b));
    }
}
