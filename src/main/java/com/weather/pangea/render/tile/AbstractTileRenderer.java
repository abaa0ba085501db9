/*
 * Base for tile renderers that keeps render settings and a queue of deferred layer changes behind
 * one lock, and owns one MapTileLayer that the subclass creates. Level of detail, time, opacity
 * and placeholder transition time are stored even before the layer exists, and initialize pushes
 * them onto it and registers the layer with the GraphicsWrapper. Placeholder tiles and time
 * changes are queued and take effect only when applyBatchUpdates runs, while plain tile additions
 * go to the layer at once. destroyGraphics removes and destroys the layer before the graphics
 * themselves, after which initialize may be called again.
 */
package com.weather.pangea.render.tile;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.graphics.MapRect;
import com.weather.pangea.graphics.MapTile;
import com.weather.pangea.graphics.MapTileLayer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.map.PangeaCoordProvider;
import com.weather.pangea.render.GraphicsLayerRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.jcip.annotations.GuardedBy;
import net.jcip.annotations.ThreadSafe;

/**
 * Abstract class to serve as the basis of an animation renderer.
 */
@ThreadSafe
public abstract class AbstractTileRenderer implements TileRenderer, GraphicsLayerRenderer {

    private static final int DEFAULT_TRANSITION_TIME = 200;
    /**
     * Holds 1000 as a float so the division in convertMillisecondsToSeconds is done in floating
     * point rather than integer arithmetic.
     */
    private static final float SECONDS_IN_MILLISECONDS = TimeUnit.SECONDS.toMillis(1);
    /**
     * Guards every mutable field and the batch queue; the queued Runnables take this same lock
     * again while applyBatchUpdates holds it, which works because Java monitors are reentrant.
     */
    private final Object lock = new Object();

    private final PangeaCoordProvider pangeaCoordProvider;
    private final GraphicsWrapper graphicsWrapper;

    /**
     * Null before initialize and after destroyLayer; methods that touch it either run the
     * initialization check or skip the layer call.
     */
    @GuardedBy("lock")
    private MapTileLayer renderLayer;

    @Nullable
    @GuardedBy("lock")
    private LatLngBounds screenBounds;
    /**
     * Starts at -1 until set; the two time fields also start at -1, and all of them are pushed to
     * the layer as they are on initialize.
     */
    @GuardedBy("lock")
    private int levelOfDetail = -1;
    @GuardedBy("lock")
    private long currentTime = -1L;
    @GuardedBy("lock")
    private long exactTime = -1L;
    @GuardedBy("lock")
    private float opacity = 1.0f;
    //stored in milliseconds, but converted to seconds before passed to the native renderer
    @GuardedBy("lock")
    private int placeholderTransitionTime = DEFAULT_TRANSITION_TIME;
    /**
     * Deferred layer changes, run in insertion order by applyBatchUpdates, so of two queued
     * TimeSetters the later one wins.
     */
    @GuardedBy("lock")
    private final Collection<Runnable> batchChanges = new ArrayList<>();

    protected AbstractTileRenderer(PangeaCoordProvider pangeaCoordProvider) {
        this.pangeaCoordProvider = Preconditions.checkNotNull(pangeaCoordProvider,
                "pangeaCoordProvider cannot be null");
        graphicsWrapper = new GraphicsWrapper();
    }

    protected AbstractTileRenderer(PangeaCoordProvider pangeaCoordProvider, GraphicsWrapper graphicsWrapper) {
        this.pangeaCoordProvider = pangeaCoordProvider;
        this.graphicsWrapper = graphicsWrapper;
    }

    @GuardedBy("lock")
    private void checkGraphicsInitialized() {
        Preconditions.checkState(renderLayer != null,
                "cannot modify layer before initializing graphics or after destroying the graphics");
    }

    /**
     * Example: the default 200 ms becomes 200 / 1000f = 0.2 seconds.
     */
    private float convertMillisecondsToSeconds(int milliseconds) {
        return milliseconds / SECONDS_IN_MILLISECONDS;
    }

    @Override
    public void addTileWithPlaceholder(DataTile dataTile, DataTile parentMapTile) {
        Preconditions.checkNotNull(dataTile, "cannot add null MapTile");
        Preconditions.checkNotNull(parentMapTile, "cannot add tile with null parent tile");

        // Tiles of any other DataTile type, or a wrapper paired with a non-wrapper parent, are
        // silently ignored; a layer must still exist at queue time or the state check fails.
        if (dataTile instanceof MapTileWrapper && parentMapTile instanceof MapTileWrapper) {
            synchronized (lock) {
                checkGraphicsInitialized();
                final MapTile mapTile = ((MapTileWrapper) dataTile).getMapTile();
                final MapTile mapParentTile = ((MapTileWrapper) parentMapTile).getMapTile();
                // Only queued; the tile reaches the layer when applyBatchUpdates runs.
                batchChanges.add(new PlaceholderAdder(mapTile, mapParentTile));
            }
        }
    }

