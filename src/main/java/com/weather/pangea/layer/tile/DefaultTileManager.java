/*
 * Thread-safe front over a TileDataManager and its LRU tile cache that records tile load results,
 * tracks the displayed and loading times, and reports loading state through a
 * LayerLoadingStateHolder. Most mutating calls take one lock and return early once destroy has
 * run. After tile data changes, they re-evaluate loading state only for the holder's current load
 * time. setLoadingStateHolder must be called before any method that reads the holder, since those
 * calls dereference it directly. The public constructor wires the cache, the eviction listener
 * (which shares the same lock) and the data manager together, while the package-private ones take
 * them ready-made.
 */
package com.weather.pangea.layer.tile;

import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.CleanupPolicy;
import com.weather.pangea.layer.LayerLoadingState;
import com.weather.pangea.layer.internal.LayerLoadingStateHolder;
import com.weather.pangea.layer.tile.cache.TileEvictingLruCache;
import com.weather.pangea.layer.tile.cache.TileLruCacheManager;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.render.tile.DataTile;
import com.weather.pangea.render.tile.TileRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.jcip.annotations.GuardedBy;
import net.jcip.annotations.ThreadSafe;

import org.greenrobot.eventbus.EventBus;

/**
 * Implementation of {@link TileManager} interface
 *
 */
@ThreadSafe
public class DefaultTileManager implements TileManager {

    private final TileRenderer renderer;
    private final TileDataManager tileDataManager;
    private final TileLruCacheManager<DataTile> cacheManager;
    private final OnMapTileCacheEntryRemoved entryRemovedListener;

    /**
     * Never reset once set, so every later callback and update is ignored.
     */
    @GuardedBy("lock")
    private boolean destroyed;

    /**
     * Also given to the cache eviction listener in the public constructor, so eviction handling
     * and these methods synchronize on the same monitor.
     */
    private final Object lock = new Object();

    @GuardedBy("lock")
    private LayerLoadingStateHolder loadingStateHolder;

    DefaultTileManager(TileDataManager tileDataManager, TileRenderer renderer) {
        this(tileDataManager, renderer, null, null);
    }

    /**
     * The two-argument constructor passes null for both the cache and the listener, and the
     * listener is linked to the data manager only when one is given.
     */
    DefaultTileManager(TileDataManager tileDataManager, TileRenderer renderer, @Nullable TileLruCacheManager<DataTile> cacheManager, @Nullable OnMapTileCacheEntryRemoved entryRemovedListener) {
        this.tileDataManager = tileDataManager;
        this.renderer = renderer;
        this.cacheManager = cacheManager;

        this.entryRemovedListener = entryRemovedListener;
        if (this.entryRemovedListener != null) {
            this.entryRemovedListener.setTileDataManager(tileDataManager);
        }
    }

    public DefaultTileManager(TileRenderer tileRenderer,
                              TileDownloadCalculator tileDownloadCalculator,
                              int maxCacheSize, boolean usePreloading, boolean updateLatestTimeOnly) {
        this.renderer = Preconditions.checkNotNull(tileRenderer);

        TileEvictingLruCache<DataTile> evictingCache = new TileEvictingLruCache<DataTile>(maxCacheSize);
        cacheManager = new TileLruCacheManager<DataTile>(evictingCache);

        entryRemovedListener = new OnMapTileCacheEntryRemoved(lock, tileRenderer);
        cacheManager.addCacheListener(entryRemovedListener);

        tileDataManager = new TileDataManager(tileRenderer, tileDownloadCalculator, cacheManager, usePreloading,
                updateLatestTimeOnly);

        entryRemovedListener.setTileDataManager(tileDataManager);
    }

    /**
     * LOADED only when the data manager reports the whole time loaded, otherwise LOADING; errors
     * do not produce a separate state.
     */
    private LayerLoadingState getLoadingState(long timeToCheck) {
        return tileDataManager.isTimeLoaded(timeToCheck) ? LayerLoadingState.LOADED : LayerLoadingState.LOADING;
    }

    /**
     * Results for other times are ignored. With load time 200, a tile arriving for time 100 leaves
     * the state unchanged. Callers already hold the lock, and the nested synchronized block
     * re-enters it.
     */
    private void updateLoadingState(long loadTime) {
        synchronized (lock) {
            if (loadTime == loadingStateHolder.getLoadTime()) {
                loadingStateHolder.updateStatusForTime(loadTime, getLoadingState(loadTime));
            }
        }
    }

    @Override
    public void destroy() {
        synchronized (lock) {
            // The flag is set under the lock first, so callbacks that take the lock afterwards
            // return without touching the data being cleared.
            destroyed = true;
        }
        tileDataManager.clear();
    }

    @Override
    public LayerLoadingState getCurrentLoadingState() {
        synchronized (lock) {
            return loadingStateHolder.getCurrentState();
        }
    }

