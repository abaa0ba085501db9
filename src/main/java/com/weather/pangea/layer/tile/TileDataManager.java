/*
 * Routes tile results and view changes to one TileStateManager per time, held in
 * TileStateManagersStorage, while a shared LRU cache of DataTile holds the tile data. A target
 * level of detail exists only after both screen bounds and product info are set; until then the
 * LOD is -1 and displayed times get no managers from bounds updates. Load, empty and error
 * callbacks carrying a run time other than the current one are dropped. Changing the run time
 * purges cached tiles that carry a run time and then re-applies the current bounds. Displayed
 * times follow the placeholder setting, while other times are always refreshed without
 * placeholders.
 */
package com.weather.pangea.layer.tile;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileTimeKey;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.CleanupPolicy;
import com.weather.pangea.layer.tile.cache.TileLruCacheManager;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.render.tile.DataTile;
import com.weather.pangea.render.tile.TileRenderer;
import com.weather.pangea.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

/**
 * Class to manage the loading and fetching of tiles. This class uses the abstractions
 * in TileStateManager to manage collections of related tiles.
 * <p>
 * NOT THREAD_SAFE
 */
@NotThreadSafe
public class TileDataManager {

    private static final String NULL_TILE_MESSAGE = "tile cannot be null";

    /**
     * Keyed by time, so each time has at most one state manager here; getOrCreate may also hand
     * back null.
     */
    private final TileStateManagersStorage stateManagersStorage = new TileStateManagersStorage();
    private final TileRenderer renderer;
    private final TileDownloadCalculator calculator;
    private final TileLruCacheManager<DataTile> cacheManager;
    private final boolean displayPlaceholders;
    private final boolean loadedIncludesPlaceholders;
    /**
     * productInfo and screenBounds stay null until their setters run, and most LOD and manager
     * work is skipped while either is null.
     */
    private @Nullable ProductInfo productInfo;
    private @Nullable Long runTime;
    private @Nullable ScreenBounds screenBounds;
    private List<Long> timesBeingDisplayed = Collections.emptyList();

    /**
     * Create a new TileDataManager.
     *
     * @param renderer               TileRenderer to use.
     * @param calculator             The calculator to use for determining tile paths and related info.
     * @param cacheManager           The manager that will hold the tile cache.
     * @param displayPlaceholders    Whether or not placeholders should be displayed.
     * @param loadedIncludesPlaceholders Whether to consider placeholders loaded or not
     */
    public TileDataManager(final TileRenderer renderer, final TileDownloadCalculator calculator,
                           final TileLruCacheManager<DataTile> cacheManager, final boolean displayPlaceholders,
                           final boolean loadedIncludesPlaceholders) {
        this.renderer = Preconditions.checkNotNull(renderer, "render cannot be null");
        this.calculator = Preconditions.checkNotNull(calculator, "calculator cannot be null");
        this.cacheManager = Preconditions.checkNotNull(cacheManager, "cacheManager cannot be null");
        this.displayPlaceholders = displayPlaceholders;
        this.loadedIncludesPlaceholders = loadedIncludesPlaceholders;
    }

    /** Get existing {@link TileStateManager} for provided {@code time} or create new one if not exists and returns. */
    private @CheckForNull TileStateManager getOrCreateStateManager(long time, boolean displayPlaceholders) {
        // Passes the current productInfo and screenBounds even if still null, and the result is
        // nullable, so every caller checks it before use.
        return stateManagersStorage.getOrCreateWithUpdatedBounds(renderer, calculator, cacheManager, productInfo, screenBounds,
                time, loadedIncludesPlaceholders, displayPlaceholders);
    }

    private boolean shouldIgnore(@Nullable final Long tileRunTime) {
        // A null tile run time is never ignored. Example: with runTime 100, a tile at 100 is kept
        // and a tile at 90 is dropped; with runTime null, any tile with a non-null run time is
        // dropped.
        return tileRunTime != null && !tileRunTime.equals(runTime);
    }

