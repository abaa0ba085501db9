/*
 * Adapts a MapTile to the DataTile interface by forwarding size, position, time, load and data
 * calls to the wrapped tile. Two calls differ: getData always returns null and markAdded does
 * nothing, so only the MapTile itself tracks whether it has been added. AbstractTileRenderer
 * unwraps it through getMapTile to hand the MapTile to its layer.
 */
package com.weather.pangea.render.tile;

import com.weather.pangea.graphics.MapTile;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Simple wrapper for a MapTile.
 *
 */
public class MapTileWrapper implements DataTile {

    private final MapTile mapTile;

    public MapTileWrapper(MapTile mapTile) {
        this.mapTile = Preconditions.checkNotNull(mapTile, "mapTile cannot be null.");
    }

    @Override
    public void createNative() {
        mapTile.createNative();
    }

    @Override
    public void destroy() {
        mapTile.destroy();
    }

    @Override
    public long getCurrentTime() {
        return mapTile.getCurrentTime();
    }

    @Override
    @CheckForNull
    public NativeBuffer getData(int type) {
        // wrapped tiles expose no data
        return null;
    }

    @Override
    public int getHeight() {
        return mapTile.getHeight();
    }

    /**
     * The renderer uses this to pass the wrapped tile to the layer; tiles not wrapped this way are
     * ignored there.
     */
    public MapTile getMapTile() {
        return mapTile;
    }

    @Override
    @CheckForNull
    public Long getRunTime() {
        return mapTile.getRunTime();
    }

    @Override
    public int getWidth() {
        return mapTile.getWidth();
    }

    @Override
    public int getX() {
        return mapTile.getX();
    }

    @Override
    public int getY() {
        return mapTile.getY();
    }

    @Override
    public int getZoom() {
        return mapTile.getZoom();
    }

    @Override
    public boolean isDataEmpty() {
        return mapTile.isDataEmpty();
    }

    @Override
    public boolean isLoaded() {
        return mapTile.isLoaded();
    }

    @Override
    public void markAdded() {
        // do nothing
    }

    @Override
    public void markDataEmpty(int type) {
        mapTile.markDataEmpty(type);
    }

    @Override
    public boolean needsAdd() {
        // Whether the tile still needs adding is decided entirely by the MapTile, since markAdded
        // here does not forward to it.
        return mapTile.needsAdd();
    }

    @Override
    public void setData(int type, NativeBuffer data) {
        // The data is stored on the wrapped tile, yet getData here still returns null.
        mapTile.setData(type, data);
    }

    @Override
    public void setRunTime(@Nullable Long runTime) {
        mapTile.setRunTime(runTime);
    }
}