    @Override
    public void addTiles(Iterable<DataTile> dataTiles) {
        Preconditions.checkNotNull(dataTiles, "dataTiles cannot be null");
        // the lock is held while all tiles are added
        synchronized (lock) {
            checkGraphicsInitialized();
            for (DataTile dataTile : dataTiles) {
                // A null element fails this check after earlier tiles in the iterable have already
                // been added to the layer.
                Preconditions.checkNotNull(dataTile, "dataTile cannot be null");
                if (dataTile instanceof MapTileWrapper) {
                    MapTile mapTile = ((MapTileWrapper) dataTile).getMapTile();
                    // Unlike placeholder tiles, these go straight to the layer without waiting for
                    // applyBatchUpdates.
                    renderLayer.addMapTile(mapTile);
                }
            }
        }
    }

    @Override
    public void applyBatchUpdates() {
        synchronized (lock) {
            for (Runnable batchEntry : batchChanges) {
                batchEntry.run();
            }
            // Clearing after the loop while still holding the lock means no entry can be queued
            // between running and clearing and then be lost.
            batchChanges.clear();
        }
    }

    protected abstract MapTileLayer createLayer();

    @Override
    public void destroy() {
        // do nothing
    }

    @Override
    public void destroyGraphics() {
        // The layer must go first: GraphicsWrapper.removeLayer checks that the graphics are still
        // initialized, so destroying the wrapper first would make that check fail.
        destroyLayer();
        graphicsWrapper.destroy();
    }

    protected void destroyLayer() {
        synchronized (lock) {
            if (renderLayer != null) {
                // Detached from the graphics before it is destroyed and dropped, so a later
                // initialize can create a fresh layer.
                graphicsWrapper.removeLayer(renderLayer);
                renderLayer.destroy();
                renderLayer = null;
            }
        }
    }

    @Override
    public long getCurrentTime() {
        synchronized (lock) {
            return currentTime;
        }
    }

    @Override
    public long getDisplayTime() {
        //default to returning the same thing as the current time
        return getCurrentTime();
    }

    protected long getExactTime() {
        synchronized (lock) {
            return exactTime;
        }
    }

    @Nonnull
    @Override
    public MapTileLayer getGraphicsLayer() {
        synchronized (lock) {
            checkGraphicsInitialized();
            return renderLayer;
        }
    }

    @Override
    public int getLevelOfDetail() {
        synchronized (lock) {
            return levelOfDetail;
        }
    }

    @Override
    public MapGraphics getMapGraphics() {
        synchronized (lock) {
            //the graphics wrapper will check if the graphics is initialized
            return graphicsWrapper.getMapGraphics();
        }
    }

    @Override
    public float getOpacity() {
        synchronized (lock) {
            return opacity;
        }
    }

    protected PangeaCoordProvider getPangeaCoordProvider() {
        return pangeaCoordProvider;
    }

    @Override
    public int getPlaceholderTransitionTime() {
        synchronized (lock) {
            return placeholderTransitionTime;
        }
    }

    protected MapRect getProjectedScreenBounds() {
        synchronized (lock) {
            // Before the first update call there are no screen bounds, so an empty rect at the
            // origin is returned instead of projecting anything.
            return screenBounds == null ? new MapRect(0f, 0f, 0f, 0f) :
                    pangeaCoordProvider.getProjectedRectForLatLngBounds(screenBounds);
        }
    }

    @Override
    public void initialize(PangeaConfig config) {
        synchronized (lock) {
            // A second initialize without destroyGraphics in between fails here.
            Preconditions.checkState(renderLayer == null, "renderer is already initialized");
            graphicsWrapper.initialize(config);
            renderLayer = createLayer();
            // Replays the settings that the setters stored while no layer existed, including the
            // -1 defaults if they were never set.
            renderLayer.setLodToRender(levelOfDetail);
            renderLayer.setCurrentTime(currentTime, exactTime);
            renderLayer.setOpacity(opacity);
            renderLayer.setPlaceholderTransitionTime(convertMillisecondsToSeconds(placeholderTransitionTime));
            // Registered with the graphics only after all settings have been applied.
            graphicsWrapper.addLayer(renderLayer);
        }
        //called outside the lock
        postLayerInit();
    }

    @Override
    public boolean isRenderNeeded() {
        synchronized (lock) {
            // Returns false before initialize and after destroy rather than failing the
            // initialization check.
            return renderLayer != null && renderLayer.needsUpdate();
        }
    }

