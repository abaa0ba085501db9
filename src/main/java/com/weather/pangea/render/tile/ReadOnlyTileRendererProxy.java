/*
 * Wraps another TileRenderer so callers can read its state and create tiles through it but cannot
 * change it. Every getter and createTile forward to the delegate. Every method that adds tiles,
 * changes time, opacity, level of detail or placeholder timing, reacts to zoom or removal, or runs
 * the lifecycle has an empty body. Subclasses can override selected no-ops to open up specific
 * operations.
 */
package com.weather.pangea.render.tile;

import android.support.annotation.FloatRange;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.model.tile.ProductInfo;

import net.jcip.annotations.ThreadSafe;

import static com.weather.pangea.internal.Preconditions.checkNotNull;

/**
 * A proxy object for a {@link TileRenderer} that disables calls that would try to modify the delegate object.
 */
@ThreadSafe
public class ReadOnlyTileRendererProxy implements TileRenderer {

    /**
     * Required non-null; the constructor rejects null through checkNotNull.
     */
    private final TileRenderer delegate;

    public ReadOnlyTileRendererProxy(TileRenderer delegate) {
        this.delegate = checkNotNull(delegate, "delegate cannot be null");
    }

    @Override
    public long getDisplayTime() {
        return delegate.getDisplayTime();
    }

    @Override
    public long getCurrentTime() {
        return delegate.getCurrentTime();
    }

    @Override
    public float getOpacity() {
        return delegate.getOpacity();
    }

    @Override
    public int getPlaceholderTransitionTime() {
        return delegate.getPlaceholderTransitionTime();
    }

    @Override
    public int getLevelOfDetail() {
        return delegate.getLevelOfDetail();
    }

    /**
     * Ignored rather than rejected, so a caller of any mutating method gets no error and the
     * delegate is left untouched.
     */
    @Override
    public void addTileWithPlaceholder(DataTile tile, DataTile placeholder) {
    }

    @Override
    public void addTiles(Iterable<DataTile> tiles) {
    }

    @Override
    public void applyBatchUpdates() {
    }

    /**
     * Tile creation is allowed through, but a tile made here cannot be added via this proxy
     * because addTiles does nothing.
     */
    @Override
    public DataTile createTile(ProductInfo productInfo, Tile tile, long timeStamp) {
        return delegate.createTile(productInfo, tile, timeStamp);
    }

    @Override
    public void destroy() {
    }

    @Override
    public void initialize(PangeaConfig config) {
    }

    @Override
    public void onTileRemoved(DataTile tile) {
    }

    @Override
    public void onZoomBegin() {
    }

    @Override
    public void onZoomEnd() {
    }

    @Override
    public void removeTime(long timeStamp) {
    }

    @Override
    public void setCurrentTime(long currentTime, long displayTime) {
    }

    @Override
    public void setLevelOfDetail(int levelOfDetail) {
    }

    @Override
    public void setOpacity(@FloatRange(from = 0.0, to = 1.0) float opacity) {
    }

    @Override
    public void setPlaceholderTransitionTime(int transitionTime) {
    }

    @Override
    public void update(LatLngBounds viewBounds, int zoom) {
    }
}
