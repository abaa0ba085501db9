package com.weather.pangea.dal;

import com.weather.pangea.graphics.NativeBuffer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * This class is responsible for combining tiles and dealing with secondary data along.
 * Internally, the class will delegate to a {@link TileCombineResultOrganizer} to handle the organization
 * of results to be combined, hand them to a {@link DataCombiner} to actually combine them and use a
 * {@link TileResultCombineStrategy} to manage the resulting result.
 */
public class TileResultCombiner {

    private final TileCombineResultOrganizer organizer;
    private final DataCombiner dataCombiner;
    private final TileResultCombineStrategy<NativeBuffer> combineStrategy;

    TileResultCombiner(TileResultCombinerBuilder builder) {
        this.organizer = builder.getResultOrganizer();
        this.dataCombiner = builder.getDataCombiner();
        this.combineStrategy = builder.getResultCombineStrategy();
    }

    /**
     * Frees the native data of results that were merged. Only COMPLETE results carry data to
     * destroy.
     */
    private void cleanupOldResults(Iterable<TileResult<NativeBuffer>> tileResults) {
        for (TileResult<NativeBuffer> tileResult : tileResults) {
            if (tileResult.getStatus() == TileResult.Status.COMPLETE) {
                tileResult.getTileData().destroy();
            }
        }
    }

    /**
     * Combine tile results.
     * @param tileResults the collection of tile results to combine
     * @return the combined tile results.
     */
    public Collection<TileResult<NativeBuffer>> combineResults(Collection<TileResult<NativeBuffer>> tileResults) {
        TileCombineResultOrganizer.OrganizedResults results = organizer.organize(tileResults);

        // When nothing needs merging, the caller's own collection is returned, not a copy.
        if (!results.isCombiningNeeded()) {
            return tileResults;
        }

        Collection<TileResult<NativeBuffer>> combinedResults = new ArrayList<>(tileResults.size());
        combinedResults.addAll(results.getResultsNotToCombine());

        Map<Integer, TileResult<NativeBuffer>> typeToResultsMap = results.getTypeToResultsMap();

        // Checks run in a fixed priority: filtered, then no data, then failure. Data is merged
        // only when none of these applies.
        if (results.isResultFiltered()) {
            combinedResults.addAll(combineStrategy.combineWithoutData(TileResult.Status.FILTERED, typeToResultsMap));
        } else  if (results.isResultNoData()) {
            combinedResults.addAll(combineStrategy.combineWithoutData(TileResult.Status.NO_DATA, typeToResultsMap));
        } else if (results.isResultFailure()) {
            combinedResults.addAll(combineStrategy.combineWithoutData(TileResult.Status.FAILED, typeToResultsMap));
        } else {
            NativeBuffer data = dataCombiner.combineData(typeToResultsMap);
            combinedResults.addAll(combineStrategy.combineWithData(data, typeToResultsMap));
        }
        // This must run after combineData, which reads these buffers. Results that were passed
        // through untouched are not destroyed.
        cleanupOldResults(results.getResultsToCombine());
        return combinedResults;
    }
}
