/*
 * Immutable ProductMetaData whose twelve fields are copied from a ProductMetaDataBuilder through
 * its getters. ProductMetaDataBuilder.build creates it after checking that dataUrl is set and that
 * the maximum is at least the minimum. build also either checks the pyramid against that range or
 * fills it in. equals and hashCode both cover all twelve fields, with the two optional URLs
 * handled as possibly null.
 */
package com.weather.pangea.model.tile;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.util.ObjectUtils;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

@Immutable
public class SimpleProductMetaData implements ProductMetaData {
    /**
     * Never null, since build refuses to run without it.
     */
    private final String dataUrl;
    @Nullable
    private final String coverageUrl;
    @Nullable
    private final String detailsUrl;
    private final long refreshTimeMs;
    private final long validBackward;
    private final long validForward;
    private final int minimumLevelOfDetail;
    private final int maximumLevelOfDetail;
    /**
     * Ascending list of levels: either the sorted unmodifiable copy given to the builder, or the
     * full minimum-to-maximum range that build generated.
     */
    private final List<Integer> pyramid;
    private final int tileWidth;
    private final int tileHeight;
    private final LatLngBounds coverageBounds;

    /**
     * Relies on build having placed the generated pyramid in the builder before this call. Built
     * directly from a builder with an empty pyramid, it would store the empty list.
     */
    SimpleProductMetaData(ProductMetaDataBuilder builder) {
        this.dataUrl = builder.getDataUrl();
        this.coverageUrl = builder.getCoverageUrl();
        this.detailsUrl = builder.getDetailsUrl();
        this.refreshTimeMs = builder.getRefreshTimeMs();
        this.validBackward = builder.getValidBackward();
        this.validForward = builder.getValidForward();
        this.minimumLevelOfDetail = builder.getMinimumLevelOfDetail();
        this.maximumLevelOfDetail = builder.getMaximumLevelOfDetail();
        this.pyramid = builder.getPyramid();
        this.tileWidth = builder.getTileWidth();
        this.tileHeight = builder.getTileHeight();
        this.coverageBounds = builder.getCoverageBounds();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SimpleProductMetaData that = (SimpleProductMetaData) o;

        // Primitive fields are compared first as the cheap tests. dataUrl and coverageBounds can
        // be compared with plain equals because the builder keeps both non-null.
        if (refreshTimeMs != that.refreshTimeMs) return false;
        if (validBackward != that.validBackward) return false;
        if (validForward != that.validForward) return false;
        if (minimumLevelOfDetail != that.minimumLevelOfDetail) return false;
        if (maximumLevelOfDetail != that.maximumLevelOfDetail) return false;
        if (tileWidth != that.tileWidth) return false;
        if (tileHeight != that.tileHeight) return false;
        if (!dataUrl.equals(that.dataUrl)) return false;
        if (!coverageBounds.equals(that.coverageBounds)) return false;
        // The two URLs that may be null go through the helper rather than a direct equals call.
        if (!ObjectUtils.equalsWithNull(coverageUrl, that.coverageUrl)) return false;
        // List equality is order-sensitive, but both pyramids are sorted, so the same set of
        // levels always compares equal. For example, a generated [2, 3] equals a given [3, 2].
        if (!pyramid.equals(that.pyramid)) return false;
        return ObjectUtils.equalsWithNull(detailsUrl, that.detailsUrl);
    }

    @Override
    public LatLngBounds getCoverageBounds() {
        return coverageBounds;
    }

    @CheckForNull
    @Override
    public String getCoverageUrl() {
        return coverageUrl;
    }

    @Override
    public String getDataUrl() {
        return dataUrl;
    }

    @CheckForNull
    @Override
    public String getDetailsUrl() {
        return detailsUrl;
    }

    @Override
    public int getMaximumLevelOfDetail() {
        return maximumLevelOfDetail;
    }

    @Override
    public int getMinimumLevelOfDetail() {
        return minimumLevelOfDetail;
    }

    @Override
    public List<Integer> getPyramid() {
        return pyramid;
    }

    @Override
    public long getRefreshTimeMs() {
        return refreshTimeMs;
    }

    @Override
    public int getTileHeight() {
        return tileHeight;
    }

    @Override
    public int getTileWidth() {
        return tileWidth;
    }

    @Override
    public long getValidBackward() {
        return validBackward;
    }

    @Override
    public long getValidForward() {
        return validForward;
    }

    @Override
    public int hashCode() {
        int result = dataUrl.hashCode();
        // A null URL contributes 0, matching the null-aware comparison in equals.
        result = 31 * result + (coverageUrl != null ? coverageUrl.hashCode() : 0);
        result = 31 * result + (detailsUrl != null ? detailsUrl.hashCode() : 0);
        // Folds each long into an int by XOR-ing its high and low halves, as Long.hashCode does.
        // For example, 1L << 32 folds to 1.
        result = 31 * result + (int) (refreshTimeMs ^ (refreshTimeMs >>> 32));
        result = 31 * result + (int) (validBackward ^ (validBackward >>> 32));
        result = 31 * result + (int) (validForward ^ (validForward >>> 32));
        result = 31 * result + minimumLevelOfDetail;
        result = 31 * result + maximumLevelOfDetail;
        // The list hash depends on order, which stays consistent because pyramids are stored
        // sorted.
        result = 31 * result + pyramid.hashCode();
        result = 31 * result + tileWidth;
        result = 31 * result + tileHeight;
        result = 31 * result + coverageBounds.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // URLs are quoted with single quotes, so an absent URL prints as 'null'.
        return "SimpleProductMetaData{" +
                "dataUrl='" + dataUrl + '\'' +
                ", coverageUrl='" + coverageUrl + '\'' +
                ", detailsUrl='" + detailsUrl + '\'' +
                ", refreshTimeMs=" + refreshTimeMs +
                ", validBackward=" + validBackward +
                ", validForward=" + validForward +
                ", minimumLevelOfDetail=" + minimumLevelOfDetail +
                ", maximumLevelOfDetail=" + maximumLevelOfDetail +
                ", pyramid=" + pyramid +
                ", tileWidth=" + tileWidth +
                ", tileHeight=" + tileHeight +
                ", coverageBounds=" + coverageBounds +
                '}';
    }
}
