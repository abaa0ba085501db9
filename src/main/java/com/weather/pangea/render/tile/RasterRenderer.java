/*
 * Draws map tiles through a raster shader. createLayer runs under the shared lock: it builds a
 * shader, registers it with the map graphics, compiles it from the current shader source and wraps
 * it in a raster tile layer. createTile turns a geographic tile plus product metadata into a
 * projected raster tile wrapped as a DataTile. setShader stores a new source and, only when a
 * layer already exists, rebuilds the shader and hands it to that layer. destroyLayer tears down
 * the base layer first and then the shader.
 */
package com.weather.pangea.render.tile;

import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.graphics.MapRect;
import com.weather.pangea.graphics.MapTileLayer;
import com.weather.pangea.graphics.RasterShader;
import com.weather.pangea.graphics.RasterTile;
import com.weather.pangea.graphics.RasterTileLayer;
import com.weather.pangea.map.PangeaCoordProvider;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductMetaData;
import com.weather.pangea.render.ShaderSource;

import javax.annotation.Nullable;

import net.jcip.annotations.GuardedBy;
import net.jcip.annotations.ThreadSafe;

import static com.weather.pangea.internal.Preconditions.checkNotNull;

/**
 * Renders tiles to the map using a raster shader. This class manages the lifecycle of the raster shader and the
 * tile layer that uses it.
 *
 * @see RasterTileLayer
 * @see RasterTile
 * @see RasterShader
 */
@ThreadSafe
public class RasterRenderer extends AbstractTileRenderer {

    /**
     * Guards shader and shaderSource; createLayer, destroyLayer and setShader all take it, so a
     * shader swap cannot interleave with layer creation or teardown.
     */
    private final Object lock = new Object();

    /**
     * Null until createLayer runs and again after destroyLayer; setShader uses this to decide
     * whether a live shader must be rebuilt.
     */
    @Nullable
    @GuardedBy("lock")
    private RasterShader shader;

    /**
     * Kept even when no layer exists, so a later createLayer compiles whichever source setShader
     * stored last.
     */
    @GuardedBy("lock")
    private ShaderSource shaderSource;

    /**
     * Creates a new instance.
     *
     * @param coordProvider pangea coord provider for projecting bounds
     * @param shaderSource shader source
     */
    public RasterRenderer(PangeaCoordProvider coordProvider, ShaderSource shaderSource) {
        super(coordProvider);
        this.shaderSource = checkNotNull(shaderSource, "shaderSource cannot be null");
    }

    /**
     * Passes a GraphicsWrapper to the base class along with the coord provider.
     */
    RasterRenderer(PangeaCoordProvider coordProvider, GraphicsWrapper graphicsWrapper, ShaderSource shaderSource) {
        super(coordProvider, graphicsWrapper);
        this.shaderSource = shaderSource;
    }

    @Override
    protected MapTileLayer createLayer() {
        synchronized (lock) {
            MapGraphics graphics = getMapGraphics();
            // The shader is added to the map graphics before compile is called; setShader repeats
            // the same add-then-compile order.
            shader = createShader();
            graphics.addShader(shader);
            shader.compile(shaderSource.getVertexSource(), shaderSource.getFragmentSource());
            return createRasterLayer(shader);
        }
    }

    protected RasterTileLayer createRasterLayer(RasterShader shader) {
        return new RasterTileLayer(shader);
    }

    protected RasterShader createShader() {
        return new RasterShader();
    }

    /**
     * Factory hook used by the public createTile, so a subclass can return its own RasterTile
     * type.
     */
    protected RasterTile createTile(MapRect projectedBounds, int tileWidth, int tileHeight,
                              MapRect projectedScreenBounds, int x, int y, int zoom, long timeStamp) {
        return new RasterTile(projectedBounds, tileWidth, tileHeight, projectedScreenBounds,
                              x, y, zoom, timeStamp);
    }

    @Override
    public DataTile createTile(ProductInfo productInfo, Tile tile, long timeStamp) {
        checkNotNull(productInfo, "productInfo cannot be null");
        checkNotNull(tile, "tile cannot be null");
        ProductMetaData metaData = productInfo.getMetaData();
        // Bounds are projected through the coord provider, tile size comes from the product
        // metadata rather than the tile, and the projected screen bounds are read at creation
        // time.
        RasterTile rasterTile = createTile(projectBounds(tile.getBounds()), metaData.getTileWidth(),
                                           metaData.getTileHeight(), getProjectedScreenBounds(), tile.getX(),
                                           tile.getY(), tile.getZoom(), timeStamp);
        return new MapTileWrapper(rasterTile);
    }

    @Override
    protected void destroyLayer() {
        // The base layer is torn down first, outside the lock; only then is the shader destroyed
        // and cleared.
        super.destroyLayer();
        synchronized (lock) {
            if (shader != null) {
                shader.destroy();
                shader = null;
            }
        }
    }

    /**
     * Updates the map tile shader.
     *
     * @param newShaderSource the new shader source
     */
    public void setShader(ShaderSource newShaderSource) {
        checkNotNull(newShaderSource, "shaderSource cannot be null");
        synchronized (lock) {
            shaderSource = newShaderSource;
            // With no live shader only the stored source changes, and the next createLayer picks
            // it up.
            if (shader != null) {
                // The old shader is destroyed before its replacement is created and compiled; the
                // cast below expects the graphics layer to be the RasterTileLayer that createLayer
                // returned.
                shader.destroy();
                shader = createShader();
                MapGraphics graphics = getMapGraphics();
                graphics.addShader(shader);
                shader.compile(newShaderSource.getVertexSource(), newShaderSource.getFragmentSource());
                ((RasterTileLayer) getGraphicsLayer()).setShader(shader);
            }
        }
    }
}
