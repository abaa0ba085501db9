package com.weather.pangea.layer.tile;

import com.weather.pangea.dal.TileReceiver;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.dal.TileResult;
import com.weather.pangea.dal.TileResultCombiner;
import com.weather.pangea.dal.TileTimeKey;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.jcip.annotations.ThreadSafe;

/**
 * Combines the products of each tile and time in a batch of results before handing the batch on.
 * A tile's products must come in the same batch.
 */
@ThreadSafe
class TileCombinerReceiver<UserDataT> implements TileReceiver<NativeBuffer, UserDataT> {
    private final TileReceiver<NativeBuffer, UserDataT> receiver;
    private final TileResultCombiner combiner;

    TileCombinerReceiver(TileReceiver<NativeBuffer, UserDataT> receiver, TileResultCombiner combiner) {
        this.receiver = Preconditions.checkNotNull(receiver, "receiver cannot be null");
        this.combiner = Preconditions.checkNotNull(combiner, "combiner cannot be null");
    }

    @Override
    public void onCompletion(Collection<TileResult<NativeBuffer>> results, TileRequest request, UserDataT userData) {
        // The combiner tells results apart by product type alone, so it is given one tile and
        // time at a time.
        Map<TileTimeKey, Collection<TileResult<NativeBuffer>>> byTile = new LinkedHashMap<>();
        for (TileResult<NativeBuffer> result : results) {
            TileTimeKey key = new TileTimeKey(result.getTileDownloaded().getTile(),
                    result.getTileDownloaded().getTileRequestTime());
            Collection<TileResult<NativeBuffer>> tileResults = byTile.get(key);
            if (tileResults == null) {
                tileResults = new ArrayList<>();
                byTile.put(key, tileResults);
            }
            tileResults.add(result);
        }
        Collection<TileResult<NativeBuffer>> combined = new ArrayList<>(results.size());
        for (Collection<TileResult<NativeBuffer>> tileResults : byTile.values()) {
            combined.addAll(combiner.combineResults(tileResults));
        }
        receiver.onCompletion(combined, request, userData);
    }
}
