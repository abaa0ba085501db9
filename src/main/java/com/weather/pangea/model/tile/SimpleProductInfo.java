/*
 * ProductInfo whose values are taken from a ProductInfoBuilder at construction;
 * ProductInfoBuilder.build creates it after checking that metadata is set. The per-dimension
 * queries ignore the extra-dimensions map they receive. They return the same run time, valid times
 * and ranges for any map, including an empty one. Equality and hashing cover all four fields, with
 * a null run time handled explicitly.
 */
package com.weather.pangea.model.tile;

import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

@Immutable
class SimpleProductInfo implements ProductInfo {
    private final ProductMetaData metaData;
    @Nullable
    private final Long runTime;
    private final List<Long> validTimes;
    private final List<TimeRange> validTimeRanges;

    /**
     * Reads the builder's state at the time of the call. metaData is non-null because build checks
     * it first, and the lists are the builder's sorted copies or its empty defaults.
     */
    SimpleProductInfo(ProductInfoBuilder builder) {
        this.metaData = builder.getMetaData();
        this.runTime = builder.getRunTime();
        this.validTimes = builder.getValidTimes();
        this.validTimeRanges = builder.getValidTimeRanges();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SimpleProductInfo that = (SimpleProductInfo) o;

        if (!metaData.equals(that.metaData)) return false;
        // Two infos without a run time match, while one with and one without do not.
        if (runTime != null ? !runTime.equals(that.runTime) : that.runTime != null) return false;
        if (!validTimes.equals(that.validTimes)) return false;
        return validTimeRanges.equals(that.validTimeRanges);

    }

    @Override
    @CheckForNull
    public Long getLatestRunTime(Map<String, String> extraDimensions) {
        return runTime;
    }

    @Override
    public ProductMetaData getMetaData() {
        return metaData;
    }

    @Override
    public List<TimeRange> getValidRanges(Map<String, String> extraDimensions) {
        return validTimeRanges;
    }

    @Override
    public List<Long> getValidTimes(Map<String, String> extraDimensions) {
        return validTimes;
    }

    @Override
    public int hashCode() {
        int result = metaData.hashCode();
        // A null run time contributes 0, matching the null-aware check in equals.
        result = 31 * result + (runTime != null ? runTime.hashCode() : 0);
        result = 31 * result + validTimes.hashCode();
        result = 31 * result + validTimeRanges.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "SimpleProductInfo{" +
                "metaData=" + metaData +
                ", runTime=" + runTime +
                ", validTimes=" + validTimes +
                ", validTimeRanges=" + validTimeRanges +
                '}';
    }
}
