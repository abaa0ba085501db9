/*
 * Coordinates radar and motion tile data for an advection renderer. Radar product types go to one
 * TileDataManager and motion types to another, and each has its own LRU cache whose eviction
 * listener removes tiles from the renderer. Two AdvectionTimeUpdaters track the displayed time and
 * the loading time separately, and are consulted on every data callback, time change,
 * level-of-detail change or bounds change. Each resulting AdvectionTime drives the renderer's
 * times, the times the data managers keep displayed, the layer loading state and which cached
 * times survive eviction. Most methods take the shared lock and return early once destroyed, and
 * setLoadingStateHolder must run before anything reaches getCurrentLoadingState or
 * updateLoadingState, which dereference the holder unchecked.
 */
package com.weather.pangea.layer.tile.radar;

import android.util.SparseArray;

import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.event.AnimationStartedEvent;
import com.weather.pangea.event.AnimationStoppedEvent;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.graphics.RadarMotionTile;
import com.weather.pangea.graphics.RadarTile;
import com.weather.pangea.internal.LogUtil;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.CleanupPolicy;
import com.weather.pangea.layer.LayerLoadingState;
import com.weather.pangea.layer.internal.LayerLoadingStateHolder;
import com.weather.pangea.layer.tile.OnMapTileCacheEntryRemoved;
import com.weather.pangea.layer.tile.TileDataManager;
import com.weather.pangea.layer.tile.TileManager;
import com.weather.pangea.layer.tile.TileTimeFinder;
import com.weather.pangea.layer.tile.cache.TileEvictingLruCache;
import com.weather.pangea.layer.tile.cache.TileLruCacheManager;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.render.tile.DataTile;
import com.weather.pangea.render.tile.radar.RadarAdvectionRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.annotation.Nullable;

import net.jcip.annotations.GuardedBy;
import net.jcip.annotations.ThreadSafe;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Manages tile data that feeds into a {@link RadarAdvectionRenderer}.
 */
@ThreadSafe
public class RadarAdvectionTileManager implements TileManager {

    private static final String TAG = "RadarAdvectionTileManager";

    /**
     * Guards destroyed and loadingStateHolder, and is also handed to both cache remove listeners
     * so eviction callbacks serialize with this manager's updates.
     */
    private final Object lock = new Object();
    /**
     * Filled once in the constructor and never modified afterwards, which is why isTileLoaded
     * reads it without taking the lock.
     */
    private final SparseArray<TileDataManager> productTypeToTileDataManagerMap;

    private final TileDataManager radarTileDataManager;
    private final TileDataManager motionTileDataManager;
    private final TileTimeFinder timeFinder;
    private final RadarAdvectionRenderer renderer;

    /**
     * Computes the time actually drawn; the loading updater runs independently so that loading
     * another time never changes what is displayed.
     */
    private final AdvectionTimeUpdater currentTimeUpdater;
    private final AdvectionTimeUpdater loadingTimeUpdater;

    /**
     * Last results from the two updaters, possibly null; both are read by
     * updateSurvivorTimesInCache so tiles for either time are kept in cache.
     */
    private AdvectionTime currentAdvectionTime;
    private AdvectionTime loadingAdvectionTime;

    // Used to determine which cached tiles can be rendered
    private final TileLruCacheManager<DataTile> radarTileCacheManager;
    private final TileLruCacheManager<DataTile> radarMotionTileCacheManager;

    // Used to remove tiles from the sub-renderers when they are evicted from cache
    private final OnMapTileCacheEntryRemoved radarTileCacheRemoveListener;
    private final OnMapTileCacheEntryRemoved radarMotionTileCacheRemoveListener;

    @GuardedBy("lock")
    private boolean destroyed;

    @GuardedBy("lock")
    private LayerLoadingStateHolder loadingStateHolder;


