package com.weather.pangea.render.tile.radar;

import android.graphics.Bitmap;

import com.weather.pangea.render.ShaderSource;
import com.weather.pangea.render.tile.TileRenderer;

/**
 * Draws radar reflectivity tiles through a colour palette.
 */
public interface RadarRenderer extends TileRenderer {
    void setPalette(Bitmap paletteImage);

    void setRadarShader(ShaderSource radarShaderSource);
}
