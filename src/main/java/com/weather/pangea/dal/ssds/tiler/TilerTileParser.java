package com.weather.pangea.dal.ssds.tiler;

import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.graphics.RadarMotionTile;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.map.PangeaCoordProvider;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.jcip.annotations.ThreadSafe;

/**
 * Reads the tiles the tile service sends: a grid of little-endian 32-bit values, row by row from
 * the north-west corner. A radar motion tile holds two grids, u then v, in miles per hour, which
 * become motion in map points per minute.
 */
@ThreadSafe
public class TilerTileParser {
    /** The product type of radar motion, whose tiles hold both components. */
    private static final int MOTION_TYPE = RadarMotionTile.U_TYPE;

    private final PangeaCoordProvider coordProvider;
    private final RadarMotionDataConverter motionConverter;

    public TilerTileParser(PangeaCoordProvider coordProvider) {
        this.coordProvider = Preconditions.checkNotNull(coordProvider, "coordProvider cannot be null");
        this.motionConverter = new RadarMotionTileDataConverter(coordProvider);
    }

    /**
     * @return the tile's data, in native byte order
     */
    public NativeBuffer parse(byte[] body, int productType, Tile tile, int width, int height) {
        ByteBuffer values = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        if (productType == MOTION_TYPE) {
            FloatBuffer u = values.asFloatBuffer();
            FloatBuffer v = ((ByteBuffer) values.position(width * height * 4)).slice()
                    .order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            return motionConverter.convertToMapPoints(coordProvider.getProjectedRectForLatLngBounds(tile.getBounds()),
                    width, height, u, v);
        }
        NativeBuffer data = NativeBuffer.allocate(body.length);
        ByteBuffer buffer = data.getBuffer().order(ByteOrder.nativeOrder());
        buffer.asIntBuffer().put(values.asIntBuffer());
        return data;
    }
}
