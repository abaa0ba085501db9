package com.weather.pangea.dal;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Decides which results stand for a set of results that were combined, keyed by product type.
 */
public interface TileResultCombineStrategy<TileDataT> {
    Collection<TileResult<TileDataT>> combineWithData(@Nullable TileDataT combinedData,
                                                      Map<Integer, TileResult<TileDataT>> typeToResultsMap);

    Collection<TileResult<TileDataT>> combineWithoutData(TileResult.Status status,
                                                         Map<Integer, TileResult<TileDataT>> typeToResultsMap);
}