    /**
     * Creates an advection tile manager for a radar and a motion product type.
     *
     * @param renderer         the advection renderer.
     * @param productTypeGroup product type group for data retrieval.
     */
    public RadarAdvectionTileManager(RadarAdvectionRenderer renderer, TileDownloadCalculator radarDownloadCalculator,
                                     TileDownloadCalculator motionDownloadCalculator, ProductTypeGroup productTypeGroup,
                                     int radarTileCacheSize, int motionTileCacheSize, boolean shouldInterpolate,
                                     boolean interpolateBetweenMissingSteps) {
        this.renderer = Preconditions.checkNotNull(renderer, "render cannot be null");
        Preconditions.checkNotNull(productTypeGroup, "productTypeGroup cannot be null");

        // Radar and motion tiles get separate caches, each sized by its own constructor argument.
        radarTileCacheManager = new TileLruCacheManager<>(new TileEvictingLruCache<DataTile>(radarTileCacheSize));
        radarMotionTileCacheManager = new TileLruCacheManager<>(new TileEvictingLruCache<DataTile>(motionTileCacheSize));
        // The listeners are created before the data managers because each TileDataManager needs
        // its cache manager first; the data manager is attached to the listener afterwards.
        radarTileCacheRemoveListener = new OnMapTileCacheEntryRemoved(lock, renderer);
        radarMotionTileCacheRemoveListener = new OnMapTileCacheEntryRemoved(lock, renderer);

        radarTileDataManager = new TileDataManager(renderer.getRadarRenderer(), radarDownloadCalculator,
                radarTileCacheManager, shouldInterpolate, false);

        motionTileDataManager = new TileDataManager(renderer.getRadarMotionRenderer(), motionDownloadCalculator,
                radarMotionTileCacheManager, false, false);

        radarTileCacheRemoveListener.setTileDataManager(radarTileDataManager);
        radarMotionTileCacheRemoveListener.setTileDataManager(motionTileDataManager);

        // The time finder sees both caches so the updaters can look up times across radar and
        // motion data together.
        timeFinder = new TileTimeFinder(Collections.unmodifiableList(Arrays.asList(radarTileCacheManager, radarMotionTileCacheManager)));
        // Must come after both data manager fields are assigned, because createDataManagerMapping
        // reads them; calling it earlier would map every product type to null.
        productTypeToTileDataManagerMap = createDataManagerMapping();

        currentTimeUpdater = new AdvectionTimeUpdater(timeFinder, productTypeGroup);
        loadingTimeUpdater = new AdvectionTimeUpdater(timeFinder, productTypeGroup);

        // Listeners are registered last, once they already know their data managers.
        radarTileCacheManager.addCacheListener(radarTileCacheRemoveListener);
        radarMotionTileCacheManager.addCacheListener(radarMotionTileCacheRemoveListener);
    }

    /**
     * Takes every collaborator directly; unlike the public constructor it checks nothing for null
     * and does not add the listeners to the cache managers.
     */
    RadarAdvectionTileManager(TileDataManager radarTileDataManager, TileDataManager motionTileDataManager, TileTimeFinder timeFinder,
                              RadarAdvectionRenderer renderer, ProductTypeGroup productTypeGroup,
                              TileLruCacheManager<DataTile> radarTileCacheManager,
                              TileLruCacheManager<DataTile> radarMotionTileCacheManager,
                              OnMapTileCacheEntryRemoved radarTileCacheRemoveListener,
                              OnMapTileCacheEntryRemoved radarMotionTileCacheRemoveListener) {
        this.radarTileDataManager = radarTileDataManager;
        this.motionTileDataManager = motionTileDataManager;
        this.timeFinder = timeFinder;
        this.renderer = renderer;
        productTypeToTileDataManagerMap = createDataManagerMapping();

        currentTimeUpdater = new AdvectionTimeUpdater(timeFinder, productTypeGroup);
        loadingTimeUpdater = new AdvectionTimeUpdater(timeFinder, productTypeGroup);

        this.radarTileCacheManager = radarTileCacheManager;
        this.radarMotionTileCacheManager = radarMotionTileCacheManager;
        this.radarTileCacheRemoveListener = radarTileCacheRemoveListener;
        this.radarMotionTileCacheRemoveListener = radarMotionTileCacheRemoveListener;

        radarTileCacheRemoveListener.setTileDataManager(radarTileDataManager);
        radarMotionTileCacheRemoveListener.setTileDataManager(motionTileDataManager);
    }

