/*
 * Geographic helpers on a sphere of radius 6378137 m. getDestination and sphericalTravel use exact
 * great-circle formulas to move a point by a bearing and distance. The offset helpers and the
 * bounding box use a flat approximation that divides the east offset by cos(latitude). Distance
 * comes from the spherical law of cosines. Overloads taking Pangea LatLng or WLatLng only unpack
 * the coordinates and delegate to the double versions.
 */
package com.belronor.mapsdk.util;

import android.graphics.PointF;

import com.weather.pangea.geom.LatLng;
import com.belronor.mapsdk.radar.UnitsConvertor;

import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

public final class NavUtils {

    /**
     * The same radius appears in kilometers as 6378.137 in kilometersBetweenLatLng.
     */
    private final static float EARTH_RADIUS_METERS = 6378137;

    private NavUtils(){}


    /**
     * Plain Euclidean distance in whatever units the points use, such as screen pixels.
     */
    public static double distanceBetweenPoints( PointF a, PointF b ) {
        return Math.hypot( a.x - b.x, a.y - b.y );
    }

    public static WLatLngBounds getBoundingBox( LatLng center, float rangeLatMiles, float rangeLngMiles ) {
        final int rangeNorthMeters = UnitsConvertor.convertMilesToMeters(rangeLatMiles) ;
        final int rangeEastMeters = UnitsConvertor.convertMilesToMeters(rangeLngMiles);
        // The box spans twice each range. A range of 1 mile north puts the south-west corner 1
        // mile south of the center and the north-east corner 1 mile north of it.
        final LatLng southwest = moveGeopointByMeters(center, -rangeNorthMeters, -rangeEastMeters );
        final LatLng northeast = moveGeopointByMeters(center, rangeNorthMeters, rangeEastMeters );
        return new WLatLngBounds(southwest, northeast);
    }

    public static WLatLngBounds getBoundingBox( WLatLng center, float rangeLatMiles, float rangeLngMiles ) {
        return getBoundingBox( center.toPangeaLL(), rangeLatMiles, rangeLngMiles );
    }

    public static LatLng getDestination(LatLng source, double bearing, double distance) {
        double lat1 = Math.toRadians(source.getLatitude());
        double lon1 = Math.toRadians(source.getLongitude());
        double brng = Math.toRadians(bearing);

        // Arc length divided by the radius gives the angle in radians: 10000 m gives about
        // 0.001568 rad, or 0.0898 degrees.
        double angularDistance = distance / EARTH_RADIUS_METERS;

        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angularDistance) +
                Math.cos(lat1) * Math.sin(angularDistance) * Math.cos(brng));
        double lon2 = lon1 + Math.atan2(Math.sin(brng) * Math.sin(angularDistance) * Math.cos(lat1),
                Math.cos(angularDistance) - Math.sin(lat1) * Math.sin(lat2));
        // lon2 is not wrapped here and can pass ±180 degrees; the result is handed to
        // LatLng.makeValid.
        return LatLng.makeValid(Math.toDegrees(lat2),Math.toDegrees(lon2));
    }

    public static WLatLng getDistancedGeoPointByMetersOffset(double lat, double lng, double offsetNorth, double offsetEast) {
        double dLat = offsetNorth/EARTH_RADIUS_METERS;
        // Meridians converge, so a meter east spans more longitude at higher latitude. At 60
        // degrees cos is 0.5, so 1000 m east adds about 0.01797 degrees of longitude, while 1000 m
        // north adds about 0.00898 degrees of latitude. Near the poles cos approaches zero and
        // this step grows without bound.
        double dLon = offsetEast/(EARTH_RADIUS_METERS* Math.cos(toRadians(lat)));

        return new WLatLng(lat + toDegrees(dLat), lng + toDegrees(dLon));
    }

    public static WLatLng getDistancedGeoPointByMetersOffset(LatLng init, double offsetNorth, double offsetEast) {
        return getDistancedGeoPointByMetersOffset(init.getLatitude(), init.getLongitude(), offsetNorth, offsetEast);
    }

    public static WLatLng getDistancedGeoPointByMetersOffset(WLatLng init, double offsetNorth, double offsetEast) {
        return getDistancedGeoPointByMetersOffset(init.latitude, init.longitude, offsetNorth, offsetEast);
    }

    /**
     * Uses the Spherical Law of Cosines applied over a WGS84 sphere
     *
     * @return the distance in kilometers between the two coordinates
     */
    public static double kilometersBetweenLatLng(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon2 - lon1;
        // Rounding can push the cosine slightly above 1, which would make acos return NaN, so it
        // is capped at 1. Example: (0,0) to (0,1) gives acos(cos 1°) = 0.017453 rad, and 0.017453
        // × 6378.137 ≈ 111.32 km.
        double dist = Math.acos(Math.min(sin(toRadians(lat1))
                        * sin(toRadians(lat2))
                        + cos(toRadians(lat1))
                        * cos(toRadians(lat2))
                        * cos(toRadians(theta)), 1d
        )) * 6378.137;
        // Any NaN that still comes out of acos is reported as 0.
        return Double.isNaN(dist) ? 0 : dist;
    }

    public static double kilometersBetweenLatLng(LatLng from, LatLng to) {
        return kilometersBetweenLatLng(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());
    }

    public static double kilometersBetweenLatLng(WLatLng from, WLatLng to) {
        return kilometersBetweenLatLng(from.latitude, from.longitude, to.latitude, to.longitude);
    }

    /**
     * The same approximation as getDistancedGeoPointByMetersOffset.
     */
    private static LatLng moveGeopointByMeters(LatLng init, double offsetNorth, double offsetEast) {
        double dLat = offsetNorth/EARTH_RADIUS_METERS;
        double dLon = offsetEast/(EARTH_RADIUS_METERS* Math.cos(toRadians(init.getLatitude())));

        double lat = init.getLatitude() + toDegrees(dLat);
        double lng = init.getLongitude() + toDegrees(dLon);


        return new LatLng(lat, lng);
    }

    /**
     * Uses the same great-circle formula as getDestination, but takes meters before the course. It
     * returns a Mapbox LatLng built directly from the result, without any wrapping of the
     * longitude.
     */
    public static com.mapbox.mapboxsdk.geometry.LatLng sphericalTravel(com.mapbox.mapboxsdk.geometry.LatLng from, double metersOfTravel, double courseInDegrees) {

        final double distanceRatio = metersOfTravel / EARTH_RADIUS_METERS; // angular distance of travel
        final double course = toRadians(courseInDegrees); // Move me to radians

        final double initialLat = toRadians(from.getLatitude()); // Change to Radians
        final double initialLon = toRadians(from.getLongitude()); // Change to Radians

        final double cosDistanceRatio = cos(distanceRatio); // precalc cos
        final double sinDistanceRatio = sin(distanceRatio); // precalc sin
        final double sinInitialLat = sin(initialLat); // precalc sin
        final double sinDistanceCosLat = sinDistanceRatio * cos(initialLat);
        // The sine of the destination latitude is kept rather than the latitude itself, because
        // the longitude formula below needs it. asin is taken only when the result is built.
        final double sinDestinationLat = cosDistanceRatio * sinInitialLat + cos(course) * sinDistanceCosLat;
        final double destinationLon = initialLon + atan2(sinDistanceCosLat * sin(course), cosDistanceRatio - sinInitialLat * sinDestinationLat);

        return new com.mapbox.mapboxsdk.geometry.LatLng(toDegrees(asin(sinDestinationLat)), toDegrees(destinationLon));
    }


}
