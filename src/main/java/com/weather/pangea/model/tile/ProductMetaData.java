package com.weather.pangea.model.tile;

import com.weather.pangea.geom.LatLngBounds;

import java.util.List;

import javax.annotation.CheckForNull;

/**
 * How a product is served: where its data lies, the levels of detail and tile size it comes in,
 * the area it covers, how long each time stays valid and how often it should be refreshed.
 */
public interface ProductMetaData {
    LatLngBounds getCoverageBounds();

    @CheckForNull
    String getCoverageUrl();

    String getDataUrl();

    @CheckForNull
    String getDetailsUrl();

    int getMaximumLevelOfDetail();

    int getMinimumLevelOfDetail();

    /**
     * @return the levels of detail the product is served at, in ascending order
     */
    List<Integer> getPyramid();

    long getRefreshTimeMs();

    int getTileHeight();

    int getTileWidth();

    long getValidBackward();

    long getValidForward();
}
