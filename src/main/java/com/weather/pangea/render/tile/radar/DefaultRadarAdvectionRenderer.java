package com.weather.pangea.render.tile.radar;

import android.graphics.Bitmap;
import android.support.annotation.VisibleForTesting;

import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.graphics.MapRect;
import com.weather.pangea.graphics.MapTile;
import com.weather.pangea.map.PangeaCoordProvider;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.render.ShaderSource;
import com.weather.pangea.render.tile.GraphicsWrapper;
import com.weather.pangea.render.tile.TileRenderer;

import javax.annotation.Nullable;

import net.jcip.annotations.GuardedBy;
import net.jcip.annotations.ThreadSafe;

import static com.weather.pangea.internal.Preconditions.checkNotNull;
import static com.weather.pangea.internal.Preconditions.checkState;

/**
 * The default implementation of a {@link RadarAdvectionRenderer}. This class manages the lifecycle of the radar
 * motion shader and its set of {@link RadarMotionTile}s, and is notified of radar frame updates through {@link
 * #setAdvectionTime(long, long, long)}.
 *
 * @see RadarShader
 * @see RadarMotionTile
 * @see RadarTileLayer
 */
@ThreadSafe
public class DefaultRadarAdvectionRenderer extends SimpleRadarRenderer implements RadarAdvectionRenderer {

    /**
     * This lock is separate from any lock in the superclass. It guards the motion shader source,
     * nextTime and layerWrapper.
     */
    private final Object lock = new Object();

    @GuardedBy("lock")
    private ShaderSource radarMotionShaderSource;

    /**
     * Stays -1 until setAdvectionTime is first called. postLayerInit passes it to the layer
     * unchanged.
     */
    @GuardedBy("lock")
    private long nextTime = -1;

    @Nullable
    @GuardedBy("lock")
    private RadarAdvectionLayerWrapper layerWrapper;

    /**
     * Creates a new instance.
     *
     * @param coordProvider pangea coord provider for projecting bounds
     * @param radarShaderSource the radar shader source
     * @param radarMotionShaderSource the radar motion shader source
     * @param paletteImage the default palette image
     */
    public DefaultRadarAdvectionRenderer(PangeaCoordProvider coordProvider, ShaderSource radarShaderSource,
                                         ShaderSource radarMotionShaderSource, Bitmap paletteImage) {
        super(coordProvider, radarShaderSource, paletteImage);
        this.radarMotionShaderSource = checkNotNull(radarMotionShaderSource, "radarMotionShaderSource cannot be null");
    }

    DefaultRadarAdvectionRenderer(PangeaCoordProvider coordProvider, GraphicsWrapper graphicsWrapper,
                                         ShaderSource radarShaderSource, ShaderSource radarMotionShaderSource,
                                         Bitmap paletteImage) {
        super(coordProvider, graphicsWrapper, radarShaderSource, paletteImage);
        this.radarMotionShaderSource = checkNotNull(radarMotionShaderSource, "radarMotionShaderSource cannot be null");
    }

    @Override
    public void addRadarMotionTile(MapTile mapTile) {
        // Fails until createLayerWrapper has run, because the tile has no layer to go to before
        // then.
        synchronized (lock) {
            // precondition(s)
            checkState(layerWrapper != null, "graphics must be initialized ");

            layerWrapper.addMotionTile(mapTile);
        }
    }

    @Override
    protected RadarLayerWrapper createLayerWrapper(ShaderSource shaderSource, Bitmap paletteImage, MapGraphics
            graphics) {
        // Called during layer creation. The same wrapper is kept so motion tiles, motion shader
        // changes and time changes reach it. The current motion shader source is used, so a source
        // set before the layer existed takes effect here.
        synchronized (lock) {
            layerWrapper = createRadarLayerWrapper(shaderSource, radarMotionShaderSource, paletteImage, graphics,
                    getPangeaCoordProvider());
            return layerWrapper;
        }
    }

