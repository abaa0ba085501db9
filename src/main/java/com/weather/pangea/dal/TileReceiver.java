package com.weather.pangea.dal;

import java.util.Collection;

/**
 * Receives the results of a {@link TileRequest} as they come in, in one or more batches.
 */
public interface TileReceiver<TileDataT, UserDataT> {
    void onCompletion(Collection<TileResult<TileDataT>> results, TileRequest request, UserDataT userData);
}
