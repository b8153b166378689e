/*
 * Computes the great-circle distance between two latitude and longitude points with the haversine
 * formula, on a sphere of mean radius 6371 km, and returns kilometres as a float.
 */
package fi.dallatra.ape.util;

public class ApeMath {

    private static final double EARTH_RADIUS_KM = 6371.0;

    /**
     * Great-circle (haversine) distance in kilometres between two points given in degrees.
     */
    public static float getGpsDistance(float lat1, float lon1, float lat2, float lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        // a is the haversine of the central angle; atan2 of sqrt(a) and sqrt(1 - a) gives half
        // that angle, so radius times 2 times it is the arc length.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (float) (EARTH_RADIUS_KM * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }
}
