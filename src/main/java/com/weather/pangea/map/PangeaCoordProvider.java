package com.weather.pangea.map;

import android.graphics.PointF;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.graphics.MapRect;

import net.jcip.annotations.Immutable;

/**
 * Converts between positions and map points: Web Mercator metres (EPSG:3857), x growing eastward
 * and y northward, with the origin where the equator meets the prime meridian.
 */
@Immutable
public class PangeaCoordProvider {
    private static final double EARTH_RADIUS_METERS = 6378137.0;
    private static final double MAX_LATITUDE = 85.05112877980659;

    private static double toX(double longitude) {
        return EARTH_RADIUS_METERS * Math.toRadians(longitude);
    }

    private static double toY(double latitude) {
        double clamped = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        return EARTH_RADIUS_METERS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(clamped) / 2));
    }

    /**
     * @return how many metres on the ground one map point spans at the latitude
     */
    public double getMetersPerMapPointAtLatitude(double latitude) {
        return Math.cos(Math.toRadians(latitude));
    }

    public LatLng getLatLngForProjectedPoint(PointF point) {
        double longitude = Math.toDegrees(point.x / EARTH_RADIUS_METERS);
        double latitude = Math.toDegrees(2 * Math.atan(Math.exp(point.y / EARTH_RADIUS_METERS)) - Math.PI / 2);
        return new LatLng(latitude, longitude);
    }

    /**
     * Latitudes are cut at the edges of the Web Mercator square.
     */
    public MapRect getProjectedRectForLatLngBounds(LatLngBounds bounds) {
        LatLng northEast = bounds.getNorthEast();
        LatLng southWest = bounds.getSouthWest();
        return new MapRect((float) toX(southWest.getLongitude()), (float) toY(northEast.getLatitude()),
                (float) toX(northEast.getLongitude()), (float) toY(southWest.getLatitude()));
    }
}