    @Override
    public MapTile createMotionTile(ProductInfo productInfo, Tile tile, long timeStamp) {
        checkNotNull(productInfo, "productInfo cannot be null");
        checkNotNull(tile, "tile cannot be null");
        // Bounds are projected before taking the lock. Only the wrapper access needs it.
        MapRect projectedBounds = projectBounds(tile.getBounds());
        MapRect projectedScreenBounds = getProjectedScreenBounds();
        synchronized (lock) {
            // precondition(s)
            checkState(layerWrapper != null, "cannot create tile before layer is created");

            return layerWrapper.createMotionTile(productInfo, tile, timeStamp, projectedBounds, projectedScreenBounds);
        }
    }

    /**
     * Creates the layer wrapper. This method is visible so that unit tests can provide their own version.
     *
     * @param radarShaderSource the radar shader source
     * @param radarMotionShaderSource the radar motion shader source
     * @param paletteImage the default palette image
     * @param graphics the map graphics
     * @param coordProvider pangea coord provider
     * @return a new {@link RadarAdvectionLayerWrapper}
     */
    @VisibleForTesting
    RadarAdvectionLayerWrapper createRadarLayerWrapper(ShaderSource radarShaderSource,
                                                       ShaderSource radarMotionShaderSource,
                                                       Bitmap paletteImage, MapGraphics graphics,
                                                       PangeaCoordProvider coordProvider) {
        return new RadarAdvectionLayerWrapper(radarShaderSource, radarMotionShaderSource, paletteImage, graphics,
                coordProvider);
    }

    /**
     * {@inheritDoc} The time change is queued on the renderer's command queue and is not applied to the tile layer
     * until {@link #applyBatchUpdates()} is called. The next time is also kept so it can be set on the tile layer
     * when the layer is created.
     *
     * @param currentTime the current time
     * @param displayTime the time to display
     * @param nextTime the next time to display
     */
    @Override
    public void setAdvectionTime(long currentTime, long displayTime, long nextTime) {
        synchronized (lock) {
            // Stored at once so a layer created later starts with this value in postLayerInit. An
            // existing layer only sees the change when the queued TimeChanger runs in
            // applyBatchUpdates.
            this.nextTime = nextTime;
        }
        setLocalCurrentTime(currentTime, displayTime);
        queueBatchEntry(new TimeChanger(currentTime, displayTime, nextTime));
    }

    @Override
    public void setRadarMotionShader(ShaderSource newShaderSource) {
        checkNotNull(newShaderSource, "shaderSource cannot be null");
        synchronized (lock) {
            radarMotionShaderSource = newShaderSource;
            // Without a layer, the source is just kept for createLayerWrapper.
            if (layerWrapper != null) {
                layerWrapper.setRadarMotionShader(radarMotionShaderSource);
            }
        }
    }

    @Override
    public TileRenderer getRadarMotionRenderer() {
        // A new proxy is returned on each call. Both proxies forward to this renderer.
        return new RadarMotionTileRendererProxy(this);
    }

    @Override
    public TileRenderer getRadarRenderer() {
        return new RadarTileRendererProxy(this);
    }

    @Override
    public long getDisplayTime() {
        // Reports getExactTime, the same value postLayerInit passes to the layer as display time.
        return getExactTime();
    }

    /**
     * Sets the current and next time on the layer once it is created.
     */
    @Override
    protected void postLayerInit() {
        super.postLayerInit();
        synchronized (lock) {
            // precondition(s)
            checkState(layerWrapper != null, "layer must be created by end of initialized graphics");

            layerWrapper.getTileLayer().setCurrentAndNextTime(getCurrentTime(), getExactTime(), nextTime);
        }
    }

    /**
     * Executes a time change on the tile layer.
     */
    private class TimeChanger implements Runnable {
        /**
         * Times are captured when queued, so each entry applies its own values even if nextTime
         * changes later.
         */
        private final long currentTime;
        private final long displayTime;
        private final long nextTime;

        TimeChanger(long currentTime, long displayTime, long nextTime) {
            this.currentTime = currentTime;
            this.displayTime = displayTime;
            this.nextTime = nextTime;
        }

        @Override
        public void run() {
            synchronized (lock) {
                // If no layer exists when the queued change runs, it is dropped. postLayerInit
                // applies the stored times once the layer is created.
                if (layerWrapper != null) {
                    layerWrapper.getTileLayer().setCurrentAndNextTime(currentTime, displayTime, nextTime);
                }
            }
        }
    }
}
