/*
 * Holds a fixed snapshot of one product's metadata, its valid time ranges and a map from valid
 * time to iteration. The constructor copies both collections and wraps them as unmodifiable, so
 * later changes to the caller's list or map do not show through. The ascending list of valid times
 * is derived from the keys of the sorted map. The query methods ignore their parameter maps and
 * return the same stored values on every call.
 */
package com.weather.pangea.dal.ssds.fds;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.TimeRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.CheckForNull;

import net.jcip.annotations.Immutable;

@Immutable
class FdsProductInfo implements ProductInfo {

    private final FdsProductMetaData metaData;
    private final List<TimeRange> validTimeRanges;
    /**
     * Once copied into a TreeMap it is ordered by valid time, and it is the single source for both
     * iteration lookups and validTimes.
     */
    private final Map<Long,Long> validTimeIterations;
    private final List<Long> validTimes;

    FdsProductInfo(FdsProductMetaData metaData, List<TimeRange> validTimeRanges,
                   Map<Long,Long> validTimeIterations) {
        // Each argument passes a null check before any copy is made.
        this.metaData = Preconditions.checkNotNull(metaData, "metaData cannot be null");
        this.validTimeRanges = Collections.unmodifiableList(new ArrayList<>(
                Preconditions.checkNotNull(validTimeRanges, "validTimeRanges cannot be null")));
        // Copying into a TreeMap sorts keys by natural Long order; keys are unique by definition
        // of a map.
        this.validTimeIterations = Collections.unmodifiableMap(
                new TreeMap<>(Preconditions.checkNotNull(validTimeIterations,
                        "validTimeIterations cannot be null")));
        // Keys of the sorted map, so valid times are in ascending order
        this.validTimes = Collections.unmodifiableList(new ArrayList<>(this.validTimeIterations.keySet()));
    }

    @CheckForNull
    Long getIterationForValidTime(long validTime) {
        // Returns null when validTime is not a key; e.g. with {1000=3}, 1000 gives 3 and 999 gives
        // null.
        return validTimeIterations.get(validTime);
    }


    @CheckForNull
    @Override
    public Long getLatestRunTime(Map<String, String> map) {
        // No run time is tracked here, so the result is always null.
        return null;
    }

    @Override
    public FdsProductMetaData getMetaData() {
        return metaData;
    }

    @Override
    public List<TimeRange> getValidRanges(Map<String, String> valueMap) {
        // The parameter is unused; every caller gets the same unmodifiable list.
        return validTimeRanges;
    }

    @Override
    public List<Long> getValidTimes(Map<String, String> map) {
        return validTimes;
    }

    @Override
    public String toString() {
        return FdsProductInfo.class.getSimpleName() + "{"
                + "metaData=" + metaData
                + ", validTimeRanges=" + validTimeRanges
                + ", validTimes=" + validTimes
                + '}';
    }
}
