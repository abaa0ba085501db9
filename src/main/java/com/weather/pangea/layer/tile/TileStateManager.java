/*
 * Tracks tile loading for one display time. updateScreenBounds asks the calculator for a target
 * level of detail and gathers that level's tiles into a loading bucket. The onMapTileData
 * callbacks then fill tiles from the shared LRU cache, record bucket progress and, when a bucket
 * completes, send pending tiles to the renderer and switch its level of detail. Tiles finer than
 * the target level are stored but not tracked. The isLoaded flag is recomputed after every
 * callback and every bounds change.
 */
package com.weather.pangea.layer.tile;

import android.util.SparseArray;

import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileTimeKey;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.geom.TileGrid;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.tile.cache.TileLruCacheManager;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.render.tile.DataTile;
import com.weather.pangea.render.tile.TileRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

/**
 * Buckets, the pending set and the flags are all changed without locking, so calls are kept on one
 * thread, as the annotation states.
 */
@NotThreadSafe
class TileStateManager {
    
    private final TileRenderer renderer;
    
    private final TileDownloadCalculator calculator;
    
    private final TileLruCacheManager<DataTile> cacheManager;
    
    private final TileFinder tileFinder;
    
    private final ProductInfo productInfo;
    
    /**
     * Display time this manager serves; it goes into every cache key built here and is compared
     * with the renderer's time before any level change.
     */
    private final long currentTime;
    
    /**
     * When true, the state also counts as loaded once placeholders exist for the target level,
     * even if the target bucket is unfinished.
     */
    private final boolean loadedIncludesPlaceholders;
    
    private ScreenBounds screenBounds;
    
    /**
     * Level chosen by the calculator; -1 means no level, which determineLoadedState treats as
     * loaded. It is 0 until updateScreenBounds first runs.
     */
    private int targetLod;
    
    private boolean isLoaded;
    
    /**
     * Kept from the last updateScreenBounds so addSomePendingTiles can rebuild the buckets with
     * the same setting.
     */
    private boolean placeholdersWanted;
    
    /**
     * Buckets keyed by zoom; updateScreenBounds clears them and adds the target level, and
     * onTileUpdated adds other levels lazily.
     */
    private final SparseArray<LoadingBucket> loadingBuckets = new SparseArray<>(10);
    
    /**
     * Loaded tiles not yet handed to the renderer; being a set, a tile queued twice is added once.
     */
    private final Collection<DataTile> tilesToAdd = new HashSet<>();
    
    private TileStateManager(TileRenderer renderer, TileDownloadCalculator calculator, 
            TileLruCacheManager<DataTile> tileCache, ProductInfo productInfo, 
            ScreenBounds screenBounds, long currentTime, boolean loadedIncludesPlaceholders) {
        this.renderer = Preconditions.checkNotNull(renderer, "render cannot be null");
        this.calculator = Preconditions.checkNotNull(calculator, "calculator cannot be null");
        this.cacheManager = Preconditions.checkNotNull(tileCache, "tileCache cannot be null");
        this.productInfo = Preconditions.checkNotNull(productInfo, "productInfo cannot be null");
        this.screenBounds = Preconditions.checkNotNull(screenBounds, "screenBounds cannot be null");
        this.currentTime = currentTime;
        // The finder searches the same cache this manager fills.
        this.tileFinder = new TileFinder(cacheManager);
        this.loadedIncludesPlaceholders = loadedIncludesPlaceholders;
    }
    
    /**
     * Used when the target bucket completes: every pending tile goes to the renderer in one call,
     * then the set is emptied so none is added again. An empty set makes no call.
     */
    private void addAllPendingTiles(Collection<DataTile> tiles) {
        if (!tiles.isEmpty()) {
            renderer.addTiles(tiles);
            tiles.clear();
        }
    }
    
    /**
     * Used when a non-target bucket completes: only tiles at zoom lod or coarser go to the
     * renderer, and finer ones stay pending. E.g. lod 3 done with pending zooms {2, 3, 5}: the 2
     * and 3 are sent, the 5 stays. The renderer is called even with an empty list.
     */
    private void addSomePendingTiles(int lod, Collection<DataTile> tiles) {
        Collection<DataTile> filteredTiles = new ArrayList<>(tiles.size());
        Iterator<DataTile> iterator = tiles.iterator();
        while (iterator.hasNext()) {
            DataTile tile = iterator.next();
            if (tile.getZoom() <= lod) {
                filteredTiles.add(tile);
                iterator.remove();
            }
        }
        renderer.addTiles(filteredTiles);
        // With placeholders on, bounds are re-applied to the current screen, which clears and
        // rebuilds every bucket.
        if (placeholdersWanted) {
            updateScreenBounds(screenBounds, true);
        }
    }
    
