/*
 * Wraps built product metadata and passes every getter straight through to it, so the values
 * always come from the wrapped object. FdsProductService wraps the metadata of each product it
 * parses in this type.
 */
package com.weather.pangea.dal.ssds.fds;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductMetaData;

import java.util.List;

import javax.annotation.CheckForNull;

import net.jcip.annotations.Immutable;

/**
 * A product's metadata as the product service gives it. Its data and details URLs are templates
 * relative to the service, with {time}, {iteration}, {start}, {end}, {z}, {x}, {y} and {id} to
 * fill in.
 */
@Immutable
class FdsProductMetaData implements ProductMetaData {
    private final ProductMetaData metaData;

    FdsProductMetaData(ProductMetaData metaData) {
        // The wrapper keeps no state of its own. Because equals is not overridden, two wrappers of
        // the same metadata compare as different objects.
        this.metaData = Preconditions.checkNotNull(metaData, "metaData cannot be null");
    }

    @Override
    public LatLngBounds getCoverageBounds() {
        return metaData.getCoverageBounds();
    }

    @CheckForNull
    @Override
    public String getCoverageUrl() {
        return metaData.getCoverageUrl();
    }

    @Override
    public String getDataUrl() {
        // This template is the one that FdsProductService.getDataUrl fills in for each tile and
        // time.
        return metaData.getDataUrl();
    }

    @CheckForNull
    @Override
    public String getDetailsUrl() {
        return metaData.getDetailsUrl();
    }

    @Override
    public int getMaximumLevelOfDetail() {
        return metaData.getMaximumLevelOfDetail();
    }

    @Override
    public int getMinimumLevelOfDetail() {
        return metaData.getMinimumLevelOfDetail();
    }

    @Override
    public List<Integer> getPyramid() {
        return metaData.getPyramid();
    }

    @Override
    public long getRefreshTimeMs() {
        return metaData.getRefreshTimeMs();
    }

    @Override
    public int getTileHeight() {
        return metaData.getTileHeight();
    }

    @Override
    public int getTileWidth() {
        return metaData.getTileWidth();
    }

    @Override
    public long getValidBackward() {
        return metaData.getValidBackward();
    }

    @Override
    public long getValidForward() {
        return metaData.getValidForward();
    }

    @Override
    public String toString() {
        // Shows the wrapped metadata inside this class's name.
        return "FdsProductMetaData{" + metaData + '}';
    }
}