    /**
     * Passes -1 for all three renderer times and empties the displayed times, yet still recomputes
     * survivor times, so tiles needed by the loading time stay cached.
     */
    private void clearDisplayed() {
        radarTileDataManager.setTimesBeingDisplayed(Collections.<Long>emptyList());
        motionTileDataManager.setTimesBeingDisplayed(Collections.<Long>emptyList());
        renderer.setAdvectionTime(-1, -1, -1);
        updateSurvivorTimesInCache(currentAdvectionTime, loadingAdvectionTime);
    }

    /**
     * The flag is set under the lock so later callbacks see it and return, while the data managers
     * are cleared outside the lock.
     */
    @Override
    public void destroy() {
        synchronized (lock) {
            destroyed = true;
        }
        radarTileDataManager.clear();
        motionTileDataManager.clear();
    }

    /*
     * Maps product types 1 and 2 to the radar data manager and 3 and 4 to the motion data manager.
     */
    private SparseArray<TileDataManager> createDataManagerMapping() {
        // Both radar product types share one data manager, and both motion components share the
        // other.
        SparseArray<TileDataManager> map = new SparseArray<>();
        map.put(RadarTile.DBZ_TYPE, radarTileDataManager);
        map.put(RadarTile.PRECIP_TYPE, radarTileDataManager);
        map.put(RadarMotionTile.U_TYPE, motionTileDataManager);
        map.put(RadarMotionTile.V_TYPE, motionTileDataManager);
        return map;
    }

    /**
     * Throws NullPointerException if setLoadingStateHolder has not been called yet.
     */
    @Override
    public LayerLoadingState getCurrentLoadingState() {
        LayerLoadingState currentState;
        synchronized (lock) {
            currentState = loadingStateHolder.getCurrentState();
        }
        return currentState;
    }

    @Override
    public boolean isTileLoaded(Tile dataTile, int productType, long time) {
        // Unknown product types return false rather than throwing.
        TileDataManager tileDataManager = productTypeToTileDataManagerMap.get(productType);
        if (tileDataManager == null) {
            LogUtil.w(TAG, "Requesting isTileLoaded for unknown product type %d", productType);
            return false;
        }
        return tileDataManager.isTileLoaded(dataTile, time);
    }

    /*
     * Should only be called for tiles that are valid, and are contained within the tile manager
     * (both time and product type wise).
     */
    @Override
    public void onMapTileDataEmpty(Tile tile, int productType, long time, @Nullable Long runTime) {
        synchronized (lock) {
            if (destroyed) {
                return;
            }
            // The product type was already validated by the caller per the contract above, but
            // unknown types are still logged and ignored rather than failing.
            TileDataManager tileDataManager = productTypeToTileDataManagerMap.get(productType);
            if (tileDataManager == null) {
                LogUtil.w(TAG, "got empty tile for unknown product type %d", productType);
                return;
            }
            // After the data manager records the result, both updaters are told which time changed
            // so the display and loading state can follow.
            tileDataManager.onMapTileDataEmpty(tile, productType, time, runTime);
            updateStateAfterDataChange(time);
        }
    }

    /*
     * Should only be called for tiles that are valid, and are contained within the tile manager
     * (both time and product type wise).
     */
    @Override
    public void onMapTileDataError(Tile tile, int productType, long time, @Nullable Long runTime) {
        synchronized (lock) {
            if (destroyed) {
                return;
            }
            TileDataManager tileDataManager = productTypeToTileDataManagerMap.get(productType);
            if (tileDataManager == null) {
                LogUtil.w(TAG, "got tile error for unknown product type %d", productType);
                return;
            }
            // Unlike the empty and loaded callbacks, the error path does not pass the product type
            // on to the data manager.
            tileDataManager.onMapTileDataError(tile, time, runTime);
            updateStateAfterDataChange(time);
        }
    }

