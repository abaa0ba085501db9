/*
 * Draws radar data tiles through a RadarLayerWrapper, which is built from the current shader and
 * palette whenever the base renderer asks for a layer. The shader, the palette and the wrapper
 * share one lock, so tile creation, layer teardown and shader or palette swaps do not interleave.
 * A new shader or palette is stored for later layers and also pushed to the live wrapper if there
 * is one. createTile works only between createLayer and destroyLayer; outside that window it fails
 * its state check.
 */
package com.weather.pangea.render.tile.radar;

import android.graphics.Bitmap;

import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.graphics.MapRect;
import com.weather.pangea.graphics.MapTileLayer;
import com.weather.pangea.graphics.RadarTile;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.map.PangeaCoordProvider;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.render.ShaderSource;
import com.weather.pangea.render.tile.AbstractTileRenderer;
import com.weather.pangea.render.tile.DataTile;
import com.weather.pangea.render.tile.GraphicsWrapper;
import com.weather.pangea.render.tile.MapTileWrapper;

import javax.annotation.Nullable;

import net.jcip.annotations.GuardedBy;
import net.jcip.annotations.ThreadSafe;

@ThreadSafe
public class SimpleRadarRenderer extends AbstractTileRenderer implements RadarRenderer {
    /**
     * Guards the shader, the palette and the layer wrapper; the getters also take it so they
     * return the latest values.
     */
    private final Object lock = new Object();
    @GuardedBy("lock") private ShaderSource radarShaderSource;
    @GuardedBy("lock") private Bitmap paletteImage;
    @Nullable @GuardedBy("lock") private RadarLayerWrapper layerWrapper;

    public SimpleRadarRenderer(final PangeaCoordProvider coordProvider, final ShaderSource radarShader, final Bitmap palette) {
        super(coordProvider);

        this.radarShaderSource = Preconditions.checkNotNull(radarShader, "radarShaderSource cannot be null");
        this.paletteImage = Preconditions.checkNotNull(palette, "palette cannot be null");
    }

    /**
     * Lets a graphics wrapper be injected. Unlike the public constructor, it does not null-check
     * the shader or the palette.
     */
    SimpleRadarRenderer(final PangeaCoordProvider pangeaCoordProvider,
                        final GraphicsWrapper mapGraphics, final ShaderSource radarShader, final Bitmap palette) {
        super(pangeaCoordProvider, mapGraphics);
        radarShaderSource = radarShader;
        paletteImage = palette;
    }

    @Override
    protected MapTileLayer createLayer() {
        synchronized (lock) {
            final MapGraphics graphicsWrapper = getMapGraphics();
            // The wrapper is kept so that createTile, destroyLayer and the setters can reach the
            // layer returned here.
            layerWrapper = createLayerWrapper(radarShaderSource, paletteImage, graphicsWrapper);
            return layerWrapper.getTileLayer();
        }
    }

    /**
     * An override point for supplying a different wrapper built from the same shader, palette and
     * graphics.
     */
    protected RadarLayerWrapper createLayerWrapper(final ShaderSource radarShader, final Bitmap palette, final MapGraphics graphicsWrapper) {
        return new RadarLayerWrapper(radarShader, palette, graphicsWrapper);
    }

    @Override
    public DataTile createTile(final ProductInfo productInfo, final Tile coord, final long timestamp) {
        Preconditions.checkNotNull(productInfo, "productInfo cannot be null");
        Preconditions.checkNotNull(coord, "tile cannot be null");

        // The bounds are projected outside the lock, because only the access to the wrapper needs
        // it.
        final MapRect tileBounds = projectBounds(coord.getBounds());
        final MapRect screenBounds = getProjectedScreenBounds();

        final RadarTile tile;
        synchronized (lock) {
            // A call made before createLayer or after destroyLayer throws here instead of reaching
            // a null wrapper.
            Preconditions.checkState(layerWrapper != null, "cannot create tile before layer is created");
            tile = layerWrapper.createTile(productInfo, coord, timestamp, tileBounds, screenBounds);
        }

        // The radar tile is wrapped so that it can be returned as the generic DataTile type.
        return new MapTileWrapper(tile);
    }

    @Override
    protected void destroyLayer() {
        // The base teardown runs first. The wrapper is then destroyed and cleared, so later
        // createTile calls fail the state check until a new layer is created.
        super.destroyLayer();
        synchronized (lock) {
            if (layerWrapper != null) {
                layerWrapper.destroy();
                layerWrapper = null;
            }
        }
    }

    Bitmap getPaletteImage() {
        synchronized (lock) {
            return paletteImage;
        }
    }

    ShaderSource getRadarShader() {
        synchronized (lock) {
            return radarShaderSource;
        }
    }

    @Override
    public void setPalette(final Bitmap paletteImage) {
        // A null palette is rejected before anything is stored.
        Preconditions.checkNotNull(paletteImage, "cannot set palette to a null image");
        synchronized (lock) {
            this.paletteImage = paletteImage;
            if (layerWrapper != null) {
                layerWrapper.setPalette(paletteImage);
            }
        }
    }

    @Override
    public void setRadarShader(final ShaderSource radarShaderSource) {
        Preconditions.checkNotNull(radarShaderSource, "shaderSource cannot be null");
        synchronized (lock) {
            // The shader is stored even when no layer exists, so the next createLayer builds with
            // it.
            this.radarShaderSource = radarShaderSource;
            if (layerWrapper != null) {
                layerWrapper.setRadarShader(this.radarShaderSource);
            }
        }
    }
}
