/*
 * Converts a tile's two parallel float grids of U and V components into one native buffer of
 * interleaved scaled pairs. Rows are walked from top to bottom. For each row, the coordinate
 * provider gives the latitude at the row's center, and the U factor uses meters per map point at
 * that latitude. The V factor is computed once at latitude 0 and negated. Both input buffers are
 * read sequentially from their current positions and must hold numXElements times numYElements
 * values each.
 */
package com.weather.pangea.dal.ssds.tiler;

import android.graphics.PointF;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.graphics.MapRect;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.map.PangeaCoordProvider;
import com.weather.pangea.util.measurements.DistanceUnit;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

class RadarMotionTileDataConverter implements RadarMotionDataConverter {

    private static final double MINUTES_PER_HOUR = 60;
    private static final double METERS_PER_MILE = DistanceUnit.MILE.toMeters(1);

    private final PangeaCoordProvider coordProvider;

    RadarMotionTileDataConverter(PangeaCoordProvider coordProvider) {
        this.coordProvider = Preconditions.checkNotNull(coordProvider,
                "coordProvider cannot be null");
    }

    /**
     * Maps NaN cells to 0 so no NaN reaches the output; each call advances the buffer by one
     * float.
     */
    private float getNextFloatConvertingNaN(FloatBuffer buffer) {
        float result = buffer.get();
        if (Float.isNaN(result)) {
            return 0;
        }
        return result;
    }


    @Override
    public NativeBuffer convertToMapPoints(MapRect tileBounds, int numXElements, int numYElements,
                                           FloatBuffer originalUComponent,
                                           FloatBuffer originalVComponent) {
        double tileHeight = tileBounds.getTop() - tileBounds.getBottom();
        // Height of one row in map units; e.g. top 100, bottom 0 and 4 rows give 25.
        double yResolution = tileHeight / numYElements;

        double metersPerMapPointOrigin = coordProvider.getMetersPerMapPointAtLatitude(0);
        // Miles to map points, divided by 60 minutes per hour; the sign flip inverts every V
        // value, and the result is the same for all rows.
        double yNonScaleFactor = METERS_PER_MILE / -metersPerMapPointOrigin / MINUTES_PER_HOUR;

        // Starts at the left edge and the vertical center of the top row, which is 100 - 12.5 =
        // 87.5 in the example above.
        PointF mapPoint = new PointF(tileBounds.getLeft(), (float)(tileBounds.getTop() - yResolution / 2));

        // Two floats per cell, so a 256 by 256 grid needs 524288 bytes.
        NativeBuffer newBuffer = NativeBuffer.allocate(numXElements * numYElements * 2 * Float.BYTES);
        ByteBuffer byteBuffer = newBuffer.getBuffer().order(ByteOrder.nativeOrder());
        for (int yIdx = 0; yIdx < numYElements; ++yIdx) {

            Thread.yield(); // for better responsiveness

            LatLng currentLatLng = coordProvider.getLatLngForProjectedPoint(mapPoint);
            double latitude = currentLatLng.getLatitude();
            // Looked up again for each row because the provider is asked at that row's latitude.
            double metersPerMapPointForCurrentLatitude = coordProvider.getMetersPerMapPointAtLatitude(latitude);
            double xNonScaleFactor = METERS_PER_MILE / metersPerMapPointForCurrentLatitude / MINUTES_PER_HOUR;
            for (int xIdx = 0; xIdx < numXElements; ++xIdx) {

                float uComponentOfWind = getNextFloatConvertingNaN(originalUComponent);
                float vComponentOfWind = getNextFloatConvertingNaN(originalVComponent);
                // Each cell writes U then V, giving pairs in row-major order.
                byteBuffer.putFloat((float) (uComponentOfWind * xNonScaleFactor));
                byteBuffer.putFloat((float) (vComponentOfWind * yNonScaleFactor));

            }
            // Moves down one row to the next row's center.
            mapPoint.y -= yResolution;
        }
        ((Buffer) byteBuffer).position(0);
        // The position was rewound to 0 just before this return, so reads start at the first pair.
        return newBuffer;
    }
}