    /*
     * Should only be called for tiles that are valid, and are contained within the tile manager
     * (both time and product type wise).
     */
    @Override
    public void onMapTileDataLoaded(Tile tile, int productType, NativeBuffer pixelData, long time, @Nullable Long runTime) {
        synchronized (lock) {
            if (destroyed) {
                // The buffer is released on every path where no data manager takes it, so no
                // native memory is left behind after destroy or for an unknown type.
                pixelData.destroy();
                return;
            }
            TileDataManager tileDataManager = productTypeToTileDataManagerMap.get(productType);
            if (tileDataManager == null) {
                LogUtil.w(TAG, "got tile data for unknown product type %d", productType);
                pixelData.destroy();
                return;
            }
            tileDataManager.onMapTileDataLoaded(tile, productType, pixelData, time, runTime);
            updateStateAfterDataChange(time);
        }
    }

    /**
     * @param bus Event bus to register with.
     */
    @Override
    public void register(EventBus bus) {
        bus.register(this);
    }

    @Override
    public void removeTilesNotInTimes(List<Long> tileTimes) {
        synchronized (lock) {
            if (destroyed) {
                return;
            }
            // A set, so a time removed from both managers is only removed from the renderer once;
            // for example radar removing {100, 200} and motion removing {200} gives
            // removeTime(100) and removeTime(200).
            Collection<Long> removedTimes = new HashSet<>();

            Collection<Long> removedRadarTimes = radarTileDataManager.removeTilesNotInTimes(tileTimes);
            Collection<Long> removedMotionTimes = motionTileDataManager.removeTilesNotInTimes(tileTimes);
            removedTimes.addAll(removedRadarTimes);
            removedTimes.addAll(removedMotionTimes);

            for (long removedTime : removedTimes) {
                renderer.removeTime(removedTime);
            }
            // Cached times have changed, so both updaters are invalidated and will recompute on
            // their next update.
            currentTimeUpdater.invalidate();
            loadingTimeUpdater.invalidate();
        }
    }

    @Override
    public void setCurrentTime(long timestamp, long mostRecentTile) {
        synchronized (lock) {
            if (destroyed) {
                return;
            }
            // The updater turns the requested timestamp and newest tile time into before, exact
            // and next times, which then drive the renderer.
            AdvectionTime advectionTime = currentTimeUpdater.updateTime(timestamp, mostRecentTile);
            updateCurrentDisplay(advectionTime);
        }
    }

    @Override
    public void setLoadingStateHolder(LayerLoadingStateHolder loadingStateHolder) {
        synchronized (lock) {
            // The holder is stored under the lock because updateLoadingState and
            // getCurrentLoadingState read it from other threads.
            this.loadingStateHolder = Preconditions.checkNotNull(loadingStateHolder, "loadingStateHolder cannot be null");
        }
    }

    @Override
    public void setLoadingTime(long timestamp, long mostRecentTile) {
        synchronized (lock) {
            if (destroyed) {
                return;
            }
            // Only the loading state changes here; the rendered time is left alone.
            AdvectionTime advectionTime = loadingTimeUpdater.updateTime(timestamp, mostRecentTile);
            updateLoadingState(advectionTime);
        }
    }

