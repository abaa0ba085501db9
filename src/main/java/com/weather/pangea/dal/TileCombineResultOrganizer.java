package com.weather.pangea.dal;

import android.annotation.SuppressLint;
import android.support.annotation.RestrictTo;

import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import net.jcip.annotations.ThreadSafe;

/**
 * Sorts tile results into those that need to be combined and those that don't, and records the
 * failure, no data and filtered states found among the results to combine.
 */
@ThreadSafe
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class TileCombineResultOrganizer {
    /**
     * Both arrays stay sorted, because membership is tested with Arrays.binarySearch.
     */
    private final int[] typesToBeCombined;
    private final int[] optionalTypes;

    /**
     *
     * @param typesToBeCombined the types needed to be combined together.
     * @param optionalTypes the types whose missing data does not mark the combination as having no data.
     */
    public TileCombineResultOrganizer(List<Integer> typesToBeCombined,
                                         List<Integer> optionalTypes) {
        Preconditions.checkNotNull(typesToBeCombined, "typesToBeCombined cannot be null");
        Preconditions.checkNotNull(optionalTypes, "optionalTypes cannot be null");
        this.typesToBeCombined = CollectionUtils.toIntArray(typesToBeCombined);
        this.optionalTypes = CollectionUtils.toIntArray(optionalTypes);
        // Sorting is required: binarySearch on an unsorted array gives undefined results.
        Arrays.sort(this.typesToBeCombined);
        Arrays.sort(this.optionalTypes);
    }

    /**
     * Organizes the result into the different component required for proceeding with combining
     * @param resultsToOrganize results to verify the status of.
     * @return the verification status of the combination.
     */
    OrganizedResults organize(Collection<TileResult<NativeBuffer>> resultsToOrganize) {
        Preconditions.checkNotNull(resultsToOrganize, "resultsToOrganize cannot be null");
        // Sizes are only capacity hints; nothing is rejected if there are more results.
        OrganizedResultBuilder builder = new OrganizedResultBuilder(typesToBeCombined.length - optionalTypes.length,
                resultsToOrganize.size());

        // organize all of the results into the needed data structures: useful results aggregated together and
        // others marked in the flags
        for (TileResult<NativeBuffer> resultToProcess : resultsToOrganize) {
            final int type = resultToProcess.getTileDownloaded().getProductDownloadUnit().getProduct().getType();

            // Results of other types pass through untouched, whatever their status.
            boolean requiresCombining = Arrays.binarySearch(typesToBeCombined, type) >= 0;
            if (!requiresCombining) {
                builder.addNonCombiningResult(resultToProcess);
                continue;
            }
            if (Arrays.binarySearch(optionalTypes, type) < 0) {
                builder.markRequiredTypeFound(type);
            }

            // Every combining result goes into both the list and the type map, whatever its
            // status; the switch only decides which flags to set.
            switch (resultToProcess.getStatus()) {
                case FILTERED:
                    builder.markHasFiltered();
                    builder.addCombiningResult(resultToProcess);
                    // Keyed by type: if two results share a type, the later one replaces the
                    // earlier in the map, though both stay in the list.
                    builder.addResultToProcess(resultToProcess, type);
                    break;
                case NO_DATA:
                    // No data from an optional type does not mark the combination as having no
                    // data.
                    if (Arrays.binarySearch(optionalTypes, type) < 0) {
                        builder.markRequiredTypeWithNoData();
                    }
                    builder.addCombiningResult(resultToProcess);
                    builder.addResultToProcess(resultToProcess, type);
                    break;
                case FAILED:
                    builder.markErrorFound();
                    builder.addCombiningResult(resultToProcess);
                    builder.addResultToProcess(resultToProcess, type);
                    break;
                default:
                    builder.addCombiningResult(resultToProcess);
                    builder.addResultToProcess(resultToProcess, type);
            }
        }

        return builder.build();
    }

    /**
     * Organized result holding the various aggregated data structures and flags resulting from the processing
     */
    @Immutable
    static final class OrganizedResults {
        private final Collection<TileResult<NativeBuffer>> resultsNotToCombine;
        private final Collection<TileResult<NativeBuffer>> resultsToCombine;
        private final Map<Integer, TileResult<NativeBuffer>> typeToResultsMap;
        private final boolean resultFailure;
        private final boolean resultFiltered;
        private final boolean resultNoData;

        OrganizedResults(OrganizedResultBuilder builder) {
            this.resultsNotToCombine = Collections.unmodifiableCollection(builder.resultsNotNeedingToBeCombined);
            this.resultsToCombine = Collections.unmodifiableCollection(builder.resultsToCombine);
            this.typeToResultsMap = Collections.unmodifiableMap(builder.resultsToCombineMap);
            this.resultFailure = builder.foundError;
            this.resultNoData = builder.requiredTypeMissingData;
            // Also filtered when some required types are absent. Example: required types {1, 2, 3}
            // with results only for 1 and 3 give 2 required types found, not 3. An absent optional
            // type is not filtered, the data combiner does without it. No combining results at all
            // is not filtered.
            this.resultFiltered = builder.hasFiltered ||
                    (!typeToResultsMap.isEmpty() && builder.requiredTypesFound.size() != builder.typesToCombineSize);
        }

        /**
         * Returns results that need not be combined, however these results may be unfavorable themselves.
         * @return unmodifiable collection of results.
         */
        public Collection<TileResult<NativeBuffer>> getResultsNotToCombine() {
            return resultsNotToCombine;
        }

        /**
         * Returns results that need to be combined, whatever their status.
         * @return unmodifiable collection of results.
         */
        public Collection<TileResult<NativeBuffer>> getResultsToCombine() {
            return resultsToCombine;
        }

        /**
         * Returns the results that need to be combined, keyed by their product type.
         * @return unmodifiable map of results.
         */
        public Map<Integer, TileResult<NativeBuffer>> getTypeToResultsMap() {
            return typeToResultsMap;
        }

        /**
         * Checks if any results need to be combined together.
         * @return <code>true</code> if results need to be combined together, <code>false</code> otherwise
         */
        public boolean isCombiningNeeded() {
            // True when at least one result of a type to combine was given, whatever its status.
            return !typeToResultsMap.isEmpty();
        }

        /**
         * @return <code>true</code> if any results to combine were in an error state, <code>false</code> otherwise
         */
        public boolean isResultFailure() {
            return resultFailure;
        }

        /**
         * @return <code>true</code> if a result to combine was filtered or not every type to combine was present,
         *          <code>false</code> otherwise
         */
        public boolean isResultFiltered() {
            return resultFiltered;
        }

        /**
         * @return <code>true</code> if a result has no data and the type is required for combining, <code>false</code>
         *          otherwise.
         */
        public boolean isResultNoData() {
            return resultNoData;
        }
    }

    /**
     * Mutable builder used while organizing the results.
     */
    @NotThreadSafe
    static final class OrganizedResultBuilder {
        final Collection<TileResult<NativeBuffer>> resultsNotNeedingToBeCombined;
        final Collection<TileResult<NativeBuffer>> resultsToCombine;
        final Map<Integer, TileResult<NativeBuffer>> resultsToCombineMap;
        final int typesToCombineSize;
        final Collection<Integer> requiredTypesFound = new HashSet<>();
        boolean foundError;
        boolean requiredTypeMissingData;
        boolean hasFiltered;

        @SuppressLint("UseSparseArrays")
        OrganizedResultBuilder(int typesToCombineSize, int resultsSize) {
            this.typesToCombineSize = typesToCombineSize;
            this.resultsNotNeedingToBeCombined = new ArrayList<>(resultsSize);
            // Capacity is sized for one result per required type to combine.
            this.resultsToCombine = new ArrayList<>(typesToCombineSize);
            this.resultsToCombineMap = new HashMap<>(typesToCombineSize);
        }

        void addCombiningResult(TileResult<NativeBuffer> result) {
           resultsToCombine.add(result);
        }

        void addNonCombiningResult(TileResult<NativeBuffer> result) {
            resultsNotNeedingToBeCombined.add(result);
        }

        void addResultToProcess(TileResult<NativeBuffer> result, int type) {
            resultsToCombineMap.put(type, result);
        }

        OrganizedResults build() {
            return new OrganizedResults(this);
        }

        void markErrorFound() {
            this.foundError = true;
        }

        void markHasFiltered() {
            this.hasFiltered = true;
        }

        void markRequiredTypeFound(int type) {
            requiredTypesFound.add(type);
        }

        void markRequiredTypeWithNoData() {
            this.requiredTypeMissingData = true;
        }
    }
}
