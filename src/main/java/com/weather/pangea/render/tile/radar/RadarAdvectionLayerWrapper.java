/*
 * Extends the radar layer wrapper with a second, motion shader. The constructor compiles that
 * shader from its own source and attaches it to the tile layer. createMotionTile builds
 * RadarMotionTiles from product metadata and projected bounds, and addMotionTile hands them to the
 * layer. setRadarMotionShader replaces the shader in place, and destroy releases it before the
 * base shader and palette. It holds no lock, so callers must serialize access.
 */
package com.weather.pangea.render.tile.radar;

import android.graphics.Bitmap;

import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.graphics.MapRect;
import com.weather.pangea.graphics.MapTile;
import com.weather.pangea.graphics.RadarMotionTile;
import com.weather.pangea.graphics.RadarShader;
import com.weather.pangea.map.PangeaCoordProvider;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductMetaData;
import com.weather.pangea.render.ShaderSource;

import net.jcip.annotations.NotThreadSafe;

import static com.weather.pangea.internal.Preconditions.checkNotNull;

/**
 * This class wraps a {@link RadarTileLayer} and additionally manages the lifecycle of the radar motion shader.
 */
@NotThreadSafe class RadarAdvectionLayerWrapper extends RadarLayerWrapper {

    /**
     * Set once the constructor finishes; replaced only by setRadarMotionShader.
     */
    private RadarShader radarMotionShader;

    RadarAdvectionLayerWrapper(ShaderSource radarShaderSource, ShaderSource radarMotionShaderSource,
                               Bitmap paletteImage, MapGraphics mapGraphics, PangeaCoordProvider coordProvider) {
        super(radarShaderSource, paletteImage, mapGraphics);
        checkNotNull(radarMotionShaderSource, "radarMotionShaderSource cannot be null");

        // The base constructor has already built tileLayer, so the motion shader can be attached
        // immediately.
        radarMotionShader = createAndCompileRadarShader(radarMotionShaderSource);
        tileLayer.setMotionShader(radarMotionShader);
    }

    void addMotionTile(MapTile mapTile) {
        checkNotNull(mapTile, "mapTile cannot be null");
        // The cast expects tiles made by createMotionTile; any other MapTile type throws
        // ClassCastException.
        tileLayer.addMotionTile((RadarMotionTile) mapTile);
    }

    RadarMotionTile createMotionTile(ProductInfo productInfo, Tile tile, long timeStamp, MapRect projectedBounds,
                                     MapRect projectedScreenBounds) {
        checkNotNull(productInfo, "productInfo cannot be null");
        checkNotNull(tile, "tile cannot be null");
        checkNotNull(projectedBounds, "projectedBounds cannot be null");
        checkNotNull(projectedScreenBounds, "projectedScreenBounds cannot be null");

        ProductMetaData metaData = productInfo.getMetaData();
        return new RadarMotionTile(projectedBounds, metaData.getTileWidth(), metaData.getTileHeight(),
                projectedScreenBounds, tile.getX(), tile.getY(), tile.getZoom(), timeStamp);
    }

    @Override
    void destroy() {
        // Releases the motion shader first; the base wrapper then releases the radar shader and
        // the palette.
        radarMotionShader.destroy();
        super.destroy();
    }

    /**
     * The new shader is compiled and attached before the old one is destroyed, so the layer never
     * holds a destroyed motion shader.
     */
    void setRadarMotionShader(ShaderSource newShaderSource) {
        checkNotNull(newShaderSource, "shaderSource cannot be null");
        RadarShader oldMotionShader = radarMotionShader;
        radarMotionShader = createAndCompileRadarShader(newShaderSource);
        tileLayer.setMotionShader(radarMotionShader);
        oldMotionShader.destroy();
    }
}
