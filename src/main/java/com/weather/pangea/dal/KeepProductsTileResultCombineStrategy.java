/*
 * Spreads one combined buffer back over every input result. The result whose product type is
 * primaryType gets the combined buffer, every other COMPLETE result gets a zero-length buffer, and
 * any other result gets none. A result whose new buffer is null is reported as NO_DATA, otherwise
 * as COMPLETE. Each product therefore keeps a result of its own instead of being replaced by one
 * combined product.
 */
package com.weather.pangea.dal;

import com.weather.pangea.graphics.NativeBuffer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.annotation.Nullable;

import net.jcip.annotations.ThreadSafe;

@ThreadSafe
class KeepProductsTileResultCombineStrategy implements TileResultCombineStrategy<NativeBuffer> {

    private final int primaryType;

    KeepProductsTileResultCombineStrategy(int primaryType) {
        this.primaryType = primaryType;
    }

    @Override
    public Collection<TileResult<NativeBuffer>> combineWithData(@Nullable NativeBuffer combinedBuffer,
                                                                Map<Integer, TileResult<NativeBuffer>> typeToResultsMap) {
        Collection<TileResult<NativeBuffer>> combinedResults = new ArrayList<>(typeToResultsMap.size());
        for (TileResult<NativeBuffer> singleResult : typeToResultsMap.values()) {
            final int type = singleResult.getTileDownloaded().getProductDownloadUnit().getProduct().getType();
            final NativeBuffer newBuffer;
            if (type == primaryType) {
                // A null combined buffer makes the primary result NO_DATA whatever its incoming
                // status.
                newBuffer = combinedBuffer;
            } else if (singleResult.getStatus() == TileResult.Status.COMPLETE) {
                // Secondary results carry no bytes of their own; a zero-length buffer keeps a
                // completed one COMPLETE.
                newBuffer = NativeBuffer.allocate(0);
            } else {
                newBuffer = null;
            }
            final TileResult.Status status = ((newBuffer == null) ? TileResult.Status.NO_DATA : TileResult.Status.COMPLETE);
            combinedResults.add(new TileResult<>(singleResult.getTileDownloaded(), status, newBuffer));
        }
        return combinedResults;
    }

    @Override
    public Collection<TileResult<NativeBuffer>> combineWithoutData(TileResult.Status status,
                                                                   Map<Integer, TileResult<NativeBuffer>> typeToResultsMap) {
        // Every input keeps its own tile parameters but takes the shared status and no data.
        Collection<TileResult<NativeBuffer>> combinedResults = new ArrayList<>(typeToResultsMap.size());
        for (TileResult<NativeBuffer> singleResult : typeToResultsMap.values()) {
            combinedResults.add(new TileResult<>(singleResult.getTileDownloaded(),
                    status,
                    null));
        }
        return combinedResults;
    }
}