    private void updateCacheManagerLod() {
        cacheManager.setLod(getTargetLevelOfDetail());
    }

    private void updateTimesBoundsWithPlaceholders() {
        if (screenBounds == null) {
            return; // avoiding unnecessary operation if screenBounds is not known yet
        }

        // A missing manager is created, which applies the current bounds; an existing one just
        // receives the new bounds and the configured placeholder flag.
        for (long time : timesBeingDisplayed) {
            TileStateManager tileStateManager = stateManagersStorage.getManager(time);
            if (tileStateManager == null) {
                getOrCreateStateManager(time, displayPlaceholders);
            } else {
                tileStateManager.updateScreenBounds(screenBounds, displayPlaceholders);
            }
        }
    }

    /**
     * Clear all cached tiles.
     */
    public void clear() {
        cacheManager.trimCacheWithPolicy(CleanupPolicy.REMOVE_ALL);
    }

    /**
     * Get the lod the manager is trying to target.
     * @return the current target lod
     */
    public int getTargetLevelOfDetail() {
        if (screenBounds != null && productInfo != null) {
            return calculator.getTargetLevelOfDetail(productInfo, screenBounds);
        }
        // -1 marks an unknown target; the same value is forwarded to the cache through
        // updateCacheManagerLod.
        return -1;
    }

    /**
     * Get an unmodifiable list of times being displayed in this manager.
     */
    public List<Long> getTimesBeingDisplayed() {
        // Copies before wrapping so the returned view cannot reflect later replacement of the
        // internal list.
        return Collections.unmodifiableList(new ArrayList<>(timesBeingDisplayed));
    }

    public boolean isTileLoaded(final Tile tile, final long time) {
        Preconditions.checkNotNull(tile, NULL_TILE_MESSAGE);
        // Not default time for loaded check...
        final TileTimeKey key = new TileTimeKey(tile, new RequestTime(time, null));
        // The key is built with a RequestTime whose second argument is null, so only tiles cached
        // under that exact key count.
        final DataTile cachedValue = cacheManager.get(key);
        return cachedValue != null && cachedValue.isLoaded();
    }

    public boolean isTimeLoaded(long time) {
        final TileStateManager tileStateManager = getOrCreateStateManager(time, false);
        // When no manager can be obtained, the time is reported as loaded rather than blocking on
        // it.
        return tileStateManager == null || tileStateManager.isLoaded();
    }

    public void onMapTileDataEmpty(final Tile tile, int lod, long time, @Nullable Long tileRunTime) {
        Preconditions.checkNotNull(tile, NULL_TILE_MESSAGE);

        if (shouldIgnore(tileRunTime)) {
            return;
        }

        // Managers created from callbacks start without placeholders; a later bounds update for a
        // displayed time applies the configured flag.
        final TileStateManager tileStateManager = getOrCreateStateManager(time, false);
        if (tileStateManager != null) {
            tileStateManager.onMapTileDataEmpty(tile, lod, tileRunTime);
        }
    }

    public void onMapTileDataError(final Tile tile, long time, @Nullable Long tileRunTime) {
        Preconditions.checkNotNull(tile, NULL_TILE_MESSAGE);

        if (shouldIgnore(tileRunTime)) {
            return;
        }

        final TileStateManager tileStateManager = getOrCreateStateManager(time, false);
        if (tileStateManager != null) {
            tileStateManager.onMapTileDataError(tile);
        }
    }

    public void onMapTileDataLoaded(final Tile tile, final int lod, final NativeBuffer data, long time, @Nullable final Long tileRunTime) {
        Preconditions.checkNotNull(tile, NULL_TILE_MESSAGE);
        Preconditions.checkNotNull(data, "data cannot be null");

        if (shouldIgnore(tileRunTime)) {
            return;
        }

        final TileStateManager tileStateManager = getOrCreateStateManager(time, false);
        if (tileStateManager != null) {
            tileStateManager.onMapTileDataLoaded(tile, lod, data, tileRunTime);
        }
    }

