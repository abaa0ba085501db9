/*
 * Gathers the parts of a product info through chainable setters, then build passes the builder
 * itself to SimpleProductInfo, which reads them back through the getters. The parts are a required
 * metadata, an optional run time, and valid times and time ranges. Both lists start empty, and
 * their setters store sorted private copies. The builder is mutable and meant for use from one
 * thread.
 */
package com.weather.pangea.model.tile;

import com.weather.pangea.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

@NotThreadSafe
public class ProductInfoBuilder {
    @Nullable
    private ProductMetaData metaData;
    @Nullable
    private Long runTime;
    private List<Long> validTimes = Collections.emptyList();
    private List<TimeRange> validTimeRanges = Collections.emptyList();

    /**
     * Copies before sorting so the caller's list is left untouched and later edits to it do not
     * reach the builder. For example, [30, 10, 20] is stored as [10, 20, 30], and duplicates are
     * kept.
     */
    private <V extends Comparable<V>> List<V> copyAndSort(List<V> values) {
        final List<V> result = new ArrayList<>(values);
        Collections.sort(result);
        return result;
    }

    public ProductInfo build() {
        // metaData is the only required part, and it is null only if setMetaData was never called.
        // Run time may stay null and the lists may stay empty.
        Preconditions.checkState(metaData != null, "cannot build productInfo without a metaData");
        return new SimpleProductInfo(this);
    }

    @CheckForNull
    public ProductMetaData getMetaData() {
        return metaData;
    }

    @CheckForNull
    public Long getRunTime() {
        return runTime;
    }

    public List<TimeRange> getValidTimeRanges() {
        return validTimeRanges;
    }

    public List<Long> getValidTimes() {
        return validTimes;
    }

    public ProductInfoBuilder setMetaData(ProductMetaData metaData) {
        Preconditions.checkNotNull(metaData, "metaData cannot be null");
        this.metaData = metaData;
        return this;
    }

    public ProductInfoBuilder setRunTime(@Nullable Long runTime) {
        this.runTime = runTime;
        return this;
    }

    public ProductInfoBuilder setValidTimeRanges(List<TimeRange> validTimeRanges) {
        this.validTimeRanges = copyAndSort(validTimeRanges);
        return this;
    }

    public ProductInfoBuilder setValidTimes(List<Long> validTimes) {
        this.validTimes = copyAndSort(validTimes);
        return this;
    }
}
