package com.weather.pangea.render.tile.radar;

import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.MapTile;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.render.ShaderSource;
import com.weather.pangea.render.tile.TileRenderer;

/**
 * Draws radar tiles moved along radar motion tiles between two radar times.
 */
public interface RadarAdvectionRenderer extends TileRenderer {

    /**
     * @return the renderer that takes the radar tiles
     */
    TileRenderer getRadarRenderer();

    /**
     * @return the renderer that takes the motion tiles
     */
    TileRenderer getRadarMotionRenderer();

    MapTile createMotionTile(ProductInfo productInfo, Tile tile, long time);

    void addRadarMotionTile(MapTile motionTile);

    /**
     * @param currentTime the radar time being moved
     * @param displayTime the time shown
     * @param nextTime the next radar time
     */
    void setAdvectionTime(long currentTime, long displayTime, long nextTime);

    void setRadarMotionShader(ShaderSource motionShaderSource);
}
