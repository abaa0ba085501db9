package com.weather.pangea.layer.tile;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.layer.CleanupPolicy;
import com.weather.pangea.layer.LayerLoadingState;
import com.weather.pangea.layer.internal.LayerLoadingStateHolder;
import com.weather.pangea.model.tile.ProductInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Keeps a tile layer's tiles: takes the downloaded data, hands the tiles of the shown time and
 * camera to the renderer, caches them and tracks the layer's loading state.
 */
public interface TileManager {
    void register(EventBus eventBus);

    void unregister(EventBus eventBus);

    void destroy();

    LayerLoadingState getCurrentLoadingState();

    void setLoadingStateHolder(LayerLoadingStateHolder holder);

    boolean isTileLoaded(Tile tile, int productType, long time);

    void onMapTileDataLoaded(Tile tile, int productType, NativeBuffer data, long time, @Nullable Long runTime);

    void onMapTileDataEmpty(Tile tile, int productType, long time, @Nullable Long runTime);

    void onMapTileDataError(Tile tile, int productType, long time, @Nullable Long runTime);

    /**
     * @param time the time shown, -1 for none
     * @param requestedTime the time the map asked for
     */
    void setCurrentTime(long time, long requestedTime);

    /**
     * @param time the time being loaded, -1 for none
     * @param requestedTime the time the map asked for
     */
    void setLoadingTime(long time, long requestedTime);

    void setProductInfo(ProductInfo productInfo, int productType);

    void setRunTime(@Nullable Long runTime);

    void removeTilesNotInTimes(List<Long> times);

    void trimCacheWithPolicy(CleanupPolicy policy);

    /**
     * Lets tiles that failed be loaded again.
     */
    void updateFailedTiles();

    void updateScreenBounds(ScreenBounds screenBounds);
}
