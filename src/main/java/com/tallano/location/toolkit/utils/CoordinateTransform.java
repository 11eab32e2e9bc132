/*
 * Converts longitude/latitude pairs between the WGS 84, GCJ-02 and BD-09 datums, taking and
 * returning longitude first in every method. The WGS 84 and GCJ-02 pair shares one offset model:
 * transFromLat and transFromLng compute a raw shift from the point's offset to a fixed origin, and
 * the caller scales that shift into degrees using the ellipsoid's curvature radii. Points that
 * outOfChina places outside its box pass through those two conversions unchanged, while the BD-09
 * conversions apply their fixed shift to any input. Null arguments fail with NullPointerException
 * when they are unboxed.
 */
package com.tallano.location.toolkit.utils;

import static java.lang.Math.abs;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

public final class CoordinateTransform {
    private CoordinateTransform() { }

    private static double BD_X_PI = Math.PI * 3000.0 / 180.0;
    private static double PI = Math.PI;
    private static double EARTH_RADIUS = 6378245.0; // Earth axis radius in metres
    private static double ECCENTRICITY_SQ = 0.00669342162296594323; // Ellipsoid eccentricity squared

    /**
     * BD-09(百度) -&gt; GCJ-02(火星)
     */
    public static Double[] bd09ToGcj02(Double longitude, Double latitude) {
        // Removes the fixed BD-09 shift first, then treats the point as plane coordinates in polar
        // form (radius z, angle theta) and takes out the small radius and angle perturbations;
        // gcj02ToBd09 runs the same steps in reverse order.
        double x = longitude - 0.0065;
        double y = latitude - 0.006;
        double z = sqrt(x * x + y * y) - 0.00002 * sin(y * BD_X_PI);
        double theta = atan2(y, x) - 0.000003 * cos(x * BD_X_PI);
        double gg_lon = z * cos(theta);
        double gg_lat = z * sin(theta);
        return new Double[]{gg_lon, gg_lat};
    }

    /**
     * GCJ-02(火星) -&gt; BD-09(百度)
     */
    public static Double[] gcj02ToBd09(Double longitude, Double latitude) {
        double x = longitude, y = latitude;
        // The perturbations are added here with the opposite sign to bd09ToGcj02, and the fixed
        // shift is added last, after converting back from polar form.
        double z = sqrt(x * x + y * y) + 0.00002 * sin(y * BD_X_PI);
        double theta = atan2(y, x) + 0.000003 * cos(x * BD_X_PI);
        double bd_lon = z * cos(theta) + 0.0065;
        double bd_lat = z * sin(theta) + 0.006;
        return new Double[]{bd_lon, bd_lat};
    }

    /**
     * WGS 84(国际) -&gt; GCJ-02(火星)
     */
    public static Double[] wgs84ToGcj02(Double longitude, Double latitude) {
        if (outOfChina(longitude, latitude)) {
            return new Double[]{longitude, latitude};
        } else {
            double dlat = transFromLat(longitude - 105.0, latitude - 35.0);
            double dlng = transFromLng(longitude - 105.0, latitude - 35.0);
            double radlat = latitude / 180.0 * PI;
            double magic = sin(radlat);
            magic = 1 - ECCENTRICITY_SQ * magic * magic;
            double sqrtmagic = sqrt(magic);
            // Divides by the meridian radius of curvature a(1 − e²)/W³, with W = sqrtmagic, to
            // turn the latitude shift into degrees; the next line uses the parallel's radius a/W ·
            // cos(latitude) instead.
            dlat = (dlat * 180.0) / ((EARTH_RADIUS * (1 - ECCENTRICITY_SQ)) / (magic * sqrtmagic) * PI);
            dlng = (dlng * 180.0) / (EARTH_RADIUS / sqrtmagic * cos(radlat) * PI);
            double gg_lat = latitude + dlat;
            double gg_lon = longitude + dlng;
            return new Double[]{gg_lon, gg_lat}; 
        }
    }

    /**
     * GCJ-02(火星) -&gt; WGS 84(国际)
     */
    public static Double[] gcj02ToWgs84(Double longitude, Double latitude) {
        double gg_lat;
        double gg_lon;
        if (outOfChina(longitude, latitude)) {
            gg_lat = latitude;
            gg_lon = longitude;
            return new Double[]{gg_lon, gg_lat};
        } else {
            double dlat = transFromLat(longitude - 105.0, latitude - 35.0);
            double dlng = transFromLng(longitude - 105.0, latitude - 35.0);
            double radlat = latitude / 180.0 * PI;
            double magic = sin(radlat);
            magic = 1 - ECCENTRICITY_SQ * magic * magic;
            double sqrtmagic = sqrt(magic);
            dlat = (dlat * 180.0) / ((EARTH_RADIUS * (1 - ECCENTRICITY_SQ)) / (magic * sqrtmagic) * PI);
            dlng = (dlng * 180.0) / (EARTH_RADIUS / sqrtmagic * cos(radlat) * PI);
            gg_lat = latitude + dlat;
            gg_lon = longitude + dlng;
            // Reflects the forward shift, so the result is the input minus the offset wgs84ToGcj02
            // would add at this same point. Feeding the result back through wgs84ToGcj02 comes
            // close to the input but not exactly, because the offset here is evaluated at the
            // GCJ-02 point rather than at the result.
            return new Double[] { longitude * 2 - gg_lon, latitude * 2 - gg_lat };
        }
    }

    /**
     * Polynomial plus sine terms in x and y, the point's offsets from the origin the callers
     * subtract; the raw value becomes degrees only after the caller's scaling.
     */
    private static Double transFromLat(double x, double y) {
        double lat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x));
        lat += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0;
        lat += (20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0;
        lat += (160.0 * sin(y / 12.0 * PI) + 320 * sin(y * PI / 30.0)) * 2.0 / 3.0;
        return lat;
    }

    private static Double transFromLng(double x, double y) {
        double lon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x));
        lon += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0;
        lon += (20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0;
        lon += (150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return lon;
    }

    /**
     * 判断是否在国内，不在国内则不做偏移
     */
    private static boolean outOfChina(Double longitude, Double latitude) {
        // The bounds are inclusive, so longitude 72.004 counts as inside, while (0, 0) fails the
        // longitude test and is returned unchanged by both WGS 84 conversions.
        if (longitude < 72.004 || longitude > 137.8347) {
            return true;
        }
        if (latitude < 0.8293 || latitude > 55.8271) {
            return true;
        }
        return false;
    }
}
