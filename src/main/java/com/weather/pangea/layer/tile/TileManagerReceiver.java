/*
 * Turns batches of tile download results into calls on a TileManager, one call per result chosen
 * by the result's status. For each result, onCompletion reads the tile, the product type, the
 * request time and the run time and passes them on. Only FAILED results also reach the failure
 * listener, which does nothing until setFailureListener replaces it.
 */
package com.weather.pangea.layer.tile;

import android.support.annotation.RestrictTo;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.dal.TileReceiver;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.dal.TileResult;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;

import java.util.Collection;

import net.jcip.annotations.ThreadSafe;

/**
 * Updates the {@link TileManager} based on the status of tiles, and notifies a {@link TileFailureListener} of failed tiles.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@ThreadSafe
public class TileManagerReceiver<UserDataT> implements TileReceiver<NativeBuffer,UserDataT> {
    interface TileFailureListener {
        void onError(Tile tile);
    }
    
    /**
     * The default is a no-op, so onError can be called without a null check; setFailureListener
     * rejects null.
     */
    private TileFailureListener listener = new TileFailureListener() {
        @Override
        public void onError(Tile tile) {
            // no-op by default
        }
    };
    private final TileManager tileManager;
    
    public TileManagerReceiver(TileManager tileManager) {
        this.tileManager = Preconditions.checkNotNull(tileManager, "tileManager cannot be null");
    }

    private void handleTileCompletion(TileResult<NativeBuffer> result) {
        TileDownloadParameters downloadParameters = result.getTileDownloaded();
        Tile tile = downloadParameters.getTile();
        RequestTime requestTime = result.getTileDownloaded().getTileRequestTime();
        long timestampMS = requestTime.getTime();
        Long runtime = requestTime.getRunTime();
        int productID = downloadParameters.getProductDownloadUnit().getProduct().getType();
        // FAILED and UNAVAILABLE both report an error to the manager, but only FAILED notifies the
        // listener; only COMPLETE passes the tile data, and any other status is ignored.
        switch (result.getStatus()) {
        case NO_DATA:
            this.tileManager.onMapTileDataEmpty(tile, productID, timestampMS, runtime);
            break;
        case FAILED:
            this.tileManager.onMapTileDataError(tile, productID, timestampMS, runtime);
            this.listener.onError(tile);                
            break;
        case COMPLETE:
            this.tileManager.onMapTileDataLoaded(tile, productID, result.getTileData(), timestampMS, runtime);
            break;
        case UNAVAILABLE:
            this.tileManager.onMapTileDataError(tile, productID, timestampMS, runtime);
            break;
        default:
            break;
        }
    }
            
    @Override
    public void onCompletion(Collection<TileResult<NativeBuffer>> results, TileRequest request,
            UserDataT userData) {
        
        // The request and user data are not used; an empty collection makes no manager calls.
        for (TileResult<NativeBuffer> result : results) {
            handleTileCompletion(result);
        }
    }

    public void setFailureListener(TileFailureListener listener) {
        this.listener = Preconditions.checkNotNull(listener, "listener cannot be null");
    }
}