    @Override
    public void setProductInfo(ProductInfo productInfo, int productType) {
        synchronized (lock) {
            if (destroyed) {
                return;
            }
            TileDataManager tileDataManager = productTypeToTileDataManagerMap.get(productType);

            final AdvectionTime advectionTime;
            final AdvectionTime loadingState;

            if (tileDataManager == null) {
                LogUtil.w(TAG, "got product info for unknown product type %d", productType);
                return;
            }
            tileDataManager.setProductInfo(productInfo);

            int targetLevelOfDetail = tileDataManager.getTargetLevelOfDetail();

            // Only the DBZ and U types feed level of detail into the updaters; precipitation and V
            // still get their product info set but return here without refreshing display or
            // loading state.
            switch(productType) {
                case RadarTile.DBZ_TYPE:
                    advectionTime = currentTimeUpdater.setDataLod(targetLevelOfDetail);
                    loadingState = loadingTimeUpdater.setDataLod(targetLevelOfDetail);
                    break;
                case RadarMotionTile.U_TYPE:
                    advectionTime = currentTimeUpdater.setMotionLod(targetLevelOfDetail);
                    loadingState = loadingTimeUpdater.setMotionLod(targetLevelOfDetail);
                    break;
                default:
                    return;
            }
            updateCurrentDisplay(advectionTime);
            updateLoadingState(loadingState);
        }
    }
    /**
     * Only the current-time updater stops refreshing after data changes during animation; the
     * loading updater keeps its behaviour.
     */
    @Subscribe
    public void onAnimationStarted(AnimationStartedEvent animationStartedEvent) {
        synchronized (lock) {
            currentTimeUpdater.setRefreshAfterDataChanges(false);
        }
    }

    /**
     * Restores refresh-after-data-change on the current-time updater when animation ends.
     */
    @Subscribe
    public void onAnimationStopped(AnimationStoppedEvent animationStoppedEvent) {
        synchronized (lock) {
            currentTimeUpdater.setRefreshAfterDataChanges(true);
        }
    }

    /**
     * Invalidates both updaters without recomputing; the next time, bounds or data update picks up
     * the new run time.
     */
    @Override
    public void setRunTime(@Nullable Long runTime) {
        synchronized (lock) {
            if (destroyed) {
                return;
            }
            radarTileDataManager.setRunTime(runTime);
            motionTileDataManager.setRunTime(runTime);
            currentTimeUpdater.invalidate();
            loadingTimeUpdater.invalidate();
        }
    }

    /**
     * Runs without the lock and without checking destroyed.
     */
    @Override
    public void trimCacheWithPolicy(CleanupPolicy policy) {
        radarTileDataManager.trimCacheWithPolicy(policy);
        motionTileDataManager.trimCacheWithPolicy(policy);
    }

    /**
     * @param bus Event bus to unregister from.
     */
    @Override
    public void unregister(EventBus bus) {
        bus.unregister(this);
    }

    /**
     * Retries tiles in the managers' buckets, then recomputes only the loading time; the displayed
     * time is not recomputed here.
     */
    @Override
    public void updateFailedTiles() {
        synchronized (lock) {
            if (destroyed) {
                return;
            }
            radarTileDataManager.updateTilesInBuckets();
            motionTileDataManager.updateTilesInBuckets();
            loadingTimeUpdater.invalidate();

            AdvectionTime advectionTime = loadingTimeUpdater.updateTime();
            updateLoadingState(advectionTime);
        }
    }

    @Override
    public void updateScreenBounds(ScreenBounds screenBounds) {
        synchronized (lock) {
            if (destroyed) {
                return;
            }
            // The null check sits after the destroyed check, so a null argument is silently
            // ignored once destroyed.
            Preconditions.checkNotNull(screenBounds, "updateScreenBounds cannot be null");
            radarTileDataManager.updateScreenBounds(screenBounds);
            motionTileDataManager.updateScreenBounds(screenBounds);

            // Levels of detail are read after the managers see the new bounds, so both updaters
            // get values for the current viewport.
            int motionLOD = motionTileDataManager.getTargetLevelOfDetail();
            int radarLOD =  radarTileDataManager.getTargetLevelOfDetail();

            AdvectionTime currentAdvectionTime = currentTimeUpdater.updateScreenBounds(screenBounds, radarLOD, motionLOD);
            updateCurrentDisplay(currentAdvectionTime);

            AdvectionTime loadingAdvectionTime = loadingTimeUpdater.updateScreenBounds(screenBounds, radarLOD, motionLOD);
            updateLoadingState(loadingAdvectionTime);
        }
    }

