/*
 * Finds moonrise and moonset for one local day by sampling MoonPosition altitude hourly from
 * midnight and fitting a parabola to each two-hour window. Roots inside a window are horizon
 * crossings, kept as hour fractions and turned into Dates by fractionToDate. The altitude at the
 * last fitted vertex lets toString tell always-up from always-down.
 */
package com.zalrotra.sunmoon.sm;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

public final class MoonTimes {
    public final Date rise;
    public final Date set;
    public final double altitude;

    public MoonTimes(Date rise, Date set, double altitude) {
        this.rise = rise;
        this.set = set;
        this.altitude = altitude;
    }

    /**
     * Adds fraction hours to date: 8.64E07 / 24 is 3,600,000 ms per hour, so 2.5 adds 9,000,000
     * ms; a null fraction gives null.
     */
    public static Date fractionToDate(Date date, Double fraction) {
        if (fraction == null) {
            return null;
        }
        long time = date.getTime();

        return new Date(Math.round(fraction * 8.64E07 / 24.0) + time);
    }

    /**
     * Retrieve moon rise &amp; set times for the given date and geographic coordinates.
     */
    public static MoonTimes computeMoonTimes(Date date, double lat, double lng) {
        // Truncates to midnight in the default time zone, so the hour offsets below count from the
        // local start of day.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTime(date);
        // start of the day
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        date = calendar.getTime();

        // Every sample is shifted by this same constant, so the roots found are where the altitude
        // equals that constant.
        double curAltitude = MoonPosition.computePosition(date, lat, lng).altitude - 0.0023212879051524586;
        double altitude = 0.0;
        Double rise = null, set = null;
        double xe, ye, ze, d, roots = 0;


        // Window i spans hours i-1 to i+1 and is sampled at both ends and the middle; i = 1, 3, …,
        // 23 covers hours 0 to 24.
        for (int i = 1; i <= 24; i += 2) {
            double midAltitude = MoonPosition.computePosition(fractionToDate(date, Double.valueOf(i)), lat, lng).altitude - 0.0023212879051524586;
            xe = MoonPosition.computePosition(fractionToDate(date, Double.valueOf(i + 1)), lat, lng).altitude - 0.0023212879051524586;

            // These terms define the parabola through the samples at x = -1, 0, 1: ze is the
            // squared term, ye the linear term, and d is the vertex x.
            ze = (curAltitude + xe) / 2 - midAltitude;
            ye = (xe - curAltitude) / 2;

            d = -ye / (2 * ze);

            // altitude at the extremum of the fitted parabola
            altitude = (ze * d + ye) * d + midAltitude;
            double x1 = 0;
            double x2 = 0;
            double dx = 0;
            int num_roots = 0;

            double xx = ye * ye - 4 * ze * midAltitude;

            // Roots exist only for a non-negative discriminant, and only those with |x| <= 1 lie
            // in this window; the single in-window root is x2 when x1 falls before the window,
            // otherwise x1.
            if (xx >= 0) {
                dx = Math.sqrt(xx) / (Math.abs(ze) * 2);
                x1 = d - dx;
                x2 = d + dx;
                // count roots within the interval
                num_roots += Math.abs(x1) <= 1 ? 1 : 0;
                num_roots += Math.abs(x2) <= 1 ? 1 : 0;
                // select root in the correct interval
                roots = x1 < -1 ? x2 : x1;
            }

            if (num_roots == 1) {
                // With one root, the window's starting altitude gives the direction: starting
                // below the threshold means a rise, otherwise a set.
                if (curAltitude < 0) {
                    rise = i + roots;
                } else {
                    set = i + roots;
                }

            } else if (num_roots == 2) {
                // x1 <= x2, so a vertex below the threshold means the curve dips and climbs: set
                // at x1, rise at x2; a vertex above reverses them.
                rise = i + (altitude < 0 ? x2 : x1);
                set = i + (altitude < 0 ? x1 : x2);
            }

            if (Objects.nonNull(rise) && Objects.nonNull(set)) {
                break;
            }

            // The window's end sample becomes the next window's start, so shared samples are not
            // recomputed.
            curAltitude = xe;
        }
        return new MoonTimes(fractionToDate(date, rise), fractionToDate(date, set), altitude);
    }

    @Override
    public final String toString() {
        return "MoonTimes["
                + "rise=" + rise
                + ", set=" + set
                + ", alwaysUp=" + (rise == null && set == null && altitude > 0)
                + ", alwaysDown=" + (rise == null && set == null && altitude <= 0)
                + ']';
    }
}