    @Override
    //intentionally empty
    public void onTileRemoved(DataTile dataTile) {
        // do nothing
    }

    @Override
    public void onZoomBegin() {
        // do nothing
    }

    @Override
    //intentionally empty
    public void onZoomEnd() {
        // do nothing
    }

    /**
     * Performs any initialization that needs to happen after the layer that this object wraps is initialized.
     */
    //method is intentionally empty, as this is an optional action
    protected void postLayerInit() {
        // do nothing
    }

    protected MapRect projectBounds(LatLngBounds latLngBounds) {
        Preconditions.checkNotNull(latLngBounds, "bounds cannot be null");
        return pangeaCoordProvider.getProjectedRectForLatLngBounds(latLngBounds);
    }

    protected void queueBatchEntry(Runnable batchEntry) {
        synchronized (lock) {
            batchChanges.add(batchEntry);
        }
    }

    @Override
    public void removeTime(long time) {
        synchronized (lock) {
            if (renderLayer != null) {
                // Ignored when no layer exists; unlike the other settings, the removal is not
                // remembered for a later layer.
                renderLayer.removeTime(time);
            }
        }
    }

    @Override
    public void setCurrentTime(long currentTime, long exactTime) {
        synchronized (lock) {
            // The fields change at once so getCurrentTime reflects the new value immediately, but
            // the layer sees it only after applyBatchUpdates.
            this.currentTime = currentTime;
            this.exactTime = exactTime;
            batchChanges.add(new TimeSetter(currentTime, exactTime));
        }
    }

    @Override
    public void setLevelOfDetail(int levelOfDetail) {
        synchronized (lock) {
            // Only a changed value reaches the layer, so repeated calls with the same level make
            // no layer call.
            if (this.levelOfDetail != levelOfDetail) {
                this.levelOfDetail = levelOfDetail;
                if (renderLayer != null) {
                    renderLayer.setLodToRender(levelOfDetail);
                }
            }
        }
    }

    /**
     * Updates the stored times without queuing a layer change, so the layer keeps its previous
     * time until something else sets it.
     */
    protected void setLocalCurrentTime(long currentTime, long exactTime) {
        synchronized (lock) {
            this.currentTime = currentTime;
            this.exactTime = exactTime;
        }
    }

    @Override
    public void setOpacity(float opacity) {
        synchronized (lock) {
            this.opacity = opacity;
            if (renderLayer != null) {
                renderLayer.setOpacity(opacity);
            }
        }
    }

    @Override
    public void setPlaceholderTransitionTime(int placeholderTransitionTimeMillis) {
        synchronized (lock) {
            placeholderTransitionTime = placeholderTransitionTimeMillis;
            if (renderLayer != null) {
                // Stored in milliseconds but handed to the layer in seconds; for example, 500
                // becomes 0.5.
                renderLayer.setPlaceholderTransitionTime(convertMillisecondsToSeconds(placeholderTransitionTime));
            }
        }
    }

    @Override
    public void update(LatLngBounds currentScreenBounds, int zoom) {
        Preconditions.checkNotNull(currentScreenBounds, "currentScreenBounds cannot be null");
        synchronized (lock) {
            screenBounds = currentScreenBounds;
            // The wrapper keeps the bounds as well, so graphics initialized later still receive
            // them.
            graphicsWrapper.setScreenBounds(currentScreenBounds);
        }
    }

    /**
     * Queued by addTileWithPlaceholder; the screen bounds are projected when it runs, not when it
     * was queued.
     */
    private class PlaceholderAdder implements Runnable {

        private final MapTile mapTile;
        private final MapTile parentMapTile;

        PlaceholderAdder(MapTile mapTile, MapTile parentMapTile) {
            this.mapTile = mapTile;
            this.parentMapTile = parentMapTile;
        }

        @Override
        public void run() {
            synchronized (lock) {
                // The layer may be destroyed between queuing and applying, in which case the tile
                // is dropped.
                if (renderLayer != null) {
                    renderLayer.addMapTileWithPlaceholder(mapTile, parentMapTile, getProjectedScreenBounds());
                }
            }
        }
    }

    /**
     * Queued by setCurrentTime; carries the values captured at queue time, unaffected by later
     * changes to the renderer's fields.
     */
    private class TimeSetter implements Runnable {

        private final long tileTime;
        private final long exactTime;

        TimeSetter(long tileTime, long exactTime) {
            this.tileTime = tileTime;
            this.exactTime = exactTime;
        }

        @Override
        public void run() {
            synchronized (lock) {
                if (renderLayer != null) {
                    renderLayer.setCurrentTime(tileTime, exactTime);
                }
            }
        }
    }
}
