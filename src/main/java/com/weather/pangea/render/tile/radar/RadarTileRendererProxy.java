/*
 * Exposes a RadarAdvectionRenderer through the read-only proxy base while still letting callers
 * add tiles, add a tile with a placeholder and report a removed tile. Each of these calls is
 * forwarded unchanged to the delegate.
 */
package com.weather.pangea.render.tile.radar;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.render.tile.DataTile;
import com.weather.pangea.render.tile.ReadOnlyTileRendererProxy;

import net.jcip.annotations.ThreadSafe;

/**
 * Proxy to restrict functionality for {@link RadarAdvectionRenderer}.
 *
 * Available functionality: DO NOT REQUEST TILES, This is for view mediation only.
 */
@ThreadSafe
class RadarTileRendererProxy extends ReadOnlyTileRendererProxy {

    /**
     * Kept as the concrete type so the three forwarding methods reach RadarAdvectionRenderer
     * directly. The null check runs after the base constructor has already received the delegate.
     */
    private final RadarAdvectionRenderer delegate;

    RadarTileRendererProxy(final RadarAdvectionRenderer delegate) {
        super(delegate);
        this.delegate = Preconditions.checkNotNull(delegate, "delegate");
    }

    @Override
    public void addTileWithPlaceholder(final DataTile tile, final DataTile placeholderTile) {
        delegate.addTileWithPlaceholder(tile, placeholderTile);
    }

    @Override
    public void addTiles(final Iterable<DataTile> tiles) {
        delegate.addTiles(tiles);
    }

    @Override
    public void onTileRemoved(final DataTile tile) {
        delegate.onTileRemoved(tile);
    }
}
