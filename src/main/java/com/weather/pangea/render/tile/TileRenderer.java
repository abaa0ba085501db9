package com.weather.pangea.render.tile;

import com.weather.pangea.geom.Tile;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.render.Renderer;

/**
 * Draws a tile layer's tiles for the current time. Tiles, placeholders and the time are queued
 * and take effect together in {@link #applyBatchUpdates()}.
 */
public interface TileRenderer extends Renderer {

    /**
     * @return the time being drawn, or -1 for none
     */
    long getDisplayTime();

    long getCurrentTime();

    float getOpacity();

    void setOpacity(float opacity);

    int getPlaceholderTransitionTime();

    void setPlaceholderTransitionTime(int transitionTimeMillis);

    int getLevelOfDetail();

    void setLevelOfDetail(int levelOfDetail);

    DataTile createTile(ProductInfo productInfo, Tile tile, long time);

    void addTiles(Iterable<DataTile> tiles);

    /**
     * Shows the placeholder until the tile is ready.
     */
    void addTileWithPlaceholder(DataTile tile, DataTile placeholder);

    void applyBatchUpdates();

    void setCurrentTime(long currentTime, long displayTime);

    void removeTime(long time);

    void onTileRemoved(DataTile tile);
}
