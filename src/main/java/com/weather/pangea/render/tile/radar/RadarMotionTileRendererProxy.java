/*
 * Exposes the motion-tile side of a RadarAdvectionRenderer as a TileRenderer. createTile asks the
 * delegate for a motion tile and wraps it in a MapTileWrapper. addTiles unwraps each wrapper and
 * passes the MapTile back to the delegate, and removals are forwarded. All other mutators stay
 * disabled by the read-only base class.
 */
package com.weather.pangea.render.tile.radar;

import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.MapTile;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.render.tile.DataTile;
import com.weather.pangea.render.tile.MapTileWrapper;
import com.weather.pangea.render.tile.ReadOnlyTileRendererProxy;

import net.jcip.annotations.ThreadSafe;

import static com.weather.pangea.internal.Preconditions.checkNotNull;
import static com.weather.pangea.internal.Preconditions.checkState;

/**
 * A proxy object for a {@link RadarAdvectionRenderer} to manage radar motion tiles.
 */
@ThreadSafe class RadarMotionTileRendererProxy extends ReadOnlyTileRendererProxy {

    private final RadarAdvectionRenderer delegate;

    RadarMotionTileRendererProxy(RadarAdvectionRenderer delegate) {
        super(delegate);
        this.delegate = checkNotNull(delegate, "delegate cannot be null.");
    }

    private MapTile createMapTile(ProductInfo productInfo, Tile tile, long timeStamp) {
        return delegate.createMotionTile(productInfo, tile, timeStamp);
    }

    @Override
    public void addTiles(Iterable<DataTile> tiles) {
        for (DataTile tile : tiles) {
            // Only MapTileWrapper instances are accepted; checkState fails on the first other
            // tile, after any earlier tiles in the iterable have already been added.
            checkState(tile instanceof MapTileWrapper, "Must contain a MapTile.");
            delegate.addRadarMotionTile(((MapTileWrapper) tile).getMapTile());
        }
    }

    @Override
    public DataTile createTile(ProductInfo productInfo, Tile tile, long timeStamp) {
        return new MapTileWrapper(createMapTile(productInfo, tile, timeStamp));
    }

    @Override
    public int getLevelOfDetail() {
        // Reports -1 instead of forwarding the delegate's level of detail.
        return -1;
    }

    @Override
    public void onTileRemoved(DataTile tile) {
        delegate.onTileRemoved(tile);
    }
}