    /**
     * Fetches or creates the cached tile for this time, queues it if it still needs adding, and
     * registers it in the bucket.
     */
    private void addTileToBucket(LoadingBucket bucket, Tile tile) {
        TileTimeKey key = new TileTimeKey(tile, currentTime); 
        DataTile dataTile = cacheManager.get(key);
        if (dataTile == null) {
            dataTile = renderer.createTile(productInfo, tile, currentTime);
            dataTile.createNative();
            cacheManager.put(key, dataTile);
        }
        // Cached tiles that no longer need adding are not queued again.
        if (dataTile.needsAdd()) {
            tilesToAdd.add(dataTile);
        }
        bucket.addTile(dataTile);
    }

    /**
     * Expects a bucket for lod to exist; both callers store it before calling.
     */
    private void checkAllTilesLoaded(int lod) {
        LoadingBucket bucket = loadingBuckets.get(lod);
        if (bucket.isEverythingLoaded()) {
            if (lod == targetLod){
                updateRendererLevelOfDetail(targetLod);
                addAllPendingTiles(tilesToAdd);
            } else {
                addSomePendingTiles(lod, tilesToAdd);
            }
        }
    }
    
    static TileStateManager create(TileRenderer renderer, TileDownloadCalculator calculator, 
            TileLruCacheManager<DataTile> tileCache, ProductInfo productInfo, 
            ScreenBounds screenBounds, long currentTime, boolean loadedIncludesPlaceholders) {
        return new TileStateManager(renderer, calculator, tileCache, 
                                    productInfo, screenBounds, currentTime, loadedIncludesPlaceholders);
    }
    
    /**
     * Fills a bucket with every tile of the lod grid inside bounds. If placeholders are wanted and
     * the bucket is incomplete, each grid tile with a found placeholder is passed to the renderer
     * with it. The renderer then switches to the target level when any placeholder was found.
     */
    private LoadingBucket createBucketForLod(LatLngBounds bounds, int lod, boolean placeholdersWanted) {
        LoadingBucket bucket = new LoadingBucket();
        TileGrid grid = Tile.tilesInBounds(bounds, lod);
        for (Tile tile : grid) {
            addTileToBucket(bucket, tile);
        }
        if (!placeholdersWanted || bucket.isEverythingLoaded()) {
            return bucket;
        }
        Map<Tile, DataTile> placeholders = tileFinder.findPlaceholders(bounds, lod, currentTime);
        for (Tile tile : grid) {
            DataTile dataTile = cacheManager.get(new TileTimeKey(tile, currentTime));
            DataTile placeholder = placeholders.get(tile);
            if (placeholder != null) {
                renderer.addTileWithPlaceholder(dataTile, placeholder);
            }
        }
        if (!placeholders.isEmpty()) {
            updateRendererLevelOfDetail(targetLod);
        }
        return bucket;
    }
    
    /** 
     * TileState is loaded if there is no target lod, if the current targetLod bucket is loaded,
     * or, when placeholders count as loaded, if placeholders exist for the screen bounds.
     */
    private boolean determineLoadedState() {
        if (targetLod == -1) {
            return true;
        }
        LoadingBucket targetBucket = loadingBuckets.get(targetLod);
        if (targetBucket != null && targetBucket.isEverythingLoaded()) {
            return true;
        }
        // Thanks to short-circuit evaluation, placeholders are only searched when they count as
        // loaded.
        return loadedIncludesPlaceholders
                && !tileFinder.findPlaceholders(screenBounds.getBounds(), targetLod, currentTime).isEmpty();
    }
    
    /**
     * Same cache lookup and creation as addTileToBucket, but without queuing or bucket
     * registration.
     */
    private DataTile getOrCreateTile(Tile tile) {
        TileTimeKey key = new TileTimeKey(tile, currentTime); 
        DataTile dataTile = cacheManager.get(key);
        if (dataTile == null) {
            dataTile = renderer.createTile(productInfo, tile, currentTime);
            dataTile.createNative();
            cacheManager.put(key, dataTile);
        }
        return dataTile;
    }
    
    /**
     * A missing bucket for this zoom is built from the current screen bounds without placeholders.
     * Progress is only recorded when the caller reports the tile as finished.
     */
    private void onTileUpdated(Tile tile, DataTile dataTile, boolean isTileUpdated) {
        LoadingBucket bucket = loadingBuckets.get(tile.getZoom());
        if (bucket == null) {
            bucket = createBucketForLod(screenBounds.getBounds(), tile.getZoom(), false);
            loadingBuckets.put(tile.getZoom(), bucket);
        }
        if (isTileUpdated) {
            bucket.onTileComplete(dataTile);
            checkAllTilesLoaded(tile.getZoom());
        }
    }
    
    /**
     * Changes the level only when the renderer shows this manager's time, so a manager for another
     * time leaves the shown level alone.
     */
    private void updateRendererLevelOfDetail(int targetLod) {
        if (renderer.getCurrentTime() == currentTime) {
            renderer.setLevelOfDetail(targetLod);
        }
    }
    