    @Override
    public boolean isTileLoaded(Tile tile, int productType, long time) {
        // Answers by tile and time only, and the product type is not consulted.
        return tileDataManager.isTileLoaded(tile, time);
    }

    @Override
    public void onMapTileDataEmpty(Tile tile, int productType, long time, @Nullable Long runTime) {
        synchronized (lock) {
            if (destroyed) {
                return;
            }
            tileDataManager.onMapTileDataEmpty(tile, productType, time, runTime);
            updateLoadingState(time);
        }
    }

    @Override
    public void onMapTileDataError(Tile tile, int productType, long time, @Nullable Long runTime) {
        synchronized (lock) {
            if (destroyed) {
                return;
            }
            tileDataManager.onMapTileDataError(tile, time, runTime);
            updateLoadingState(time);
        }
    }

    @Override
    public void onMapTileDataLoaded(Tile tile, int productType, NativeBuffer data, long time,
            @Nullable Long runTime) {
        synchronized (lock) {
            if (destroyed) {
                return;
            }
            tileDataManager.onMapTileDataLoaded(tile, productType, data, time, runTime);
            updateLoadingState(time);
        }
    }

    @Override
    public void register(EventBus eventBus) {
    }

    @Override
    public void removeTilesNotInTimes(List<Long> times) {
        synchronized (lock) {
            if (!destroyed) {
                // Each time the data manager drops is also removed from the renderer.
                Iterable<Long> toRemove = tileDataManager.removeTilesNotInTimes(times);
                for (Long removedTime : toRemove) {
                    renderer.removeTime(removedTime);
                }
            }
        }
    }

    @Override
    public void setCurrentTime(long time, long requestedTime) {
        synchronized (lock) {
            if (destroyed) {
                return;
            }
            // The displayed times are replaced by this single time. When it differs from the load
            // time, both are made survivors so neither is evicted; for example, displaying 100
            // while loading 200 keeps [100, 200].
            tileDataManager.setTimesBeingDisplayed(Collections.singletonList(time));
            if (loadingStateHolder.getLoadTime() != time) {
                tileDataManager.updateCacheSurvivorTimes(Collections.unmodifiableList(
                        Arrays.asList(time, loadingStateHolder.getLoadTime())));
            }
        }
    }

    @Override
    public void setLoadingStateHolder(LayerLoadingStateHolder holder) {
        synchronized (lock) {
            loadingStateHolder = Preconditions.checkNotNull(holder, "loadingStateHolder cannot be null");
        }
    }

    @Override
    public void setLoadingTime(long time, long requestedTime) {
        synchronized (lock) {
            if (destroyed) {
                return;
            }

            // A load time of -1 means nothing is loading, so the state is reported as LOADED.
            loadingStateHolder.setLoadTime(time, time == -1 ? LayerLoadingState.LOADED : getLoadingState(time));

            // Survivors are every displayed time plus the new load time, so loading never evicts
            // what is on screen.
            final List<Long> surviving = new ArrayList<Long>(tileDataManager.getTimesBeingDisplayed());
            surviving.add(time);
            tileDataManager.updateCacheSurvivorTimes(Collections.unmodifiableList(surviving));
        }
    }

    @Override
    public void setProductInfo(ProductInfo productInfo, int productType) {
        Preconditions.checkNotNull(productInfo, "productInfo cannot be null");
        synchronized (lock) {
            if (destroyed) {
                return;
            }

            tileDataManager.setProductInfo(productInfo);
            // Re-checked because new product info can change whether the current load time counts
            // as loaded.
            if (loadingStateHolder.getLoadTime() != -1) {
                updateLoadingState(loadingStateHolder.getLoadTime());
            }
        }
    }

    @Override
    public void setRunTime(@Nullable Long runTime) {
        synchronized (lock) {
            if (destroyed) {
                return;
            }
            tileDataManager.setRunTime(runTime);

        }
    }

    @Override
    public void trimCacheWithPolicy(CleanupPolicy cleanupPolicy) {
        tileDataManager.trimCacheWithPolicy(cleanupPolicy);
    }

    @Override
    public void unregister(EventBus eventBus) {
    }

    @Override
    public void updateFailedTiles() {
        synchronized (lock) {
            if (!destroyed) {
                // Bucket contents may change here, so the current load time's state is
                // re-evaluated afterwards unless it is -1.
                tileDataManager.updateTilesInBuckets();
                if (loadingStateHolder.getLoadTime() != -1) {
                    updateLoadingState(loadingStateHolder.getLoadTime());
                }
            }
        }
    }

    @Override
    public void updateScreenBounds(ScreenBounds screenBounds) {
        // Checked before taking the lock, so a null argument fails even after destroy.
        Preconditions.checkNotNull(screenBounds, "screen bounds cannot be null");
        synchronized (lock) {
            if (destroyed) {
                return;
            }
            tileDataManager.updateScreenBounds(screenBounds);
            if (loadingStateHolder.getLoadTime() != -1) {
                updateLoadingState(loadingStateHolder.getLoadTime());
            }
        }
    }

}