    public void removeTile(DataTile toRemove) {
        final TileStateManager tileByLayerStateManager = this.stateManagersStorage.getManager(toRemove.getCurrentTime());
        if (tileByLayerStateManager != null) {
            tileByLayerStateManager.removeTile(toRemove);
        }
    }

    public Collection<Long> removeTilesNotInTimes(Collection<Long> oldTimes) {
        return cacheManager.trimTilesNotInTime(oldTimes);
    }

    public void setProductInfo(final ProductInfo productInfo) {
        Preconditions.checkNotNull(productInfo, "productInfo cannot be null");
        //TODO Handle changes to the product info
        // Must be set before updateCacheManagerLod, which reads productInfo to compute the LOD.
        this.productInfo = productInfo;
        updateCacheManagerLod();
        // Displayed times may have had no manager yet, since creation needs product info; this
        // creates them now.
        for (long time :timesBeingDisplayed) {
            getOrCreateStateManager(time, displayPlaceholders);
        }
    }

    public void setRunTime(@Nullable Long runTime) {
        // Skipping an unchanged run time avoids purging the cache and re-requesting tiles for
        // nothing.
        if (ObjectUtils.equalsWithNull(this.runTime, runTime)) {
            return;
        }
        this.runTime = runTime;

        // Iterates a snapshot of the cache while removing entries from the live cache.
        for (Map.Entry<TileTimeKey, DataTile> entry: cacheManager.getCacheSnapshot().entrySet()) {
            // Any tile tagged with a run time is treated as stale; tiles with a null run time
            // survive the change.
            boolean isOldTile = entry.getValue().getRunTime() != null;
            if (isOldTile) {
                cacheManager.remove(entry.getKey());
            }
        }
        //Refresh view to request new tiles.
        if (screenBounds != null) {
            // Re-applying the same bounds recomputes the LOD and refreshes every manager so the
            // purged tiles are requested again.
            updateScreenBounds(screenBounds);
        }
    }

    public void setTimesBeingDisplayed(final List<Long> orderedTimes) {
        // An equal list, same times in the same order, leaves managers untouched.
        if (timesBeingDisplayed.equals(orderedTimes)) {
            return;
        }
        // Stores its own copy so later changes to the caller's list do not change which times are
        // displayed.
        this.timesBeingDisplayed = Collections.unmodifiableList(new ArrayList<>(orderedTimes));
        updateTimesBoundsWithPlaceholders();
    }

    public void trimCacheWithPolicy(CleanupPolicy policy) {
        cacheManager.trimCacheWithPolicy(policy);
    }

    public void updateCacheSurvivorTimes(Collection<Long> survivorTimes) {
        cacheManager.setSurvivorTimes(survivorTimes);
    }

    public void updateScreenBounds(ScreenBounds screenBounds) {
        Preconditions.checkNotNull(screenBounds, "screen bounds cannot be null");
        // Must be stored first because updateCacheManagerLod and updateTimesBoundsWithPlaceholders
        // both read this field.
        this.screenBounds = screenBounds;
        this.cacheManager.setBounds(this.screenBounds.getBounds());

        updateCacheManagerLod();
        updateTimesBoundsWithPlaceholders();

        // Managers for times outside the displayed list still follow the view, but always without
        // placeholders.
        for (TileStateManager tileByLayerStateManager : stateManagersStorage.getNotInDisplayTimeManagers(timesBeingDisplayed)) {
            tileByLayerStateManager.updateScreenBounds(screenBounds, false);
        }
    }

    public void updateTilesInBuckets() {
        // Covers every stored manager, displayed or not.
        for (TileStateManager tileStateManager : stateManagersStorage.getAllTileManagers()) {
            tileStateManager.updateTilesInBuckets();
        }
    }
}