    /**
     * Lookup only: a cache miss returns null and creates nothing.
     */
    @CheckForNull
    DataTile getMapTile(Tile tile) {
        TileTimeKey key = new TileTimeKey(tile, currentTime);
        return cacheManager.get(key);
    }
    
    boolean isLoaded() {
        return isLoaded;
    }
    
    /**
     * The tile is fetched or created first, and its run time is set before the early return, so
     * even an already loaded tile gets it.
     */
    void onMapTileDataEmpty(Tile tile, int dataEmptyType, @Nullable Long runTime) {
        DataTile tileToPopulate = getOrCreateTile(tile);
        tileToPopulate.setRunTime(runTime);
        if (tileToPopulate.isLoaded()) {
            return;
        }
        // Ignore loading for tiles with larger lod as they won't be shown
        if (tile.getZoom() <= targetLod) {
            tileToPopulate.markDataEmpty(dataEmptyType);
            // A tile that finishes as empty data is not queued for rendering, but it still counts
            // toward its bucket's completion.
            if (tileToPopulate.isLoaded() && !tileToPopulate.isDataEmpty()) { 
                tilesToAdd.add(tileToPopulate);
            }
            onTileUpdated(tile, tileToPopulate, tileToPopulate.isLoaded());
        }            
        // Recomputed even when the tile's zoom was above the target and was ignored.
        isLoaded = determineLoadedState();
    }
    
    /**
     * An error counts as completion for the bucket, so a failed tile does not hold up loading; the
     * tile itself is never queued.
     */
    void onMapTileDataError(Tile tile) {
        DataTile tileToPopulate = getOrCreateTile(tile);
        if (tileToPopulate.isLoaded()) {
            return;
        }
        
        // Ignore loading for tiles with larger lod as they won't be shown
        if (tile.getZoom() <= targetLod) {
            onTileUpdated(tile, tileToPopulate, true);
        } 
        isLoaded = determineLoadedState();
    }
    
    void onMapTileDataLoaded(Tile tile, int imageDataType, NativeBuffer data, @Nullable Long runTime) {
        DataTile tileToPopulate = getOrCreateTile(tile);
        tileToPopulate.setRunTime(runTime);
        if (tileToPopulate.isLoaded()) {
            return;
        }
        // Data is stored for any zoom; only tiles at or below the target level are queued and
        // tracked.
        tileToPopulate.setData(imageDataType, data);
        
        // Ignore loading for tiles with larger lod as they won't be shown
        if (tile.getZoom() <= targetLod) {
            if (tileToPopulate.isLoaded()) {
                tilesToAdd.add(tileToPopulate);
            }
            onTileUpdated(tile, tileToPopulate, tileToPopulate.isLoaded());
        } 
        isLoaded = determineLoadedState();
    }
    
    /**
     * Removes the tile from the pending set and from its level's bucket; a missing bucket is
     * skipped.
     */
    void removeTile(DataTile tile) {
        tilesToAdd.remove(tile);
        LoadingBucket bucket = loadingBuckets.get(tile.getZoom());
        if (bucket != null) {
            bucket.removeTile(tile);
        }
    }
    
    /**
     * Order matters: targetLod must be set before the buckets are rebuilt, and the bucket must be
     * stored before checkAllTilesLoaded reads it back.
     */
    void updateScreenBounds(ScreenBounds newScreenBounds, boolean isPlaceholdersWanted) {
        screenBounds = Preconditions.checkNotNull(newScreenBounds, "screen bounds cannot be null");
        this.placeholdersWanted = isPlaceholdersWanted;
        targetLod = calculator.getTargetLevelOfDetail(productInfo, newScreenBounds);
        loadingBuckets.clear();
        // A negative level creates no bucket; the renderer gets that level directly.
        if(targetLod >= 0) {
            LoadingBucket bucket = createBucketForLod(newScreenBounds.getBounds(), targetLod, isPlaceholdersWanted);
            loadingBuckets.put(targetLod, bucket);
            checkAllTilesLoaded(targetLod);
        } else { //update null screen immediately
            updateRendererLevelOfDetail(targetLod);
        }
        isLoaded = determineLoadedState();
    }
    
    /**
     * Re-registers every target-level grid tile in the target bucket, creating any tile missing
     * from the cache. Nothing is added when no target bucket is stored.
     */
    void updateTilesInBuckets() {
        TileGrid grid = Tile.tilesInBounds(screenBounds.getBounds(), targetLod);
        for (Tile tile : grid) {
            for (int i = 0; i < loadingBuckets.size(); i++) {
                // The grid is the target level's, so only the target bucket takes its tiles.
                if (loadingBuckets.keyAt(i) != targetLod) {
                    continue;
                }
                LoadingBucket bucket = loadingBuckets.valueAt(i);
                DataTile dataTile = getOrCreateTile(tile);
                bucket.addTile(dataTile);
            }
        }
    }
}
