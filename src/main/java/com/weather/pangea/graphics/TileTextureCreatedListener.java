package com.weather.pangea.graphics;

/**
 * Told when a tile's texture has been created from its data.
 */
public interface TileTextureCreatedListener<TileT> {
    void onTileTextureCreated(TileT tile);
}
