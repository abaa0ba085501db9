package com.weather.pangea.dal.ssds.tiler;

import com.weather.pangea.graphics.MapRect;
import com.weather.pangea.graphics.NativeBuffer;

import java.nio.FloatBuffer;

/**
 * Turns a tile's u and v motion grids into the motion data of a radar motion tile.
 */
interface RadarMotionDataConverter {
    NativeBuffer convertToMapPoints(MapRect tileBounds, int numXElements, int numYElements,
                                    FloatBuffer originalUComponent, FloatBuffer originalVComponent);
}
