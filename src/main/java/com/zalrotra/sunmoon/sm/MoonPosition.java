package com.zalrotra.sunmoon.sm;

import java.util.Date;

/**
 * Moon position for one instant. Azimuth, altitude and parallactic angle are in radians; distance
 * is in kilometres.
 */
public class MoonPosition {
    private static final double RAD = 0.017453292519943295; // degrees to radians
    private static final double J1970 = 2440588.0;
    private static final double J2000 = 2451545.0;
    private static final double EARTH_TILT = 0.40909994067971484; // radians

    public final double azimuth;
    public final double altitude;
    public final double distance;
    public final double parallacticAngle;

    /**
     * Creates a moon position from the given values.
     */
    public MoonPosition(double azimuth, double altitude, double distance, double parallacticAngle) {
        this.azimuth = azimuth;
        this.altitude = altitude;
        this.distance = distance;
        this.parallacticAngle = parallacticAngle;
    }

    /**
     * Retrieve navigational Moon Position for the given UTC time and geographic coordinates.
     */
    public static MoonPosition computePosition(Date date, double lat, double lng) {
        // Longitude is negated, so east longitudes give a negative lw. The hour angle below
        // subtracts it, which makes the hour angle larger.
        double lw = RAD * -lng;
        // Below, d counts days from J2000 using Unix millis. Time 0 gives 0 / 8.64E07 - 0.5 +
        // 2440588 - 2451545 = -10957.5.
        double phi = RAD * lat;

        // calculate temporal coordinates
        double d = date.getTime() / 8.64E07 - 0.5 + J1970 - J2000;

        // calculate Moon-earth coordinates
        double l = RAD * (218.316 + 13.176396 * d); // ecliptic longitude
        double m = RAD * (134.963 + 13.064993 * d); // mean anomaly
        double f = RAD * (93.272 + 13.229350 * d);  // mean distance

        double lgon = l + 0.10976375665792339 * Math.sin(m); // longitude
        double b = 0.08950048404226922 * Math.sin(f); // latitude
        double dt = 385001 - 20905 * Math.cos(m); // distance to the Moon in km

        // right ascension
        double ra = Math.atan2(Math.sin(lgon) * Math.cos(EARTH_TILT) - Math.tan(b) * Math.sin(EARTH_TILT), Math.cos(lgon));
        double dec = Kopernikus.declination(lgon, b);
        double h = (280.16 + 360.9856235 * d) * RAD - lw - ra; // hour angle

        // This altitude is before refraction. The parallactic angle and azimuth below use the
        // uncorrected value.
        double a = Math.asin(Math.sin(phi) * Math.sin(dec) + Math.cos(phi) * Math.cos(dec) * Math.cos(h));
        double p_angle = Math.atan2(Math.sin(h), Math.tan(phi) * Math.cos(dec) - Math.sin(dec) * Math.cos(h));
        double az = Math.atan2(Math.sin(h), Math.cos(h) * Math.sin(phi) - Math.tan(dec) * Math.cos(phi));

        // refraction correction, altitudes below the horizon use the correction at 0
        double h0 = Math.max(a, 0.0);
        // At or below the horizon h0 is 0, which adds about 0.0084 rad. The correction shrinks as
        // the altitude rises.
        a = a + 0.0002967 / Math.tan(h0 + 0.00312536 / (h0 + 0.08901179));

        return new MoonPosition(az, a, dt, p_angle);
    }

    @Override
    public final String toString() {
        return "MoonPosition[" +
                "azimuth=" + azimuth +
                ", altitude=" + altitude +
                ", distance=" + distance +
                ", parallacticAngle=" + parallacticAngle +
                ']';
    }
}
