/*
 * Applies spherical formulas with hand-made degree-to-radian conversion. They project a point
 * along a bearing, give the central-angle distance between two points rounded to whole kilometres,
 * and build a degree box around a centre.
 */
package unnamed;

import com.dalrevio.google.entity.FlightLatLng;

// Great-circle helpers on a sphere with radius 6371.2 km.
public final class GeoUtils {

    public static FlightLatLng destinationPoint(FlightLatLng origin, int bearingDegrees, double distanceKm) {
        // Destination formula with angular distance d / R; from (0, 0) with bearing 90 and 6371.2
        // times pi/2 km it lands at (0, 90).
        double lat1 = (origin.latitude * 3.141592653589793d) / 180.0d;
        double lng1 = (origin.longitude * 3.141592653589793d) / 180.0d;
        double bearingRad = (bearingDegrees * 3.141592653589793d) / 180.0d;
        double lat2 = Math.asin(
            (Math.sin(lat1) * Math.cos(distanceKm / 6371.2d))
            + (Math.cos(lat1) * Math.sin(distanceKm / 6371.2d) * Math.cos(bearingRad))
        );
        double lng2 = lng1 + Math.atan2(
            Math.sin(bearingRad) * Math.sin(distanceKm / 6371.2d) * Math.cos(lat1),
            Math.cos(distanceKm / 6371.2d) - (Math.sin(lat1) * Math.sin(lat2))
        );
        return new FlightLatLng(Math.toDegrees(lat2), Math.toDegrees(lng2));
    }

    // Returns -1 if either point is missing.
    public static int distanceBetweenPoints(FlightLatLng latLng1, FlightLatLng latLng2) {
        if (latLng1 == null || latLng2 == null) {
            return -1;
        }
        return distanceBetweenCoords(latLng1.latitude, latLng1.longitude, latLng2.latitude, latLng2.longitude);
    }

    public static int distanceBetweenCoords(double lat1, double lng1, double lat2, double lng2) {
        double lat1Rad = (lat1 * 3.141592653589793d) / 180.0d;
        double lat2Rad = (lat2 * 3.141592653589793d) / 180.0d;
        double sinLat1 = Math.sin(lat1Rad);
        double sinLat2 = Math.sin(lat2Rad);
        double sinLatProduct = sinLat1 * sinLat2;
        double cosLat1 = Math.cos(lat1Rad);
        double cosLat2 = Math.cos(lat2Rad);
        double lngDiff = (lng2 * 3.141592653589793d) / 180.0d - (lng1 * 3.141592653589793d) / 180.0d;
        // Spherical law of cosines; for identical points, floating-point error can push the
        // argument just above 1, acos then gives NaN, and Math.round turns that into 0.
        double distance = Math.acos(sinLatProduct + (cosLat1 * cosLat2 * Math.cos(lngDiff)));
        double distance2 = distance < 0.0d ? distance + 3.141592653589793d : distance;
        // Example: (0, 0) to (0, 90) gives an angle of pi/2, and round(1.5708 * 6371.2) is 10008
        // km.
        return (int) Math.round(distance2 * 6371.2d);
    }

    // Returns "north,south,west,east" rounded outwards to whole degrees.
    public static String boundingBoxString(FlightLatLng center, int distanceKm) {
        // Longitude spread is widened by 1/cos(latitude), so the box grows without bound towards
        // the poles.
        double latRadius = Math.toDegrees(distanceKm / 6371.2d);
        double lngRadius = Math.toDegrees((distanceKm / 6371.2d) / Math.cos(Math.toRadians(center.latitude)));
        double north = center.latitude + latRadius;
        double east = center.longitude + lngRadius;
        double south = center.latitude - latRadius;
        double west = center.longitude - lngRadius;
        // ceil and floor return doubles, so values print with ".0"; centre (10.5, 20.5) and 100 km
        // give "12.0,9.0,19.0,22.0".
        return Math.ceil(north) + "," + Math.floor(south) + "," + Math.floor(west) + "," + Math.ceil(east);
    }
}
