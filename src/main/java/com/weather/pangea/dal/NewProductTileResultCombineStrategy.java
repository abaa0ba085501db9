/*
 * Replaces the results being combined with a single result for a new product of type
 * newProductType. createNewParameters builds that product from the primary type's result. It uses
 * a new key naming the new type and the primary key, plus the primary's extra dimensions and
 * request time. It also copies the primary's tile, tile request time, product info, weight and
 * layer bounds. Both combine methods return a one-element list, or an empty list when the map
 * holds no primary result.
 */
package com.weather.pangea.dal;

import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductKey;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.ThreadSafe;

@ThreadSafe
class NewProductTileResultCombineStrategy<TileDataT> implements TileResultCombineStrategy<TileDataT> {

    private final int newProductType;
    private final Integer primaryProductType;

    NewProductTileResultCombineStrategy(int newProductType, int primaryProductType) {
        this.newProductType = newProductType;
        this.primaryProductType = primaryProductType;
    }

    @CheckForNull
    private TileDownloadParameters createNewParameters(Map<Integer, TileResult<TileDataT>> typeToResultsMap) {
        final TileResult<TileDataT> result = typeToResultsMap.get(primaryProductType);

        // Without a primary result there is nothing to copy the tile and timing from, so both
        // combine methods return an empty list.
        if (result == null) {
            return null; //shouldn't happen
        }

        TileDownloadParameters downloaded = result.getTileDownloaded();
        ProductDownloadUnit downloadUnit = downloaded.getProductDownloadUnit();
        ProductIdentifier product = downloadUnit.getProduct();
        ProductKey key = new ProductKey("Combined key for " + newProductType + " from " + product.getProductKey());
        // Extra dimensions carry over and only the type changes, so the new product matches the
        // primary one in everything but key and type.
        final ProductIdentifier newProduct = new ProductIdentifier(key, product.getExtraDimensions(), newProductType);
        final ProductDownloadUnit newDownloadUnit = new ProductDownloadUnit(newProduct, downloadUnit.getRequestTime());
        // Everything except the product download unit is copied from the primary result, so the
        // new result stands for the same tile as the inputs.
        return new TileDownloadParametersBuilder()
                .setProductDownloadUnit(newDownloadUnit)
                .setTileRequestTime(downloaded.getTileRequestTime())
                .setTile(downloaded.getTile())
                .setProductInfo(downloaded.getProductInfo())
                .setWeight(downloaded.getWeight())
                .setLayerBounds(downloaded.getLayerBounds())
                .build();
    }

    @Override
    public Collection<TileResult<TileDataT>> combineWithData(@Nullable TileDataT combinedBuffer,
                                                             Map<Integer, TileResult<TileDataT>> typeToResultsMap) {
        final TileDownloadParameters newTileDownloadParameters = createNewParameters(typeToResultsMap);
        if (newTileDownloadParameters == null) {
            return Collections.emptyList();
        }
        final TileResult<TileDataT> newResult;
        // The incoming statuses are not consulted here: only whether a combined buffer exists
        // decides NO_DATA versus COMPLETE.
        if (combinedBuffer == null) {
            newResult = new TileResult<>(newTileDownloadParameters, TileResult.Status.NO_DATA, null);
        } else {
            newResult = new TileResult<>(newTileDownloadParameters, TileResult.Status.COMPLETE, combinedBuffer);
        }
        return Collections.singletonList(newResult);
    }

    @Override
    public Collection<TileResult<TileDataT>> combineWithoutData(TileResult.Status status,
                                                                Map<Integer, TileResult<TileDataT>> typeToResultsMap) {
        final TileDownloadParameters newTileDownloadParameters = createNewParameters(typeToResultsMap);
        if (newTileDownloadParameters == null) {
            return Collections.emptyList();
        }

        // The given status is applied to the one new result, and the input results themselves are
        // not returned.
        return Collections.singletonList(new TileResult<TileDataT>(newTileDownloadParameters,
                status,
                null));
    }
}