    /**
     * The argument is stored even when null or empty, so the survivor times and later calls see
     * the latest result.
     */
    private void updateCurrentDisplay(@Nullable AdvectionTime currentAdvectionTime) {
        this.currentAdvectionTime = currentAdvectionTime;
        if (currentAdvectionTime != null && currentAdvectionTime.hasSomethingToShow()) {
            renderer.setAdvectionTime(currentAdvectionTime.getBeforeTime(), currentAdvectionTime.getExactTime(),
                    currentAdvectionTime.getNextTime());
            List<Long> timesToShow = currentAdvectionTime.getTimesInRendering();
            radarTileDataManager.setTimesBeingDisplayed(timesToShow);
            motionTileDataManager.setTimesBeingDisplayed(timesToShow);
            // The renderer's level of detail follows the current updater's data level, not the
            // motion level.
            renderer.setLevelOfDetail(currentTimeUpdater.getDataLod());
            updateSurvivorTimesInCache(this.currentAdvectionTime, loadingAdvectionTime);
        } else {
            clearDisplayed();
        }
    }

    /**
     * A null time yields LOADED, as there is nothing to wait for, while a time with nothing to
     * show yet yields LOADING.
     */
    private void updateLoadingState(@Nullable AdvectionTime advectionTime) {
        LayerLoadingState newState = LayerLoadingState.LOADED;
        if (advectionTime != null) {
            if (advectionTime.hasSomethingToShow()) {
                newState = LayerLoadingState.LOADED;
            } else {
                newState = LayerLoadingState.LOADING;
            }
        }
        loadingAdvectionTime = advectionTime;
        updateSurvivorTimesInCache(currentAdvectionTime, loadingAdvectionTime);
        synchronized (lock) {
            // The existing load time is passed back unchanged so only the state moves; the nested
            // synchronized is reentrant on the same lock.
            loadingStateHolder.setLoadTime(loadingStateHolder.getLoadTime(), newState);
        }
    }
    /**
     * A null result from onDataChange leaves the current display or loading state as it was,
     * whereas passing null to updateCurrentDisplay would clear the display.
     */
    private void updateStateAfterDataChange(long timeOfData) {
        synchronized (lock) {
            AdvectionTime currentAdvectionTime = currentTimeUpdater.onDataChange(timeOfData);
            if (currentAdvectionTime != null) {
                updateCurrentDisplay(currentAdvectionTime);
            }
            AdvectionTime loadingAdvectionTime = loadingTimeUpdater.onDataChange(timeOfData);
            if (loadingAdvectionTime != null) {
                updateLoadingState(loadingAdvectionTime);
            }
        }
    }

    /**
     * Only before and next times are kept, not the exact time, and duplicates stay in the list;
     * for example current 100/200 and loading 200/300 give [100, 200, 200, 300], sent to both data
     * managers.
     */
    private void updateSurvivorTimesInCache(@Nullable AdvectionTime currentAdvectionTime, @Nullable AdvectionTime loadingAdvectionTime) {
        Collection<Long> survivors = new ArrayList<>();

        if (currentAdvectionTime != null) {
            survivors.addAll(Arrays.asList(currentAdvectionTime.getBeforeTime(), currentAdvectionTime.getNextTime()));
        }

        if (loadingAdvectionTime != null) {
            survivors.addAll(Arrays.asList(loadingAdvectionTime.getBeforeTime(), loadingAdvectionTime.getNextTime()));
        }

        radarTileDataManager.updateCacheSurvivorTimes(survivors);
        motionTileDataManager.updateCacheSurvivorTimes(survivors);
    }

}
