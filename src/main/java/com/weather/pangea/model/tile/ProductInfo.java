package com.weather.pangea.model.tile;

import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;

/**
 * What a product offers: its metadata, and for a set of extra dimensions its valid times, valid
 * time ranges and latest model run.
 */
public interface ProductInfo {
    @CheckForNull
    Long getLatestRunTime(Map<String, String> extraDimensions);

    ProductMetaData getMetaData();

    List<TimeRange> getValidRanges(Map<String, String> extraDimensions);

    List<Long> getValidTimes(Map<String, String> extraDimensions);
}
