/*
 * Owns the graphics resources behind a radar tile layer: a compiled radar shader and a palette
 * texture built from a bitmap. Both are created in the constructor and passed to a new
 * RadarTileLayer. setPalette and setRadarShader replace one resource at a time: they create the
 * new one, attach it to the layer and only then destroy the old one. destroy releases both. It
 * also builds RadarTiles from product metadata and projected bounds, and holds no lock, so callers
 * must serialize access.
 */
package com.weather.pangea.render.tile.radar;

import android.graphics.Bitmap;
import android.support.annotation.VisibleForTesting;

import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.DataType;
import com.weather.pangea.graphics.ImageFormat;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.graphics.MapRect;
import com.weather.pangea.graphics.RadarShader;
import com.weather.pangea.graphics.RadarTile;
import com.weather.pangea.graphics.RadarTileLayer;
import com.weather.pangea.graphics.Texture;
import com.weather.pangea.graphics.TextureFilter;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductMetaData;
import com.weather.pangea.render.ImageData;
import com.weather.pangea.render.ShaderSource;

import net.jcip.annotations.NotThreadSafe;

import static com.weather.pangea.internal.Preconditions.checkNotNull;

/**
 * This class wraps a {@link RadarTileLayer} and manages the lifecycle of the radar shader and palette texture.
 */
@NotThreadSafe class RadarLayerWrapper {

    /**
     * Created once in the constructor and kept for the wrapper's life; subclasses attach extra
     * shaders to it.
     */
    protected final RadarTileLayer tileLayer;
    protected final MapGraphics mapGraphics;

    private RadarShader radarShader;
    private Texture palette;

    RadarLayerWrapper(ShaderSource radarShaderSource, Bitmap paletteImage,
            MapGraphics mapGraphics) {
        // Must be set first, because both the shader and the palette texture are created through
        // it.
        this.mapGraphics = checkNotNull(mapGraphics, "mapGraphics cannot be null");

        radarShader = createAndCompileRadarShader(radarShaderSource);
        palette = createPaletteTexture(paletteImage);
        tileLayer = createRadarLayer(radarShader, palette);
    }

    /**
     * Uploads the bitmap's pixels as an RGBA byte texture sized to the bitmap, using nearest
     * filtering for both filters so neighbouring palette entries are not blended when sampled.
     */
    private Texture createPaletteTexture(Bitmap paletteImage) {
        return mapGraphics.createTexture(
                paletteImage.getWidth(),
                paletteImage.getHeight(),
                DataType.BYTE,
                ImageFormat.RGBA,
                ImageFormat.RGBA,
                true,
                TextureFilter.NEAREST,
                TextureFilter.NEAREST,
                new ImageData(checkNotNull(paletteImage, "palette image cannot be null")).getData(),
                null);
    }

    /**
     * Final, so the base radar shader and the subclass's motion shader share one
     * register-then-compile order: the shader is added to the map graphics before compile.
     */
    protected final RadarShader createAndCompileRadarShader(ShaderSource shaderSource) {
        RadarShader newRadarShader = createRadarShader();
        mapGraphics.addShader(newRadarShader);
        newRadarShader.compile(shaderSource.getVertexSource(), shaderSource.getFragmentSource());
        return newRadarShader;
    }

    /**
     * Package-visible so tests can substitute their own layer or shader.
     */
    @VisibleForTesting
    RadarTileLayer createRadarLayer(RadarShader radarShader, Texture palette) {
        return new RadarTileLayer(radarShader, palette);
    }

    @VisibleForTesting
    RadarShader createRadarShader() {
        return new RadarShader();
    }

    /**
     * Tile dimensions come from product metadata; the projected bounds must already be computed by
     * the caller.
     */
    RadarTile createTile(
            ProductInfo productInfo, Tile tile, long timeStamp, MapRect projectedBounds,
            MapRect projectedScreenBounds) {
        checkNotNull(productInfo, "productInfo cannot be null");
        checkNotNull(tile, "tile cannot be null");
        ProductMetaData metaData = productInfo.getMetaData();
        return new RadarTile(projectedBounds, metaData.getTileWidth(), metaData.getTileHeight(),
                projectedScreenBounds, tile.getX(), tile.getY(), tile.getZoom(), timeStamp);
    }

    void destroy() {
        radarShader.destroy();
        palette.destroy();
    }

    RadarTileLayer getTileLayer() {
        return tileLayer;
    }

    /**
     * The new texture is attached to the layer before the old one is destroyed, so the layer never
     * references a destroyed palette.
     */
    void setPalette(Bitmap newImage) {
        checkNotNull(newImage, "cannot set palette to a null image");
        Texture oldPalette = palette;
        palette = createPaletteTexture(newImage);
        tileLayer.setPaletteTexture(palette);
        oldPalette.destroy();
    }

    /**
     * Uses the same create, attach, then destroy order as setPalette.
     */
    void setRadarShader(ShaderSource newShaderSource) {
        checkNotNull(newShaderSource, "shaderSource cannot be null");
        RadarShader oldRadarShader = radarShader;
        radarShader = createAndCompileRadarShader(newShaderSource);
        tileLayer.setShader(radarShader);
        oldRadarShader.destroy();
    }
}
