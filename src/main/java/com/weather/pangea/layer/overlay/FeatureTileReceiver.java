/*
 * Takes finished tile download results and forwards each tile's outcome to a data feature layer
 * through the given Handler. For loaded tiles, each feature is tied to the layer and computed on
 * the thread that calls onCompletion, before anything is posted, so the layer receives ready
 * features. Empty, failed and unavailable tiles post only the tile's request time and tile. The
 * three fields are final and set once in the constructor.
 */
package com.weather.pangea.layer.overlay;

import android.os.Handler;

import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.dal.TileReceiver;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.dal.TileResult;
import com.weather.pangea.model.feature.Feature;

import java.util.Collection;

import net.jcip.annotations.ThreadSafe;

/**
 * Handles feature tile data from downloads.
 */
@ThreadSafe
class FeatureTileReceiver implements TileReceiver<Collection<Feature>, String> {

    private final DataFeatureLayer layer;
    private final FeatureComputer featureComputer;
    /**
     * Every layer callback is posted through it, so layer methods run on the thread of its Looper,
     * not the caller's.
     */
    private final Handler handler;

    FeatureTileReceiver(DataFeatureLayer layer, FeatureComputer featureComputer, Handler handler) {
        this.layer = layer;
        this.featureComputer = featureComputer;
        this.handler = handler;
    }

    /**
     * The parameter is final so the posted Runnable can read it later.
     */
    private void onMapTileDataEmpty(final TileDownloadParameters tileDownloaded) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                layer.onMapTileDataEmpty(tileDownloaded.getTileRequestTime(), tileDownloaded.getTile());
            }
        });
    }

    private void onMapTileDataError(final TileDownloadParameters tileDownloaded) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                layer.onMapTileDataError(tileDownloaded.getTileRequestTime(), tileDownloaded.getTile());
            }
        });
    }

    /**
     * Unlike the layer's own computation, every feature here is recomputed whether or not it
     * already has computed values.
     */
    private void onMapTileDataLoaded(TileResult<Collection<Feature>> result, final TileDownloadParameters tileDownloaded) {
        final Collection<Feature> features = result.getTileData();

        // Process the features before adding them to the layer.
        for (Feature feature : features) {
            feature.setLayer(layer);
            feature.setComputed(featureComputer.compute(feature));
        }

        // Posted only after all features are computed, so the layer never sees a half-processed
        // collection.
        handler.post(new Runnable() {
            @Override
            public void run() {
                layer.onMapTileDataLoaded(features, tileDownloaded.getTileRequestTime(), tileDownloaded.getTile());
            }
        });
    }

    private void onMapTileDataUnavailable(final TileDownloadParameters tileDownloaded) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                layer.onMapTileDataUnavailable(tileDownloaded.getTileRequestTime(), tileDownloaded.getTile());
            }
        });
    }

    /**
     * Each result posts its own Runnable in iteration order, and the Handler's queue runs them in
     * that order.
     */
    @Override
    public void onCompletion(Collection<TileResult<Collection<Feature>>> tileResult,
                             TileRequest requestParams, String featureGroupId) {
        // Loop over range downloads and render received tiles.
        for (TileResult<Collection<Feature>> result : tileResult) {
            TileDownloadParameters tileDownloaded = result.getTileDownloaded();
            switch (result.getStatus()) {
                case NO_DATA:
                    onMapTileDataEmpty(tileDownloaded);
                    break;
                case FAILED:
                    onMapTileDataError(tileDownloaded);
                    break;
                case COMPLETE:
                    onMapTileDataLoaded(result, tileDownloaded);
                    break;
                case UNAVAILABLE:
                    onMapTileDataUnavailable(tileDownloaded);
                    break;
                // Any other status is ignored with no callback to the layer.
                default:
                    break;
            }

        }
    }
}
